package sg.eldaza.lpi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
