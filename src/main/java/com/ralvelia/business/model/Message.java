/*
 * A plain holder. The no-argument constructor lets Gson rebuild it from stored JSON, and the other
 * constructor sets all four fields at once.
 */
package com.ralvelia.business.model;

/**
 * A local notice shown in the message list (not a server shape): type 0 is an action reminder,
 * type 1 a praise notice. id is the action id. Stored by MessageSessionManager as Gson JSON.
 */
public class Message {

    public int type;

    public int id;

    public String title;

    public String message;

    public Message() {
    }

    public Message(int type, int id, String title, String message) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.message = message;
    }

}
