/*
 * Declares an empty package-private class with no fields or methods.
 */
package in.ubee.obfuscated;

class ZoomSupport {}
