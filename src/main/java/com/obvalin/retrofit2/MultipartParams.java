package com.obvalin.retrofit2;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Parts for a @PartMap call: text fields and image files.
 */
public class MultipartParams {

    private final HashMap<String, RequestBody> map;

    private MultipartParams(Builder builder) {
        map = builder.map;
    }

    public HashMap<String, RequestBody> getMap() {
        return map;
    }

    public static class Builder {

        private static final MediaType TEXT = MediaType.parse("text/plain");

        private final HashMap<String, RequestBody> map = new HashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                map.put(key, RequestBody.create(TEXT, String.valueOf(value)));
            }
            return this;
        }

        /**
         * Retrofit writes a PartMap key into name="..."; the key carries the filename too, so the
         * part goes out as a file.
         */
        public Builder addFile(String key, File file) {
            if (file != null) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "image/*");
                map.put(key + "\"; filename=\"" + file.getName(), RequestBody.create(mediaType, file));
            }
            return this;
        }

        public MultipartParams build() {
            return new MultipartParams(this);
        }
    }
}
