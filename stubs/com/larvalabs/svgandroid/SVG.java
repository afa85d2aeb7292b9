/*
 * Stand-in for the svg-android library (com.larvalabs.svgandroid), which no registry serves.
 * Only the members that the project calls: a parsed document whose drawable is a plain shape
 * of the document's declared width and height (no rendering of the drawing itself).
 */
package com.larvalabs.svgandroid;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class SVG {

    private final int width;
    private final int height;

    SVG(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Drawable getDrawable() {
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(height);
        drawable.getPaint().setColor(Color.LTGRAY);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }
}
