package com.dordalor.musicandtoys;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
