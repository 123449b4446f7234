/*
 * Holds one user's record as plain strings: email, first and last name, database name, user and
 * password, the user's own password, subscription date, last login, user type and host name. Every
 * field has a getter and none has a setter. Dates are kept as text and not parsed.
 */
package com.belrorex.ebisx_android.models;

public class SuperBotUsersModel {
    String useremail;
    String username;
    String lastname;
    String db_name;
    String db_user;
    String db_password;
    String userpassword;
    String date_subscribed;
    String last_login;
    String usertype;
    String host_name;

    /**
     * Eleven String arguments in a fixed order; db_password comes just before userpassword, so
     * swapping the two compiles and stores each in the other's field.
     */
    public SuperBotUsersModel(String useremail,
                          String username,
                          String lastname,
                          String db_name,
                          String db_user,
                          String db_password,
                          String userpassword,
                          String date_subscribed,
                          String last_login,
                          String usertype,
                          String host_name) {
        this.useremail = useremail;
        this.username = username;
        this.lastname = lastname;
        this.db_name = db_name;
        this.db_user = db_user;
        this.db_password = db_password;
        this.userpassword = userpassword;
        this.date_subscribed = date_subscribed;
        this.last_login = last_login;
        this.usertype = usertype;
        this.host_name = host_name;
    }

    /**
     * Returns the useremail field; the getter name drops the user prefix.
     */
    public String getEmail(){ return useremail; }
    public String getUsername(){ return username; }
    public String getLastname(){ return lastname; }

    public String getDb_name(){ return db_name; }
    public String getDb_user(){ return db_user; }
    public String getDb_password(){ return db_password; }

    public String getUserpassword(){ return userpassword; }
    public String getDate_subscribed(){ return date_subscribed; }
    public String getLast_login(){ return last_login; }
    public String getUsertype(){ return usertype; }
    public String getHost_name(){ return host_name; }
}
