/*
 * Resolves two drawables by name in the host app's package at run time; Resources.getIdentifier
 * returns 0 when no such drawable exists.
 */
package in.ubee.private_;

import android.content.Context;

public final class IconResources {

    public static int getArrowIconId(Context context) {
        return context.getResources().getIdentifier("ub_navigation_arrow_icon", "drawable", context.getPackageName());
    }

    public static int getIconId(Context context) {
        return context.getResources().getIdentifier("ub_navigation_icon", "drawable", context.getPackageName());
    }

}
