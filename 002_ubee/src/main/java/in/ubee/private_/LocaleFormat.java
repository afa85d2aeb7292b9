package in.ubee.private_;

import android.text.TextUtils;

import java.util.Locale;

public final class LocaleFormat {
    public static String format(Locale locale) {
        // The hyphen is added only when a country is set, so "en" stays "en" rather than "en-".
        return locale.getLanguage() + (TextUtils.isEmpty(locale.getCountry()) ? "" : "-") + locale.getCountry();
    }

    public static Locale parse(String in) {
        if (in.contains("-")) {
            // Limit 2 keeps any later hyphens inside the second part.
            String[] parts = in.split("-", 2);
            return new Locale(parts[0], parts[1]);
        } else {
            return new Locale(in);
        }
    }
}
