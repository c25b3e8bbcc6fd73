/*
 * Sorts and indexes text by locale. Comparisons use a Collator for the default locale. The
 * alphabetic index uses the US locale for the el-GR and uk-UA app languages and the default locale
 * for every other language.
 */
package drataren.workmates.shared.localize;

import android.icu.text.AlphabeticIndex;

import java.text.Collator;
import java.util.Locale;

import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class LocalizeUtil {
    /**
     * One shared label instance for the whole app.
     */
    public static Localize localize = new Localize();

    /**
     * Returns 0 when either text is null, so null sorts as equal to any string; otherwise it
     * creates a new collator for each call.
     */
    public static int compare(String text1, String text2) {
        if (text1 != null && text2 != null) {
            Collator collator = Collator.getInstance();
            return collator.compare(text1, text2);
        }

        return 0;
    }

    public static AlphabeticIndex<Integer> getAlphabeticIndex() {
        Locale locale;
        String lang = ShareHelper.INSTANCE.getCountryLanguage();

        if (StringHelper.equals(lang, "el-GR") || StringHelper.equals(lang, "uk-UA")) {
            locale = Locale.US;
        } else {
            locale = Locale.getDefault();
        }

        return new AlphabeticIndex<>(locale);
    }

    public static Collator getCollator() {
        return Collator.getInstance();
    }

    /**
     * Has no null check and lets the caller reuse one collator across many comparisons.
     */
    public static int compare(Collator collator, String text1, String text2) {
        return collator.compare(text1, text2);
    }
}
