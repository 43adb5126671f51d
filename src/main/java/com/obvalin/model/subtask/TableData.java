package com.obvalin.model.subtask;

import com.google.gson.Gson;

import java.util.List;

/**
 * A table custom field: the column heads and the rows of cells. Stored as JSON in the field's
 * data / fleet_data.
 */
public class TableData {

    private List<Head> head;
    private List<List<Body>> body;

    public List<Head> getHead() {
        return head;
    }

    public List<List<Body>> getBody() {
        return body;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
