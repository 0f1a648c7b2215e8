/*
 * Stand-in for the RongCloud IM message envelope (io.rong.imlib.model.Message); the app only names the type.
 */
package io.rong.imlib.model;

/**
 * Empty here, while the library's Message carries fields such as its conversation type, target id
 * and content.
 */
public class Message {
}
