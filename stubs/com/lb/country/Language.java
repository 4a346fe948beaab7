/*
 * Stand-in for the maker's country/language library (com.lb.country): a language by its
 * ISO 639-1 code and English name. Two languages are equal when their codes are.
 */
package com.lb.country;

import android.text.TextUtils;

import java.util.Locale;

public class Language {

    private String code;
    private String name;

    public Language() {
    }

    public Language(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /** English, the language used when nothing else is known. */
    public static Language getDefault() {
        return new Language("en", "English");
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name in the device's language, or the English name when the device has none. */
    public String getDisplayName() {
        String display = code == null ? null : new Locale(code).getDisplayLanguage();
        return TextUtils.isEmpty(display) || display.equals(code) ? name : display;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Language && TextUtils.equals(code, ((Language) o).code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }
}
