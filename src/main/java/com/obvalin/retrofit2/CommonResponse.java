package com.obvalin.retrofit2;

/**
 * The server's answer: {"status": .., "message": .., "data": ..}.
 */
public class CommonResponse<T> extends BaseResponse {

    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected Object getData() {
        return data;
    }
}
