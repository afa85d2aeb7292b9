package in.ubee.private_;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.text.Normalizer;
import java.util.regex.Pattern;

public final class StringUtils {

  private static final Pattern DIACRITICS_PATTERN = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

  public static String removeDiacritics(String string) {
    // Null in gives null out.
    if (string == null) {
      return null;
    }
    // NFD splits an accented letter into its base letter plus combining marks, so "é" becomes "e"
    // once the pattern strips the mark.
    string = Normalizer.normalize(string, Normalizer.Form.NFD);
    return  DIACRITICS_PATTERN.matcher(string).replaceAll("");
  }

  /**
   * Side effect: if the call to apply edits is done in API level 8 of android or older then the
   * preferences will be stored synchronously
   *
   * @param editor to apply the edits
   */
  @SuppressLint("NewApi")
  public static void applyEdits(SharedPreferences.Editor editor) {
    // apply() writes to disk asynchronously, while commit() blocks until the write is done.
    if (Preconditions.isGingerbreadOrLater()) {
      editor.apply();
    } else {
      editor.commit();
    }
  }

}
