package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK: only the members this app calls.
 */
public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
