package com.fenmeria.util.language;

/**
 * Told which language the user picked in LanguagePicker.
 */
public interface LanguagePickerListener {

    /**
     * @param name              the language's name in its own language ("Türkçe")
     * @param code              its ISO 639 code ("tr")
     * @param flagDrawableResID a flag drawable, or 0 where the app has none
     */
    void onSelectLanguage(String name, String code, int flagDrawableResID);
}
