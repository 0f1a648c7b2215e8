/*
 * Stand-in for the RongCloud IM kit's location extension (io.rong.imkit.widget.provider.LocationInputProvider).
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class LocationInputProvider extends InputProvider.ExtendProvider {

    public LocationInputProvider(RongContext context) {
        super(context);
    }
}
