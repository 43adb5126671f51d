package com.obvalin.utility;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date functions of the app (not android.text.format.DateUtils).
 * <p>
 * Server date-times are read in the device time zone in one of these forms, tried in order:
 * "yyyy-MM-dd HH:mm:ss" (task pickup/delivery times), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
 * "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd".
 * A date alone (getDate) is "yyyy-MM-dd".
 * The earnings week methods take and return "yyyy-MM-dd hh:mm aa" (Locale.ENGLISH), the form of
 * getTodaysDate(); a Monday is returned at 12:00 AM.
 */
public class DateUtils {
    private static final String WEEK_FORMAT = "yyyy-MM-dd hh:mm aa";
    private static final String[] SERVER_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private static DateUtils dateUtils;

    private DateUtils() {
    }

    public static DateUtils getInstance() {
        if (dateUtils == null) {
            dateUtils = new DateUtils();
        }
        return dateUtils;
    }

    /**
     * Formats a server date-time with the pattern; text that is no server date-time (e.g. "N/A")
     * comes back unchanged.
     */
    public String parseDateAs(String dateTime, String pattern, Locale locale, Context context) {
        Date date = parseServerDate(dateTime);
        return date == null ? dateTime : new SimpleDateFormat(pattern, locale).format(date);
    }

    public String parseDateAs(String dateTime, String pattern, Context context) {
        return parseDateAs(dateTime, pattern, Locale.getDefault(), context);
    }

    /**
     * Reads a "yyyy-MM-dd" date; null when it doesn't parse.
     */
    public Date getDate(String date, Context context) {
        return parse(date, "yyyy-MM-dd");
    }

    public String getTodaysDate() {
        return format(new Date());
    }

    /**
     * The Monday (12:00 AM) of the week holding the given date; Sunday belongs to the week that
     * began six days before it.
     */
    public String getMondayDate(String date) {
        Calendar calendar = toCalendar(date);
        int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return format(calendar.getTime());
    }

    public String getPreSevenDate(String date) {
        return addDays(date, -7);
    }

    public String getPostSevenDate(String date) {
        return addDays(date, 7);
    }

    /**
     * Short month name, e.g. "Jan".
     */
    public String getMonthByDate(String date) {
        return new SimpleDateFormat("MMM", Locale.ENGLISH).format(toCalendar(date).getTime());
    }

    public String getYearByDate(String date) {
        return new SimpleDateFormat("yyyy", Locale.ENGLISH).format(toCalendar(date).getTime());
    }

    /**
     * Today's day of the month (1-31).
     */
    public int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Today's month, 0 for January as in Calendar.MONTH (the index getMonthForInt takes).
     */
    public int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /**
     * Full month name for 0-11, e.g. "January"; "" outside that range.
     */
    public String getMonthForInt(int month) {
        String[] months = new DateFormatSymbols(Locale.ENGLISH).getMonths();
        return month >= 0 && month <= 11 ? months[month] : "";
    }

    /**
     * Reads a server date-time and moves it by offsetMinutes; null when it doesn't parse.
     */
    public Date convertTimeIntoTimezone(String dateTime, long offsetMinutes, Context context) {
        Date date = parseServerDate(dateTime);
        return date == null ? null : new Date(date.getTime() + offsetMinutes * 60 * 1000);
    }

    /**
     * "" for a null date.
     */
    public String getFormattedDate(Date date, String pattern, Locale locale) {
        return date == null ? "" : new SimpleDateFormat(pattern, locale).format(date);
    }

    private Date parseServerDate(String dateTime) {
        for (String format : SERVER_FORMATS) {
            Date date = parse(dateTime, format);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    private Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A week date as a Calendar; a date that doesn't parse counts as now.
     */
    private Calendar toCalendar(String date) {
        Date parsed = parse(date, WEEK_FORMAT);
        if (parsed == null) {
            parsed = parse(date, "yyyy-MM-dd");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed == null ? new Date() : parsed);
        return calendar;
    }

    private String addDays(String date, int days) {
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(calendar.getTime());
    }

    private String format(Date date) {
        return new SimpleDateFormat(WEEK_FORMAT, Locale.ENGLISH).format(date);
    }
}
