package de.cynotix.fbsnapper;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
