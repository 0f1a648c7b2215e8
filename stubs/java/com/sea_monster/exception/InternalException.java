/*
 * Stand-in for the RongCloud IM kit's network library exception (com.sea_monster.exception.InternalException).
 */
package com.sea_monster.exception;

public class InternalException extends Exception {

    public InternalException() {
    }

    public InternalException(String message) {
        super(message);
    }

    public InternalException(Throwable cause) {
        super(cause);
    }
}
