package languages;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import app.subtitle.LanguagePrefs;

/**
 * The codes of the subtitle languages the user chose, in lower case, to keep only search results
 * in those languages.
 */
public class LanguageFilter {

    private LanguageFilter() {
    }

    /**
     * @param threeLetter ISO 639-2 codes ("eng") instead of ISO 639-1 codes ("en")
     */
    public static List<String> getLanguageCodes(boolean threeLetter) {
        List<String> codes = new ArrayList<>();
        for (Language language : LanguagePrefs.getPreferredLanguages()) {
            String code = language.getCode();
            if (code == null) {
                continue;
            }
            if (threeLetter) {
                try {
                    code = new Locale(code).getISO3Language();
                } catch (MissingResourceException e) {
                    continue;
                }
            }
            codes.add(code.toLowerCase(Locale.ROOT));
        }
        return codes;
    }
}
