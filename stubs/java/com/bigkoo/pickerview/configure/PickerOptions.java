/*
 * Stand-in for PickerView's PickerOptions (the library is served by no registry): the settings that
 * TimePickerBuilder collects and TimePickerView applies, with the library's defaults.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public final class PickerOptions {

	public Context context;
	public OnTimeSelectListener timeSelectListener;
	/** Which of year, month, day, hour, minute, second are shown. */
	public boolean[] type = new boolean[] { true, true, true, false, false, false };
	public String textContentCancel = "取消";
	public String textContentConfirm = "确定";
	public boolean cancelable = true;
	public boolean cyclic;
	public int textColorConfirm = 0xFF057DFF;
	public int textColorCancel = 0xFF057DFF;
	public int bgColorWheel = Color.WHITE;
	public Calendar date;
	public Calendar startDate;
	public Calendar endDate;
	/** Labels drawn after the year, month, day, hour, minute and second values; null draws none. */
	public String[] labels = new String[6];
	public boolean isCenterLabel = true;
	public boolean isDialog;
}
