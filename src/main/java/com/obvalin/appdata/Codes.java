package com.obvalin.appdata;

/**
 * Codes the server answers with.
 */
public class Codes {

    /**
     * The "status" of a CommonResponse.
     */
    public enum StatusCode {
        ACTION_COMPLETE(200);

        private final int statusCode;

        StatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
