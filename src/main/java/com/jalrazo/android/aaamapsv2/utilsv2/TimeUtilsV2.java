package com.jalrazo.android.aaamapsv2.utilsv2;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtilsV2 {
    /**
     * Return the difference between the passed Date and the current date in seconds.
     * Returns -1 if given a null Date
     *
     * @return time difference in seconds or -1 if null date.
     */
    public static int getTimeDiffFromNowSeconds(Date date) {
        // A real difference of -1 can't be told apart from the null result.
        int timeDiff = -1;
        if (date != null) {
            Date now = new Date();
            // Positive for past dates and negative for future ones; the cast to int truncates
            // toward zero.
            timeDiff = (int) TimeUnit.MILLISECONDS.toSeconds(now.getTime() - date.getTime());
        }
        return timeDiff;
    }

    /**
     * Return the difference between the passed Date and the current date in milliseconds.
     * Returns -1 if given a null Date
     *
     * @return Time difference, or -1 if null Date.
     */
    public static int getTimeDiffFromNowMilliseconds(Date date) {

        int timeDiff = -1;

        if (date != null)
            timeDiff = (int) Math.max(Integer.MIN_VALUE,
                    Math.min(Integer.MAX_VALUE, (new Date()).getTime() - date.getTime()));

        return timeDiff;
    }
}
