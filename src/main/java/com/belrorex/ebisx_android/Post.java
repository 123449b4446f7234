/*
 * Holds a post's user and its content as two public fields.
 */
package com.belrorex.ebisx_android;

public class Post {
    public String user;
    public String content;

    public Post(String user, String content) {
        this.user = user;
        this.content = content;
    }
}
