package com.obvalin.model.subtask;

/**
 * One column of a table custom field: its label and its type ("status" marks the status column).
 */
public class Head {

    private String label;
    private String type;

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }
}
