package com.galsanix.fish;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
