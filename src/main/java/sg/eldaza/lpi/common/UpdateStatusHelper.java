/*
 * Declares an empty class that has no fields and no methods.
 */
package sg.eldaza.lpi.common;

public class UpdateStatusHelper {
}
