package com.ralvelia.business.receiver;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Ignores both message and left, so every received message goes on to later listeners.
 */
public class ReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
    /**
     * 接收消息监听，目前不处理任何消息。
     *
     * @param message 接收到的消息
     * @param left 消息数量
     * @return 是否处理，true：处理，不再分发；false：不处理，继续分发
     */
    @Override
    public boolean onReceived(Message message, int left) {
        return false;
    }
}
