/*
 * Stand-in for PickerView's TimePickerView (the library is served by no registry): a small working
 * replacement built from Android's own DatePicker and TimePicker (spinner style, 24-hour) plus a
 * NumberPicker for seconds, in a dialog with a cancel and a submit button. It honours every option
 * of PickerOptions: the six shown fields, button texts and colours, background colour, cancel on
 * outside touch, wrapping columns, first date, date range (a pick outside it snaps to its edge),
 * labels after the values, and centred dialog or bottom panel. Submit calls the listener once with
 * the picked date (to the second); cancel only closes.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerView {

	private final PickerOptions mOptions;
	private final Dialog mDialog;
	private final DatePicker mDatePicker;
	private final TimePicker mTimePicker;
	private final NumberPicker mSecondPicker;
	/** The date range, to the second; either may be null. */
	private final Calendar mStart;
	private final Calendar mEnd;
	/** Year, month, day, hour, minute and second formatters adding the labels (null: no label). */
	private final NumberPicker.Formatter[] mFormatters = new NumberPicker.Formatter[6];
	private boolean mAdjusting;

	public TimePickerView(PickerOptions options) {
		mOptions = options;
		Context context = options.context;
		// A type that is null or not six long shows the date only; the library reads the first six
		// flags and fails on a shorter array.
		boolean[] type = options.type != null && options.type.length == 6 ? options.type
				: new boolean[] { true, true, true, false, false, false };
		mStart = toSecond(options.startDate);
		mEnd = toSecond(options.endDate);
		for (int i = 0; i < 6; i++) {
			final String label = options.labels != null && i < options.labels.length ? options.labels[i] : null;
			if (label != null) {
				mFormatters[i] = new NumberPicker.Formatter() {
					@Override
					public String format(int value) {
						return String.format(Locale.getDefault(), "%02d", value) + label;
					}
				};
			}
		}

		// The Holo theme gives both pickers their spinner style.
		Context spinners = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);
		mDatePicker = new DatePicker(spinners);
		mDatePicker.setCalendarViewShown(false);
		mDatePicker.setSpinnersShown(true);
		mTimePicker = new TimePicker(spinners);
		mTimePicker.setIs24HourView(true);
		mSecondPicker = new NumberPicker(spinners);
		mSecondPicker.setMinValue(0);
		mSecondPicker.setMaxValue(59);

		mDatePicker.setVisibility(type[0] || type[1] || type[2] ? View.VISIBLE : View.GONE);
		hide(spinner(mDatePicker, "year"), !type[0]);
		hide(spinner(mDatePicker, "month"), !type[1]);
		hide(spinner(mDatePicker, "day"), !type[2]);
		mTimePicker.setVisibility(type[3] || type[4] ? View.VISIBLE : View.GONE);
		hide(spinner(mTimePicker, "hour"), !type[3]);
		hide(spinner(mTimePicker, "minute"), !type[4]);
		hide(child(mTimePicker, "divider"), !(type[3] && type[4]));
		mSecondPicker.setVisibility(type[5] ? View.VISIBLE : View.GONE);

		Calendar first = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
		first = clamp(first);
		// The DatePicker's range is whole days; the time of day is kept in range by onChanged().
		if (mStart != null) {
			mDatePicker.setMinDate(dayEdge(mStart, false));
		}
		if (mEnd != null) {
			mDatePicker.setMaxDate(dayEdge(mEnd, true));
		}
		mDatePicker.init(first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int month, int day) {
						onChanged();
					}
				});
		mTimePicker.setCurrentHour(first.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(first.get(Calendar.MINUTE));
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hour, int minute) {
				onChanged();
			}
		});
		mSecondPicker.setValue(first.get(Calendar.SECOND));
		mSecondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
				onChanged();
			}
		});
		decorate();

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(options.bgColorWheel);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		TextView cancel = button(context, options.textContentCancel, options.textColorCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		TextView submit = button(context, options.textContentConfirm, options.textColorConfirm);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
		bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams center = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		center.gravity = Gravity.CENTER_HORIZONTAL;
		root.addView(mDatePicker, center);
		LinearLayout time = new LinearLayout(context);
		time.setOrientation(LinearLayout.HORIZONTAL);
		time.setGravity(Gravity.CENTER_VERTICAL);
		time.addView(mTimePicker);
		time.addView(mSecondPicker);
		root.addView(time, center);

		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(root);
		mDialog.setCanceledOnTouchOutside(options.cancelable);
	}

	public void show() {
		mDialog.show();
		Window window = mDialog.getWindow();
		// The bottom panel is still a Dialog window here; the library adds it to the activity's
		// own view.
		if (!mOptions.isDialog && window != null) {
			window.setBackgroundDrawable(new ColorDrawable(mOptions.bgColorWheel));
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	private void submit() {
		// Losing focus commits a value typed into a spinner.
		mDatePicker.clearFocus();
		mTimePicker.clearFocus();
		mSecondPicker.clearFocus();
		Calendar picked = clamp(picked());
		if (mOptions.timeSelectListener != null) {
			mOptions.timeSelectListener.onTimeSelect(picked.getTime(), null);
		}
		mDialog.dismiss();
	}

	/** After each change: snap a pick outside the range to its edge, and keep the labels and wrapping. */
	private void onChanged() {
		if (mAdjusting) {
			return;
		}
		mAdjusting = true;
		try {
			Calendar picked = picked();
			Calendar clamped = clamp(picked);
			// A pick outside the range is shown, then snapped back; the library's wheels never
			// offer it.
			if (clamped != picked) {
				mDatePicker.updateDate(clamped.get(Calendar.YEAR), clamped.get(Calendar.MONTH),
						clamped.get(Calendar.DAY_OF_MONTH));
				mTimePicker.setCurrentHour(clamped.get(Calendar.HOUR_OF_DAY));
				mTimePicker.setCurrentMinute(clamped.get(Calendar.MINUTE));
				mSecondPicker.setValue(clamped.get(Calendar.SECOND));
			}
			decorate();
		} finally {
			mAdjusting = false;
		}
	}

	private Calendar picked() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
				mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), mSecondPicker.getValue());
		return calendar;
	}

	/** The calendar itself when in range, else the range's edge. */
	private Calendar clamp(Calendar calendar) {
		if (mStart != null && calendar.before(mStart)) {
			return (Calendar) mStart.clone();
		}
		if (mEnd != null && calendar.after(mEnd)) {
			return (Calendar) mEnd.clone();
		}
		return calendar;
	}

	/** Labels and wrapping; the DatePicker resets its month names and wrapping on every change. */
	private void decorate() {
		NumberPicker[] columns = new NumberPicker[] { spinner(mDatePicker, "year"), spinner(mDatePicker, "month"),
				spinner(mDatePicker, "day"), spinner(mTimePicker, "hour"), spinner(mTimePicker, "minute"),
				mSecondPicker };
		for (int i = 0; i < columns.length; i++) {
			NumberPicker column = columns[i];
			if (column == null) {
				continue;
			}
			// The columns are scrolled, not typed into, as in the library.
			column.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			if (mFormatters[i] != null) {
				if (i == 1) {
					// The month column shows names (0 = January), which take the place of a formatter.
					String[] names = new String[column.getMaxValue() - column.getMinValue() + 1];
					for (int j = 0; j < names.length; j++) {
						names[j] = mFormatters[i].format(column.getMinValue() + j + 1);
					}
					column.setDisplayedValues(names);
				} else {
					// The value's text box lets only digits through, which would drop the label.
					for (int j = 0; j < column.getChildCount(); j++) {
						if (column.getChildAt(j) instanceof EditText) {
							((EditText) column.getChildAt(j)).setFilters(new InputFilter[0]);
						}
					}
					column.setFormatter(mFormatters[i]);
				}
			}
			column.setWrapSelectorWheel(mOptions.cyclic);
		}
	}

	private static TextView button(Context context, String text, int color) {
		TextView button = new TextView(context);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		button.setPadding(padding, padding / 2, padding, padding / 2);
		button.setText(text);
		button.setTextColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setClickable(true);
		return button;
	}

	/** One of the spinners inside a DatePicker or TimePicker, by its framework id, or null. */
	private static NumberPicker spinner(View parent, String idName) {
		View view = child(parent, idName);
		return view instanceof NumberPicker ? (NumberPicker) view : null;
	}

	private static View child(View parent, String idName) {
		int id = Resources.getSystem().getIdentifier(idName, "id", "android");
		return id != 0 ? parent.findViewById(id) : null;
	}

	private static void hide(View view, boolean hide) {
		if (view != null && hide) {
			view.setVisibility(View.GONE);
		}
	}

	private static Calendar toSecond(Calendar calendar) {
		if (calendar == null) {
			return null;
		}
		Calendar copy = (Calendar) calendar.clone();
		copy.set(Calendar.MILLISECOND, 0);
		return copy;
	}

	/** The first or last millisecond of the calendar's day. */
	private static long dayEdge(Calendar calendar, boolean end) {
		Calendar day = (Calendar) calendar.clone();
		day.set(Calendar.HOUR_OF_DAY, end ? 23 : 0);
		day.set(Calendar.MINUTE, end ? 59 : 0);
		day.set(Calendar.SECOND, end ? 59 : 0);
		day.set(Calendar.MILLISECOND, end ? 999 : 0);
		return day.getTimeInMillis();
	}
}
