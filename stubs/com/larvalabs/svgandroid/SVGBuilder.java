/*
 * Stand-in for the svg-android library (com.larvalabs.svgandroid), which no registry serves.
 * Only the members that the project calls: reads the root element's width and height
 * ("600", "600px", "600.5") and builds an SVG of that size.
 */
package com.larvalabs.svgandroid;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class SVGBuilder {

    private InputStream input;

    public SVGBuilder readFromInputStream(InputStream input) {
        this.input = input;
        return this;
    }

    public SVG build() throws SVGParseException {
        if (input == null) {
            throw new SVGParseException("No input stream");
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, null);
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new SVGParseException("Empty document");
                }
            }
            if (!"svg".equals(parser.getName())) {
                throw new SVGParseException("Root element is not svg: " + parser.getName());
            }
            return new SVG(size(parser.getAttributeValue(null, "width")), size(parser.getAttributeValue(null, "height")));
        } catch (SVGParseException e) {
            throw e;
        } catch (Exception e) {
            throw new SVGParseException("Cannot read the SVG document", e);
        }
    }

    private static int size(String value) {
        if (value == null) {
            throw new SVGParseException("The svg element has no width or height");
        }
        return Math.round(Float.parseFloat(value.trim().replace("px", "")));
    }
}
