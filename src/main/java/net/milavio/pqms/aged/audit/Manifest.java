/*
 * Exposes the Android input-method binding permission name as a string constant, grouped under a
 * nested permission class.
 */
package net.milavio.pqms.aged.audit;

public final class Manifest {
    public static final class permission {
        public static final String BIND_INPUT_METHOD="android.permission.BIND_INPUT_METHOD";
    }
}
