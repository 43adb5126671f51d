/*
 * Holds a sign-up template's items and name with two 0/1 switches, which isTeamEnabled and
 * isEditable turn into booleans.
 */
package com.obvalin.model;

import java.util.ArrayList;

/**
 * The fleet's sign-up details as the signup template answer sends them.
 */
public class SignupTemplateData {

    private ArrayList<UniversalPojo> signup_template_items;
    private int is_team_enabled;
    private String signup_template_name;
    private int is_editable;

    public ArrayList<UniversalPojo> getSignup_template_items() {
        return signup_template_items;
    }

    public boolean isTeamEnabled() {
        return is_team_enabled == 1;
    }

    public String getSignup_template_name() {
        return signup_template_name;
    }

    /**
     * Only 1 means editable; 0 or a missing value makes the template read only.
     */
    public boolean isEditable() {
        return is_editable == 1;
    }
}
