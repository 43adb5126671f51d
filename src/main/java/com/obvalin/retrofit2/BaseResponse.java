package com.obvalin.retrofit2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * Non-generic base of CommonResponse: a generic method declared here keeps its signature when
 * Java uses CommonResponse as a raw type.
 */
public abstract class BaseResponse {

    /**
     * Numbers inside "data" are kept as the server wrote them (no "12" -> "12.0").
     */
    static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
            .create();

    protected abstract Object getData();

    /**
     * Converts "data" into the given model; null when the response carries no data.
     */
    public <M> M toResponseModel(Class<M> clazz) {
        return GSON.fromJson(GSON.toJsonTree(getData()), clazz);
    }
}
