/*
 * Callbacks a date picker's views use to report year and day picks, read the selection, year range
 * and week start, add change listeners and vibrate.
 */
package com.fourmob.datetimepicker.date;

interface DatePickerController {
    public void onYearSelected(int year);

    public void onDayOfMonthSelected(int year, int month, int day);

    public SimpleMonthAdapter.CalendarDay getSelectedDay();

    public int getMinYear();

    public int getMaxYear();

    public void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    public void tryVibrate();

    public int getFirstDayOfWeek();
}
