package com.elnenix.infinite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
