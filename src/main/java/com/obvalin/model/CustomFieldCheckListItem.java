package com.obvalin.model;

/**
 * One row of a checklist custom field: its text and whether it is ticked.
 */
public class CustomFieldCheckListItem {

    private int id;
    private String value;
    private boolean check;

    public String getValue() {
        return value;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
