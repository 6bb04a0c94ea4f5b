/*
 * Stand-in for the CCB (China Construction Bank) company-bank SDK's CCBMainActivity (a banking
 * service, which no registry serves): a plain screen that shows the url it was opened with in a
 * TextView and nothing else; nothing comes back to the app. It has to be declared in the app's
 * manifest.
 */
package com.ccb.companybank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class CCBMainActivity extends Activity {

	private static final String EXTRA_URL = "url";

	public static void show(Context context, String url) {
		Intent intent = new Intent(context, CCBMainActivity.class);
		intent.putExtra(EXTRA_URL, url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView url = new TextView(this);
		url.setText(getIntent().getStringExtra(EXTRA_URL));
		setContentView(url);
	}
}
