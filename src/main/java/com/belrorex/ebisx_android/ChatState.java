/*
 * Holds one static flag, isChatOpen, starting false, readable and settable app-wide.
 */
package com.belrorex.ebisx_android;

public class ChatState {
    public static boolean isChatOpen = false;
}
