/*
 * Stand-in for the svg-android library (com.larvalabs.svgandroid), which no registry serves.
 * Only the members that the project calls. Unchecked, like the library's.
 */
package com.larvalabs.svgandroid;

public class SVGParseException extends RuntimeException {

    public SVGParseException(String message) {
        super(message);
    }

    public SVGParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
