package net.milavio.pqms.aged.audit;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
