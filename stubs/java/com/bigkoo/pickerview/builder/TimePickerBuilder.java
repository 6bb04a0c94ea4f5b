/*
 * Stand-in for PickerView's TimePickerBuilder (the library is served by no registry): collects the
 * settings of a TimePickerView; see TimePickerView for what each one does.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {

	private final PickerOptions mOptions = new PickerOptions();

	public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
		mOptions.context = context;
		mOptions.timeSelectListener = listener;
	}

	/** Which of year, month, day, hour, minute, second are shown (six flags). */
	public TimePickerBuilder setType(boolean[] type) {
		mOptions.type = type;
		return this;
	}

	public TimePickerBuilder setCancelText(String text) {
		mOptions.textContentCancel = text;
		return this;
	}

	public TimePickerBuilder setSubmitText(String text) {
		mOptions.textContentConfirm = text;
		return this;
	}

	/** Whether a touch outside the picker cancels it. */
	public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
		mOptions.cancelable = cancelable;
		return this;
	}

	/** Whether the columns wrap around from their last value to their first. */
	public TimePickerBuilder isCyclic(boolean cyclic) {
		mOptions.cyclic = cyclic;
		return this;
	}

	public TimePickerBuilder setSubmitColor(int color) {
		mOptions.textColorConfirm = color;
		return this;
	}

	public TimePickerBuilder setCancelColor(int color) {
		mOptions.textColorCancel = color;
		return this;
	}

	public TimePickerBuilder setBgColor(int color) {
		mOptions.bgColorWheel = color;
		return this;
	}

	/** The date shown first (now if unset). */
	public TimePickerBuilder setDate(Calendar date) {
		mOptions.date = date;
		return this;
	}

	/** The earliest and latest dates that can be picked (either may be null). */
	public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
		mOptions.startDate = startDate;
		mOptions.endDate = endDate;
		return this;
	}

	public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins,
			String seconds) {
		mOptions.labels = new String[] { year, month, day, hours, mins, seconds };
		return this;
	}

	/**
	 * In the library, true draws each label once beside the centre row and false after every value.
	 * Android's spinners have no fixed centre label, so here labels are drawn after every value either way.
	 */
	public TimePickerBuilder isCenterLabel(boolean isCenterLabel) {
		mOptions.isCenterLabel = isCenterLabel;
		return this;
	}

	/** true: a centred dialog; false: a full-width panel at the bottom of the screen. */
	public TimePickerBuilder isDialog(boolean isDialog) {
		mOptions.isDialog = isDialog;
		return this;
	}

	public TimePickerView build() {
		return new TimePickerView(mOptions);
	}
}
