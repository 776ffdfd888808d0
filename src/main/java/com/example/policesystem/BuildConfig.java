package com.example.policesystem;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
