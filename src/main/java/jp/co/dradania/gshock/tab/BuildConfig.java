package jp.co.dradania.gshock.tab;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
