/*
 * Stand-in for the RongCloud IM kit's network library exception (com.sea_monster.exception.ParseException).
 */
package com.sea_monster.exception;

public class ParseException extends Exception {

    public ParseException() {
    }

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }
}
