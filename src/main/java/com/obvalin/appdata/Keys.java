package com.obvalin.appdata;

/**
 * Keys of values kept in the app's preferences.
 */
public class Keys {

    /**
     * User settings read through AppManager.getSetting(Context, Setting): key = preference key,
     * defaultValue = the value while the user has not changed it.
     */
    public enum Setting {
        NOTIFICATIONS("setting_notifications", true),
        REPEAT_NOTIFICATIONS("setting_repeat_notifications", false);

        public final String key;
        public final boolean defaultValue;

        Setting(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }
}
