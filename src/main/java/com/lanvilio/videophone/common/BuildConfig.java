package com.lanvilio.videophone.common;

public class BuildConfig {
    public static final boolean DEBUG = true;
}
