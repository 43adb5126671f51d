package com.obvalin.retrofit2;

import java.util.HashMap;

/**
 * Form fields for a @FieldMap call; every value is sent as its string form.
 */
public class CommonParams {

    private final HashMap<String, String> map;

    private CommonParams(Builder builder) {
        map = builder.map;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public static class Builder {

        private final HashMap<String, String> map = new HashMap<>();

        /**
         * A null value is left out: Retrofit refuses null fields.
         */
        public Builder add(String key, Object value) {
            if (value != null) {
                map.put(key, String.valueOf(value));
            }
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
