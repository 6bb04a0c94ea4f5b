/*
 * Shows one bill's details as a single formatted text, with an OK button that closes the dialog.
 * The text is filled in onCreate, so it shows the BillInfo passed to the constructor as of the
 * first show.
 */
package pw.zalvitix.xftec.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.BillInfo;

/**
 * 账单详情：户号、燃气公司、账单号、抄表日期、表度、使用量、金额，一个“确定”按钮。
 */
public class BillDataDialog extends Dialog {

	private BillInfo mBill;

	public BillDataDialog(Context context, BillInfo bill) {
		super(context, R.style.DialogWindow);
		mBill = bill;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bill);

		// 宽度为屏幕的 80%
		int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

		// A null bill falls back to an empty BillInfo, and str turns each null field into an empty
		// string, so the format never prints "null".
		BillInfo b = mBill != null ? mBill : new BillInfo();
		TextView content = (TextView) findViewById(R.id.dialog_bill_content);
		content.setText(getContext().getString(R.string.dialog_bill_content,
				str(b.accountNo), str(b.supplierName), str(b.BillNo), str(b.billDate),
				str(b.LastAmount), str(b.ThisAmount), str(b.UseAmount), str(b.Money)));

		findViewById(R.id.dialog_bill_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

}
