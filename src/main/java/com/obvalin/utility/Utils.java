package com.obvalin.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.google.android.material.snackbar.Snackbar;
import com.mukesh.countrypicker.Country;
import com.obvalin.R;
import com.obvalin.appdata.Restring;
import com.obvalin.model.FleetInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Small functions shared by the screens: text and number parsing, validators, snackbars, keyboard,
 * and intents to other apps.
 */
public class Utils {
    /**
     * Snackbar types: 0 error (red), 1 success (green), any other value the plain dark bar.
     */
    private static final int SNACKBAR_ERROR = 0, SNACKBAR_SUCCESS = 1;
    private static final long CLICK_INTERVAL_MILLIS = 1000;
    private static long lastClickTime = -1;

    /**
     * null becomes "".
     */
    public static String assign(String value) {
        return value == null ? "" : value;
    }

    /**
     * null or "" becomes the default.
     */
    public static String assign(String value, String defaultValue) {
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /**
     * 0 for null or text that is no number; "2.0" gives 2.
     */
    public static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return (int) toDouble(value);
        }
    }

    /**
     * 0 for null or text that is no number.
     */
    public static double toDouble(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True for null, "" and blanks.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isEmpty(EditText editText) {
        return get(editText).isEmpty();
    }

    /**
     * When the field is empty, shows the message on it.
     */
    public static boolean isEmpty(EditText editText, String errorMessage) {
        if (isEmpty(editText)) {
            setErrorOn(editText, errorMessage);
            return true;
        }
        return false;
    }

    /**
     * True when any field is empty; each empty field is marked as required. Checked last to
     * first, so the first empty field ends up focused.
     */
    public static boolean areEmpty(EditText... editTexts) {
        boolean anyEmpty = false;
        for (int i = editTexts.length - 1; i >= 0; i--) {
            if (isEmpty(editTexts[i], Restring.getString(editTexts[i].getContext(), R.string.required))) {
                anyEmpty = true;
            }
        }
        return anyEmpty;
    }

    /**
     * The field's text, trimmed.
     */
    public static String get(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    public static void snackBar(Activity activity, String message) {
        snackBar(activity, message, SNACKBAR_ERROR);
    }

    public static void snackBar(Activity activity, String message, int type) {
        snackBar(activity, message, null, type);
    }

    /**
     * Shows the message in a snackbar at the bottom of the screen holding the anchor view (the
     * activity's content when the anchor is null).
     */
    public static void snackBar(Activity activity, String message, View anchor, int type) {
        View view = anchor != null ? anchor : activity.findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(view, String.valueOf(message), Snackbar.LENGTH_LONG);
        if (type == SNACKBAR_ERROR) {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.snackbar_bg_color_error));
        } else if (type == SNACKBAR_SUCCESS) {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.snackbar_bg_color_success));
        }
        snackbar.show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeyboard(activity, view);
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        if (inputMethodManager != null) {
            // Posted, so a view of a dialog that is just being shown is attached first.
            view.post(() -> inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT));
        }
    }

    /**
     * A field's error is cleared once the field gets the focus again.
     */
    public static void bindFocusChangeListener(EditText... editTexts) {
        for (final EditText editText : editTexts) {
            editText.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    editText.setError(null);
                }
            });
        }
    }

    public static List<Country> getCountryList() {
        return new ArrayList<>(Country.getAllCountries());
    }

    /**
     * Puts the cursor after the last character.
     */
    public static void adjustCursor(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Focuses the field first, so the focus listener of bindFocusChangeListener leaves the error.
     */
    public static void setErrorOn(EditText editText, String message) {
        editText.requestFocus();
        editText.setError(message);
    }

    /**
     * A number typed after a separate dial code: 6 to 14 digits, nothing else.
     */
    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && phone.matches("\\d{6,14}");
    }

    /**
     * A full number with its country code, already stripped of "+" and spacing: 7 to 15 digits
     * (the E.164 maximum), nothing else.
     */
    public static boolean isValidPhoneNumberProfile(String phone) {
        return phone != null && phone.matches("\\d{7,15}");
    }

    /**
     * Identifies the fleet (name, email, phone) to the chat SDK.
     */
    public static void setFreshChatData(Activity activity, FleetInfo fleetInfo) {
        Freshchat freshchat = Freshchat.getInstance(activity);
        FreshchatUser user = freshchat.getUser();
        user.setFirstName(assign(fleetInfo.getName()))
                .setEmail(assign(fleetInfo.getEmail()))
                .setPhone(assign(fleetInfo.getPhone()));
        freshchat.setUser(user);
    }

    /**
     * Opens the URL in a browser; "http://" is put in front of an address without a scheme.
     */
    public static void redirectUserToUrl(Activity activity, String url) {
        String address = assign(url).trim();
        if (!address.contains("://")) {
            address = "http://" + address;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }

    /**
     * Upper-cases the first letter of every word, e.g. "google pixel" gives "Google Pixel".
     */
    public static String capitaliseWords(String text) {
        StringBuilder builder = new StringBuilder(assign(text));
        boolean wordStart = true;
        for (int i = 0; i < builder.length(); i++) {
            char c = builder.charAt(i);
            if (Character.isWhitespace(c)) {
                wordStart = true;
            } else if (wordStart) {
                builder.setCharAt(i, Character.toUpperCase(c));
                wordStart = false;
            }
        }
        return builder.toString();
    }

    public static void openCallDialer(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + assign(phone).trim())));
    }

    public static void openEmailApp(Activity activity, String subject, String email, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + assign(email).trim()));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }

    /**
     * Splits at the first occurrence of the separator: "Ada Love Lace" gives {"Ada", "Love Lace"};
     * text without it comes back as its only element.
     */
    public static String[] splitViaFirstCharacter(String text, char separator) {
        int index = text.indexOf(separator);
        if (index < 0) {
            return new String[]{text};
        }
        return new String[]{text.substring(0, index), text.substring(index + 1).trim()};
    }

    public static int dpToPx(Context context, double dp) {
        return (int) Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The battery charge in percent, -1 when the system reports none.
     */
    public static int getBatteryLevel(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : Math.round(level * 100f / scale);
    }

    /**
     * The amount with two decimals in the locale, e.g. "12.5" gives "12.50"; text that is no
     * number counts as 0.
     */
    public static String convertToTwoDecimal(String amount, Locale locale) {
        return String.format(locale, "%.2f", toDouble(amount));
    }

    public static String convertToTwoDecimal(String amount) {
        return convertToTwoDecimal(amount, Locale.ENGLISH);
    }

    /**
     * False for a click within a second of the last accepted one (double-tap guard).
     */
    public static synchronized boolean isClickable() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < CLICK_INTERVAL_MILLIS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
