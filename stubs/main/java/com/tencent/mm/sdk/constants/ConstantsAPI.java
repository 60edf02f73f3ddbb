package com.tencent.mm.sdk.constants;

/**
 * Stand-in for the WeChat SDK: only the members this app calls.
 */
public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
