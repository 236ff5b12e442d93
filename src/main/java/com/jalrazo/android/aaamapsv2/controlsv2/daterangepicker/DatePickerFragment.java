/*
 * Shows a dialog for picking a date range on a calendar that spans today to one year ahead, then
 * reports the chosen range to a listener. Callers set the listener and any preselected dates
 * before the view is built. onCreateView looks up the widgets, and onViewCreated configures the
 * calendar and wires the buttons. Each selection change reruns updateSetDateRange to refresh the
 * from and to labels and the confirm button. Confirming dismisses the dialog and passes the
 * selection on only when at least two dates are selected.
 */
package com.jalrazo.android.aaamapsv2.controlsv2.daterangepicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamapsv2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import rangedatepicker.CalendarPickerView;

public class DatePickerFragment extends DialogFragment {

    /**
     * Read once in onViewCreated; when null, the calendar starts with today selected instead.
     */
    private List<Date> selectedDates;
    CalendarPickerView calendar;
    Button cancel;
    Button setDateRange;

    private TextView yearFrom;
    private TextView dateFrom;
    private TextView yearTo;
    private TextView dateTo;
    private LinearLayout checkOutParent;
    private LinearLayout checkInParent;

    /**
     * Optional; when it is null, confirming only closes the dialog.
     */
    private DatePickerFragmentListener datePickerFragmentListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Non-cancelable blocks cancel by back key or outside touch, but the overridden
        // onBackPressed still calls dismiss, so the back key keeps closing the dialog.
        setCancelable(false);

        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
    }

    public void setDatePickerFragmentListener(DatePickerFragmentListener datePickerFragmentListener){
        this.datePickerFragmentListener = datePickerFragmentListener;
    }

    /**
     * Stores the pair only if both ends are non-null and start is strictly before end; an equal or
     * reversed pair is ignored and any earlier selection stays. It must be called before
     * onViewCreated to take effect.
     */
    public void setSelectedDateRange(Date startDate, Date endDate){

        if(startDate != null && endDate != null && startDate.before(endDate)) {
            List<Date> dates = new LinkedList<>();
            dates.add(startDate);
            dates.add(endDate);
            setSelectedDates(dates);
        }
    }

    public void setSelectedDates(List<Date> dates){
        selectedDates = dates;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_date_picker, container, false);

        calendar = (CalendarPickerView) view.findViewById(R.id.calendar_view);

        cancel = (Button) view.findViewById(R.id.cancelAction);
        setDateRange = (Button) view.findViewById(R.id.setDateRange);

        yearFrom = (TextView) view.findViewById(R.id.yearFrom);
        dateFrom = (TextView) view.findViewById(R.id.dateFrom);

        yearTo = (TextView) view.findViewById(R.id.yearTo);
        dateTo = (TextView) view.findViewById(R.id.dateTo);

        checkOutParent = (LinearLayout) view.findViewById(R.id.checkOutParent);
        checkInParent = (LinearLayout) view.findViewById(R.id.checkInParent);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);

        Calendar today = Calendar.getInstance();

        // Both branches limit the calendar to today through one year ahead, in range mode; they
        // differ only in what starts selected.
        if(selectedDates != null){
            calendar.init(today.getTime(), nextYear.getTime()) //
                    .inMode(CalendarPickerView.SelectionMode.RANGE) //
                    .withSelectedDates(selectedDates);
        }else {
            calendar.init(today.getTime(), nextYear.getTime()) //
                    .inMode(CalendarPickerView.SelectionMode.RANGE) //
                    .withSelectedDate(new Date());
        }

        ArrayList<Integer> lista = new ArrayList<>();



        calendar.deactivateDates(lista);
        Log.d("DATES", String.valueOf(calendar.getSelectedDates().size()));

        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                updateSetDateRange();
            }

            @Override
            public void onDateUnselected(Date date) {
                updateSetDateRange();
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setDateRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the listener check, so the dialog closes even with no
                // listener or an incomplete range.
                dismiss();
                if(datePickerFragmentListener != null){

                    List<Date> dates = calendar.getSelectedDates();

                    // A single date is not a range, so nothing is reported. With the dates [d0,
                    // d1, d2], the listener gets the whole list first and then (d0, d2).
                    if(dates != null && dates.size() > 1){
                        datePickerFragmentListener.onDatesSelected(dates);
                        datePickerFragmentListener.onDateRangeSelected(dates.get(0), dates.get(dates.size() - 1));
                    }
                }
            }
        });

        // Runs once so the labels and button match the initial selection before any tap.
        updateSetDateRange();

    }

    /**
     * Rebuilds the summary from the calendar's current selection. Two or more dates enable confirm
     * and fill both from and to, with the first and last dates as the ends. One date fills only
     * from. No dates clear and hide both.
     */
    private void updateSetDateRange(){
        List<Date> dates = calendar.getSelectedDates();

        // Disabled up front so that only the multi-date branch turns it back on.
        setDateRange.setEnabled(false);
        if(dates.size() > 1){
            setDateRange.setEnabled(true);

            Date startDate = dates.get(0);
            Date endDate = dates.get(dates.size() - 1);

            checkInParent.setVisibility(View.VISIBLE);

            dateFrom.setText(getDateStr(startDate));
            yearFrom.setText(getYearStr(startDate));

            checkOutParent.setVisibility(View.VISIBLE);

            dateTo.setText(getDateStr(endDate));
            yearTo.setText(getYearStr(endDate));



        }else if(dates.size() == 1){
            setDateRange.setEnabled(false);

            Date startDate = dates.get(0);

            checkInParent.setVisibility(View.VISIBLE);
            dateFrom.setText(getDateStr(startDate));
            yearFrom.setText(getYearStr(startDate));

            // INVISIBLE rather than GONE keeps the block's layout space while hiding the missing
            // end date.
            checkOutParent.setVisibility(View.INVISIBLE);
            dateTo.setText(null);
            yearTo.setText(null);


        }else{
            setDateRange.setEnabled(false);

            checkOutParent.setVisibility(View.INVISIBLE);

            checkInParent.setVisibility(View.INVISIBLE);

            dateFrom.setText(null);
            yearFrom.setText(null);
            dateTo.setText(null);
            yearTo.setText(null);
        }
    }

    /**
     * Locale.ENGLISH keeps day and month names in English whatever the device locale is.
     */
    private String getDateStr(Date date){
        // Thu, Aug 16
        return new SimpleDateFormat("E, MMM dd", Locale.ENGLISH).format(date);
    }

    private String getYearStr(Date date){
        return new SimpleDateFormat("yyyy", Locale.ENGLISH).format(date);
    }
}
