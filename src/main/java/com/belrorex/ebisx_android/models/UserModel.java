/*
 * Holds one user's profile together with the latest message exchanged, as a value built in a
 * single constructor call and read through getters. The constructor takes eleven values in a fixed
 * order, most of them adjacent strings, so swapped arguments still compile. userid and sender_id
 * are ints, the other nine fields strings.
 */
package com.belrorex.ebisx_android.models;

public class UserModel {

    private int userid;
    private String username;
    private String firstname;
    private String lastname;
    private String default_dashboard;
    private String userposition;
    private String imagelocation;
    private String email;
    private String last_message;
    /**
     * Kept as text; no date parsing happens here.
     */
    private String last_message_time;
    private int sender_id;

    public UserModel(int userid, String username, String firstname, String lastname,
                     String default_dashboard, String userposition, String imagelocation,
                     String email, String last_message, String last_message_time, int sender_id) {
        this.userid = userid;
        this.username = username;
        this.firstname = firstname;
        this.lastname = lastname;
        this.default_dashboard = default_dashboard;
        this.userposition = userposition;
        this.imagelocation = imagelocation;
        this.email = email;
        this.last_message = last_message;
        this.last_message_time = last_message_time;
        this.sender_id = sender_id;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getDefault_dashboard() {
        return default_dashboard;
    }

    public String getUserposition() {
        return userposition;
    }

    public String getImagelocation() {
        return imagelocation;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The message getters use camelCase names while the fields use underscores.
     */
    public String getLastMessage() {
        return last_message;
    }

    public String getLastMessageTime() {
        return last_message_time;
    }

    /**
     * Returns sender_id; the getter name drops the underscore.
     */
    public int getSenderid() {
        return sender_id;
    }
}
