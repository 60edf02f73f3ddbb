package com.weldato.mycontact;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
