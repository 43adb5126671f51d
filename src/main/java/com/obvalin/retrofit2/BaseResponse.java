package com.obvalin.retrofit2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Non-generic base of CommonResponse: a generic method declared here keeps its signature when
 * Java uses CommonResponse as a raw type.
 */
public abstract class BaseResponse {

    static final Gson GSON = new Gson();

    protected abstract JsonElement getData();

    /**
     * Converts "data" into the given model; null when the response carries no data.
     */
    public <M> M toResponseModel(Class<M> clazz) {
        return GSON.fromJson(getData(), clazz);
    }
}
