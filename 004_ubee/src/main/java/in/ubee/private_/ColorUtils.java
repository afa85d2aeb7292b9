package in.ubee.private_;

import android.content.Context;
import android.graphics.Color;

public final class ColorUtils {

  /**
   * Default overlay Color used in the application
   * @param context to get the color. Currently not needed
   * @return black color with about 90% opacity
   */
  public static int getOverlayColor(Context context) {
    // An alpha of 229 out of 255 is about 0.90; red, green and blue are 0.
    return Color.argb(229, 0, 0, 0);
  }

}
