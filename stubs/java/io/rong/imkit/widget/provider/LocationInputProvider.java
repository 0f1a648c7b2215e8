/*
 * Stand-in for the RongCloud IM kit's location extension (io.rong.imkit.widget.provider.LocationInputProvider):
 * a tap asks the app's RongIM.LocationProvider for a location, and the LocationMessage it calls back with is
 * sent to the chat the tap came from.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

public class LocationInputProvider extends InputProvider.ExtendProvider {

    public LocationInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public CharSequence getTitle(Context context) {
        return "位置";
    }

    @Override
    public void onPluginClick(View view) {
        RongIM.LocationProvider provider = RongIM.getLocationProvider();
        if (provider == null) {
            return;
        }
        final io.rong.imlib.model.Conversation.ConversationType type = getCurrentConversationType();
        final String targetId = getCurrentTargetId();
        provider.onStartLocation(view.getContext(), new RongIM.LocationProvider.LocationCallback() {
            @Override
            public void onSuccess(LocationMessage message) {
                // Stored only in this device's client; the kit sends it through the server to the
                // chat.
                RongIM.getInstance().getRongIMClient().sendMessage(type, targetId, message);
            }
        });
    }
}
