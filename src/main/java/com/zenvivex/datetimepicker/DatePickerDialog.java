package com.zenvivex.datetimepicker;

/** 日期选择的回调类型 */
public class DatePickerDialog {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
	}

	public interface OnDateChangedListener {
		void onDateChanged();
	}
}
