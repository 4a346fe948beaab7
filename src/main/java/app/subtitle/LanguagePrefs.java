/*
 * Reads and writes the preferred subtitle languages, kept in VideoSettings as one string of
 * "code,name" pairs joined by ";". When nothing is stored, the list comes from the language
 * provider for the device language, with Language.getDefault() as the fallback argument.
 * savePreferredLanguages writes exactly the format that getPreferredLanguages parses.
 */
package app.subtitle;

import android.text.TextUtils;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.settings.VideoSettings;

import localization.LanguageProvider;

import utils.ArrayUtil;
import util.AppContext;
import util.ListUtils;

/**
 * 字幕语言偏好存取
 * 偏好存在{@link VideoSettings}，格式如下：
 * code1,name1;code2,name2
 */
public class LanguagePrefs {

    /**
     * 系统语言的ISO6391代码，如 zh
     */
    private static String getDeviceLanguageCode() {
        try {
            Locale locale = Locale.getDefault();
            // Lowercased with the default locale itself; any exception makes the result null, and
            // that null is then passed on to getLanguagesFor.
            return locale.getLanguage().toLowerCase(locale);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<Language> getSupportedLanguages() {
        return LanguageProvider.getInstance(AppContext.getInstance().getContext()).getAllLanguages();
    }

    /**
     * 获取首选字幕语言的代码和名称
     */
    public static List<Language> getPreferredLanguages() {
        List<Language> list = null;
        String info = VideoSettings.getInstance().getSubtitleLanguage();
        if (TextUtils.isEmpty(info)) {
            String code = getDeviceLanguageCode();
            list = ListUtils.copyList(
                    LanguageProvider.getInstance(AppContext.getInstance().getContext())
                            .getLanguagesFor(code, Language.getDefault()));
        } else {
            list = new ArrayList<Language>();
            String[] codes = info.split(";");
            if (ArrayUtil.length(codes) > 0) {
                for (String s : codes) {
                    String[] info2 = s.split(",");
                    // Each entry must split into exactly two fields. For example, "en,English;fr"
                    // yields only English, and a name that holds a comma is dropped the same way.
                    if (ArrayUtil.length(info2) == 2) {
                        Language code = new Language();
                        code.setCode(info2[0]);
                        code.setName(info2[1]);
                        list.add(code);
                    }
                }
            }
            // A stored string with no valid entry still yields one language, so this branch never
            // returns an empty list.
            if (list.isEmpty()) {
                list.add(Language.getDefault());
            }
        }
        return list;
    }

    /**
     * 保存首选字幕语言的代码，格式为：code,name;code,name
     */
    public static void savePreferredLanguages(List<Language> list) {
        StringBuilder builder = new StringBuilder();

        // An empty list stores an empty string, which the next read treats as unset and so falls
        // back to the device language.
        final int size = ListUtils.size(list);
        for (int i = 0; i < size; i++) {
            Language code = list.get(i);
            builder.append(code.getCode()).append(",").append(code.getName());
            if (i < size - 1) {
                builder.append(";");
            }
        }
        VideoSettings.getInstance().setSubtitleLanguage(builder.toString());
    }
}
