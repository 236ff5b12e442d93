/*
 * Callbacks the date picker fires on confirm: the full list first, then the range ends.
 */
package com.jalrazo.android.aaamapsv2.controlsv2.daterangepicker;

import java.util.Date;
import java.util.List;

public interface DatePickerFragmentListener {
    void onDatesSelected(List<Date> dates);
    void onDateRangeSelected(Date startDate, Date endDate);
}
