/*
 * Stand-in for the RongCloud IM kit's message template type (io.rong.imkit.widget.provider.IContainerItemProvider
 * and its nested MessageProvider): the base of a provider passed to RongIM.registerMessageTemplate.
 */
package io.rong.imkit.widget.provider;

import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    /**
     * Empty here; the kit's MessageProvider declares methods such as newView and bindView.
     */
    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {
    }
}
