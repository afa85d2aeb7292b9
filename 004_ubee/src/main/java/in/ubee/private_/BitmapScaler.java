package in.ubee.private_;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapScaler {

  /**
   * Scales a bitmap to the view bounds.
   * 
   * @param bitmap The bitmap to scale.
   * @param view The target view.
   * @return The scaled bitmap.
   */
  public static Bitmap scaleToView(Bitmap bitmap, View view) {
    // Calculate the scaling.
    float scale = computeScale(bitmap.getWidth(), bitmap.getHeight(),
        view.getWidth(), view.getHeight());

    // Create a scaled copy of the fetched bitmap.
    return Bitmap.createScaledBitmap(bitmap,
        Math.round(bitmap.getWidth() * scale),
        Math.round(bitmap.getHeight() * scale),
        true);
  }

  /**
   * Computes the scaling for the given ImageView, Returns 1 in case
   * the view has not been fully created. Otherwise the image is
   * only scaled if both its width and height are bigger than the view dimensions.
   * 
   * @param imageWidth The image width.
   * @param imageHeight The image height.
   * @param viewWidth The target ImageView width.
   * @param viewHeight The target ImageView height.
   * @return The proportional scale to adjust the image into the view.
   */
  private static float computeScale(int imageWidth, int imageHeight, //
      int viewWidth, int viewHeight) {
    // Worked example: an 800x600 image in a 400x300 view scales by the height, 300/600 = 0.5,
    // giving 400x300.
    float scale = 1.0f;

    // The getWidth() method returns 0 if the view has not been laid out yet.
    // Only scale down images bigger than the view in both dimensions.
    if (viewWidth > 0 && viewHeight > 0 && imageWidth > viewWidth && imageHeight > viewHeight) {
      int imageSide;
      int viewSide;

      // Use the dimension that needs the stronger reduction as reference.
      if ((long) viewWidth * imageHeight < (long) viewHeight * imageWidth) {
        imageSide = imageWidth;
        viewSide = viewWidth;
      } else {
        imageSide = imageHeight;
        viewSide = viewHeight;
      }
      scale = (float) viewSide / imageSide;
    }

    return scale;
  }
}
