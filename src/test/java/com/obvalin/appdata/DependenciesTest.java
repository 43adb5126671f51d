/*
 * Stores a login answer parsed by Gson and reads the fleet's date and time formats back through
 * Dependencies. The fleet's "DD-MM-YYYY" must become "dd-MM-yyyy", the combined format joins date
 * and time with one space, and an "HH" hour counts as 24-hour. An empty date format or a missing
 * time format gives the defaults instead.
 */
package com.obvalin.appdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.obvalin.model.LoginData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DependenciesTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void fleetFormatsAreFoldedToSimpleDateFormatPatterns() {
        // The fleet's formats as the login answer carries them, stored as LoginDataParser stores them.
        Dependencies.saveLoginData(context, new Gson().fromJson(
                "{\"fleet_info\":[{\"fleet_id\":\"101\",\"date_format\":\"DD-MM-YYYY\",\"time_format\":\"HH:mm\"}]}",
                LoginData.class));
        // In SimpleDateFormat, "DD" means day of the year and "YYYY" means week year, so the
        // fleet's letters can't be used as they come.
        assertEquals("dd-MM-yyyy", Dependencies.getDateFormat(context));
        assertEquals("dd-MM-yyyy HH:mm", Dependencies.getDateAndTimeFormat(context));
        assertTrue(Dependencies.is24HourFormat(context));
    }

    @Test
    public void fleetWithoutFormatsGetsTheDefaults() {
        Dependencies.saveLoginData(context, new Gson().fromJson(
                "{\"fleet_info\":[{\"fleet_id\":\"101\",\"date_format\":\"\"}]}", LoginData.class));
        // The default time "hh:mm aa" is a 12-hour clock with an AM/PM marker, which is why
        // is24HourFormat is false.
        assertEquals("dd-MMM-yy", Dependencies.getDateFormat(context));
        assertEquals("hh:mm aa", Dependencies.getTimeFormat(context));
        assertFalse(Dependencies.is24HourFormat(context));
    }
}
