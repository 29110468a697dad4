package com.fenmeria.util.language;

import com.bupos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A language the online store's pages can be shown in: its ISO 639 code ("tr"), its name in the
 * device's language and a flag drawable (the app has no flags: one placeholder, "DİL", for all).
 */
public class LanguageList {

    /** Every language the device knows, by name. */
    public static final LanguageList[] CURRENCIES = buildLanguages();

    /** CURRENCIES as a list, made on first use by the online settings screen. */
    public static List<LanguageList> allCurrenciesList;

    private final String code;
    private final String name;
    private final int flag;

    public LanguageList(String code, String name, int flag) {
        this.code = code;
        this.name = name;
        this.flag = flag;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    private static LanguageList[] buildLanguages() {
        List<LanguageList> languages = new ArrayList<>();
        for (String code : Locale.getISOLanguages()) {
            Locale locale = new Locale(code);
            String name = locale.getDisplayLanguage(locale);
            if (name == null || name.isEmpty() || name.equals(code)) {
                continue;
            }
            languages.add(new LanguageList(code, name.substring(0, 1).toUpperCase(locale) + name.substring(1), R.drawable.language_word));
        }
        Collections.sort(languages, (a, b) -> a.name.compareToIgnoreCase(b.name));
        return languages.toArray(new LanguageList[0]);
    }
}
