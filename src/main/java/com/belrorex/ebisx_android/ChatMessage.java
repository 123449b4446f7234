package com.belrorex.ebisx_android;

/**
 * One chat message. An id of -1 marks a message that is still being sent.
 */
public class ChatMessage {

    public int id;
    public int sender_id;
    private String message;
    private String created_at;

    public ChatMessage(int id, int sender_id, String message, String created_at) {
        this.id = id;
        this.sender_id = sender_id;
        this.message = message;
        this.created_at = created_at;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated_at() {
        return created_at;
    }
}
