package com.obdanex.assistant;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
