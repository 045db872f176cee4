/*
 * Holds the app's custom permission names as string constants.
 */
package sg.eldaza.lpi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="sg.eldaza.lpi.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="sg.eldaza.lpi.MAPS_RECEIVE";
    }
}
