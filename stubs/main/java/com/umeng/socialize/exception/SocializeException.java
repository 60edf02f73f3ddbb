package com.umeng.socialize.exception;

/** Stand-in for the Umeng social SDK 4.x: only the members this app calls. */
public class SocializeException extends Exception {
    public SocializeException(String message) {
        super(message);
    }
}
