/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package glorious.icaller.screen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "glorious.icaller.screen.permission.C2D_MESSAGE";
    }
}
