/*
 * Stand-in for the country picker library (com.mukesh.countrypicker), which is not served here:
 * the callback of CountryPicker when a country is tapped.
 */
package com.mukesh.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
