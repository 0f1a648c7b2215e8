/*
 * Stand-in for the RongCloud IM conversation model (io.rong.imlib.model.Conversation): its conversation types.
 */
package io.rong.imlib.model;

public class Conversation {

    /**
     * The library's ConversationType has more constants, such as CHATROOM, and each one carries a
     * numeric value; this enum has neither.
     */
    public enum ConversationType {
        PRIVATE, DISCUSSION, GROUP, SYSTEM, APP_PUBLIC_SERVICE, PUBLIC_SERVICE
    }
}
