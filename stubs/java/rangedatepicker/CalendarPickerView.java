/*
 * Renamed copy of a range date picker (package rangedatepicker), handing on to the served original it was forked
 * from, com.squareup:android-times-square 1.6.5 (com.squareup.timessquare.CalendarPickerView): init(...) with its
 * FluentInitializer, SelectionMode, OnDateSelectedListener and getSelectedDates() are the original's. Added here:
 * deactivateDates, which makes the given days of the week (Calendar.DAY_OF_WEEK values) unselectable.
 */
package rangedatepicker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarPickerView extends com.squareup.timessquare.CalendarPickerView {

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void deactivateDates(final ArrayList<Integer> daysOfWeek) {
		setDateSelectableFilter(new DateSelectableFilter() {
			@Override
			public boolean isDateSelectable(Date date) {
				Calendar day = Calendar.getInstance();
				day.setTime(date);
				return !daysOfWeek.contains(day.get(Calendar.DAY_OF_WEEK));
			}
		});
	}
}
