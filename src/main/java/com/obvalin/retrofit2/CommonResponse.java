package com.obvalin.retrofit2;

import com.google.gson.JsonElement;

/**
 * The server's answer: {"status": .., "message": .., "data": ..}. "data" is kept as JSON as the
 * server wrote it until toResponseModel names its model.
 */
public class CommonResponse<T> extends BaseResponse {

    private int status;
    private String message;
    private JsonElement data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected JsonElement getData() {
        return data;
    }
}
