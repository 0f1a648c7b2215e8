/*
 * Stand-in for the RongCloud IM location message (io.rong.message.LocationMessage).
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {

    private final double lat;
    private final double lng;
    private final String poi;
    /**
     * The image URI has no getter here, unlike the library's getImgUri.
     */
    private final Uri imgUri;

    private LocationMessage(double lat, double lng, String poi, Uri imgUri) {
        this.lat = lat;
        this.lng = lng;
        this.poi = poi;
        this.imgUri = imgUri;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        return new LocationMessage(lat, lng, poi, imgUri);
    }
}
