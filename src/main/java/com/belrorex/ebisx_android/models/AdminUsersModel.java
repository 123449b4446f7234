/*
 * Holds one admin-listed user as eight strings: ids, names, email, active flag, position and image
 * location. All eight are set once by the constructor and only read through getters, so a change
 * means building a new instance. The active flag and user id are text, not boolean or number, so
 * callers compare them as strings.
 */
package com.belrorex.ebisx_android.models;

public class AdminUsersModel {

    private String userid;
    private String username;
    private String firstname;
    private String lastname;
    private String email;
    private String active;
    private String userposition;
    private String imagelocation;

    public AdminUsersModel(String userid, String username, String firstname, String lastname, String email, String active, String userposition, String imagelocation) {
        this.userid = userid;
        this.username = username;
        this.firstname = firstname;
        this.lastname = lastname;
        this.email = email;
        this.active = active;
        this.userposition = userposition;
        this.imagelocation = imagelocation;
    }

    public String getUserid() {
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

    public String getEmail() {
        return email;
    }

    public String getActive() {
        return active;
    }

    public String getUserposition() {
        return userposition;
    }

    public String getImagelocation() {
        return imagelocation;
    }
}
