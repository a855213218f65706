package com.zenvivex.datetimepicker;

/** 月份列表中选中的日期类型 */
public class SimpleMonthAdapter {

	public static class CalendarDay {
	}
}
