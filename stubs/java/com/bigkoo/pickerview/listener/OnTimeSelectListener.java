/*
 * Stand-in for PickerView's OnTimeSelectListener (the library is served by no registry): called once
 * with the picked date when the submit button is tapped.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
	/** v is the view passed to show(View) in the library; show() passes null, as here. */
	void onTimeSelect(Date date, View v);
}
