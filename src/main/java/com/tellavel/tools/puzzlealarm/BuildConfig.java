package com.tellavel.tools.puzzlealarm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
