/*
 * Holds one unresolved chat entry: an id, sender, message time and message, the original sender
 * and original message, and a ticket id and ticket status. Each field has a getter and none has a
 * setter.
 */
package com.belrorex.ebisx_android.models;

public class SuperBotUnresolvedModel {
    int unique_id;
    String sender;
    String msgdatetime;
    String chatmessage;
    String origsender;
    String ticket_id;
    String ticket_status;
    String origmessage;

    /**
     * Eight positional arguments, seven of them String, so the compiler cannot catch swaps. Sender
     * comes before the time and message, while the original sender and original message are split
     * by the two ticket fields.
     */
    public SuperBotUnresolvedModel(int unique_id,
                                  String sender,
                                  String msgdatetime,
                                  String chatmessage,
                                  String origsender,
                                  String ticket_id,
                                  String ticket_status,
                                  String origmessage) {
        this.unique_id = unique_id;
        this.sender = sender;
        this.msgdatetime = msgdatetime;
        this.chatmessage = chatmessage;
        this.origsender = origsender;
        this.ticket_id = ticket_id;
        this.ticket_status = ticket_status;
        this.origmessage = origmessage;
    }

    public int getUnique_id(){ return unique_id; }
    public String getSender(){ return sender; }
    public String getMsgdatetime(){ return msgdatetime; }
    public String getChatmessage(){ return chatmessage; }
    public String getOrigsender(){ return origsender; }

    public String getTicket_id(){ return ticket_id; }
    public String getTicket_status(){ return ticket_status; }
    public String getOrigmessage(){ return origmessage; }
}
