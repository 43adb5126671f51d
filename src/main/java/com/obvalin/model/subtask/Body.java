package com.obvalin.model.subtask;

/**
 * One cell of a table custom field. In the status column val is "0" pending, "1" completed,
 * "2" cancelled.
 */
public class Body {

    private String val;
    private int is_editable;

    public String getVal(String defaultValue) {
        return val != null ? val : defaultValue;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public boolean isEditable() {
        return is_editable == 1;
    }
}
