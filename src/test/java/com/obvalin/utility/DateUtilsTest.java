package com.obvalin.utility;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

/** The earnings week arithmetic on "yyyy-MM-dd hh:mm aa" dates. */
public class DateUtilsTest {

    private final DateUtils dates = DateUtils.getInstance();
    private TimeZone zone;

    @Before
    public void fixZone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void weekStartsOnMondayAndStepsAcrossMonthAndYear() {
        assertEquals("2024-03-04 12:00 AM", dates.getMondayDate("2024-03-06 03:15 PM"));
        assertEquals("2024-03-04 12:00 AM", dates.getMondayDate("2024-03-04 11:59 PM"));
        // Sunday closes the week that began six days before.
        assertEquals("2023-12-25 12:00 AM", dates.getMondayDate("2023-12-31 05:30 PM"));

        assertEquals("2023-12-25 12:00 AM", dates.getPreSevenDate("2024-01-01 12:00 AM"));
        assertEquals("2024-01-01 12:00 AM", dates.getPostSevenDate("2023-12-25 12:00 AM"));
        assertEquals("2024-03-04 12:00 AM", dates.getPostSevenDate("2024-02-26 12:00 AM"));

        // The graph's heading: a week that ends in the next month (and year).
        String monday = "2023-12-25 12:00 AM";
        assertEquals("Dec", dates.getMonthByDate(monday));
        assertEquals("Jan", dates.getMonthByDate(dates.getPostSevenDate(monday)));
        assertEquals("2023", dates.getYearByDate(monday));
        assertEquals("2024", dates.getYearByDate(dates.getPostSevenDate(monday)));

        // Today's date is in the form the week methods read.
        String today = dates.getTodaysDate();
        assertEquals(today.substring(0, 4), dates.getYearByDate(today));
        assertEquals(dates.getMondayDate(today), dates.getMondayDate(dates.getMondayDate(today)));
    }
}
