package com.fenmeria.util.currency;

/**
 * Told which currency the user picked in CurrencyPicker.
 */
public interface CurrencyPickerListener {

    /**
     * @param name              the currency's name in the device's language ("US Dollar")
     * @param code              its ISO 4217 code ("USD")
     * @param symbol            its symbol in the device's locale ("$")
     * @param flagDrawableResID a flag drawable, or 0 where the app has none
     */
    void onSelectCurrency(String name, String code, String symbol, int flagDrawableResID);
}
