/*
 * Stand-in for the country picker library (com.mukesh.countrypicker), which is not served here.
 * Written from the app's calls only: a dialog listing the given countries as "Name (+code)";
 * tapping one hands it to the listener (no flag images, so the flag id is 0).
 */
package com.mukesh.countrypicker;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CountryPicker extends DialogFragment {
    private static final String TITLE = "dialogTitle";
    private List<Country> countries = new ArrayList<>();
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        picker.setArguments(bundle);
        return picker;
    }

    public void setCountriesList(List<Country> countries) {
        this.countries = new ArrayList<>(countries);
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] rows = new String[countries.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = countries.get(i).name + " (" + countries.get(i).dialCode + ")";
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(getArguments() != null ? getArguments().getString(TITLE) : null)
                .setItems(rows, (dialog, which) -> {
                    Country country = countries.get(which);
                    if (listener != null) {
                        listener.onSelectCountry(country.name, country.code, country.dialCode, 0);
                    }
                })
                .create();
    }
}
