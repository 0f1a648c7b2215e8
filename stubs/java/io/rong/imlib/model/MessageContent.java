/*
 * Stand-in for the RongCloud IM message body base (io.rong.imlib.model.MessageContent): the base of
 * LocationMessage and of the message types passed to RongIM.registerMessageType.
 */
package io.rong.imlib.model;

/**
 * Empty here; the library's MessageContent also declares an abstract encode method and is
 * Parcelable.
 */
public abstract class MessageContent {
}
