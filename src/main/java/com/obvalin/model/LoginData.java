package com.obvalin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The login answer: the fleet list (the app uses the first entry) and the update popup. Saved
 * whole in prefs under "login_data".
 */
public class LoginData {

    private ArrayList<FleetInfo> fleet_info;
    private Popup popup;

    public List<FleetInfo> getFleetInfo() {
        return fleet_info;
    }

    public void setFleetInfo(ArrayList<FleetInfo> fleet_info) {
        this.fleet_info = fleet_info;
    }

    public Popup getPopup() {
        return popup;
    }
}
