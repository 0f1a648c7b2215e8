/*
 * Stand-in for the RongCloud IM image message (io.rong.message.ImageMessage).
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    private final Uri thumUri;
    private final Uri localUri;

    private ImageMessage(Uri thumUri, Uri localUri) {
        this.thumUri = thumUri;
        this.localUri = localUri;
    }

    /**
     * The stored URIs have no getters here, unlike the library's ImageMessage, which exposes its
     * thumbnail and local URIs.
     */
    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return new ImageMessage(thumUri, localUri);
    }
}
