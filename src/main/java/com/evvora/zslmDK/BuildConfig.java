package com.evvora.zslmDK;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
