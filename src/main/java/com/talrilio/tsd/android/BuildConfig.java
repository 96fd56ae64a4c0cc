package com.talrilio.tsd.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
