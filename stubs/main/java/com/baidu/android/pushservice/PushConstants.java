package com.baidu.android.pushservice;

/**
 * Stand-in for the Baidu push SDK: only the members this app calls.
 */
public class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;
}
