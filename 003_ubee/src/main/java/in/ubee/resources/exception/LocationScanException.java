/*
 * Declares an empty class with no fields, methods or explicit superclass.
 */
package in.ubee.resources.exception;

public class LocationScanException {
}
