/*
 * Stand-in for the TR ID-card OCR SDK (a camera device with a proprietary OCR engine; no registry
 * serves it): a plain stand-in for its camera scan screen. There is no camera OCR here, so it reads no card:
 * it finishes at once with RESULT_CANCELED and no "cardinfo". It has to be declared in the app's
 * manifest.
 */
package com.ui.card;

import android.app.Activity;
import android.os.Bundle;

import com.idcard.TengineID;

public class TRCardScan extends Activity {

	/** Whether the SDK shows a progress view while it reads. */
	public static boolean isOpenProgress;
	/** The copyright line the SDK shows on its scan screen. */
	public static String ShowCopyRightTxt;

	private static TengineID sEngineType;

	public static void SetEngineType(TengineID engineType) {
		sEngineType = engineType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
