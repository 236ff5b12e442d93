package com.renvazo.a.ama_reward.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Offer dates as the rewards server sends them.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * This month's English name, e.g. "March".
     */
    public static String getMonthForEnglish() {
        return new SimpleDateFormat("MMMM", Locale.ENGLISH).format(new Date());
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Whole days between the given date and today, either way (an offer's start lies behind, its
     * end ahead); -1 when the date cannot be read.
     */
    public static long getTimeDiffByDays(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
            long day = format.parse(date).getTime();
            // Today is formatted and parsed again to drop the time of day, so both values are
            // midnights in the default time zone.
            long today = format.parse(format.format(new Date())).getTime();
            // Rounded, not truncated, because a daylight-saving change makes a span 23 or 25 hours
            // long: e.g. 71 hours gives 3 days.
            return Math.round(Math.abs(today - day) / (24d * 60 * 60 * 1000));
        } catch (ParseException e) {
            return -1;
        }
    }
}
