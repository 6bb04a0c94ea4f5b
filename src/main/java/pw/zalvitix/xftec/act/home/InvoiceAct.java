/*
 * Lets a user pick one payment record for an account and request an electronic invoice for it by
 * email. show passes the company code and account number as extras; processLogic reads them, wires
 * up the list and the submit button, then calls loadDataList to fetch the records into the
 * adapter. Tapping a row records the selection. applyInvocie checks the selection and the email,
 * then posts the request.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.InvoiceListAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.InvoiceBean;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

public class InvoiceAct extends BaseAct {

    private InvoiceListAdapter mAdapter;

    @Bind(R.id.invoice_list_view)
    ListView listView;
    @Bind(R.id.et_eamil)
    EditText editText;
    @Bind(R.id.tv_submit)
    TextView tvSubmit;

    /**
     * Set from the extras in processLogic and used by both requests; companyCode is also sent in
     * the invoice form.
     */
    private String companyCode;
    private String accountNo;

    public static void show(Context context, String companyCode, String accountNo) {
        Intent intent = new Intent(context, InvoiceAct.class);
        // These keys must match the reads in processLogic.
        intent.putExtra("string_one", companyCode);
        intent.putExtra("string_two", accountNo);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_invoice);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        companyCode = getIntent().getStringExtra("string_one");
        accountNo = getIntent().getStringExtra("string_two");

        setTopTitle("电子发票");
        mAdapter = new InvoiceListAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Passes the tapped position to the adapter and redraws the list; applyInvocie
                // later requires getSelectedItem to be non-null.
                mAdapter.setTag(position);
                mAdapter.notifyDataSetChanged();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                applyInvocie();
            }
        });

        loadDataList();
    }

    private void loadDataList() {
        // Both query values are URL-encoded, and a missing extra becomes the text "null" through
        // String.valueOf.
        String url = "http://203.0.113.10:4425/xfwebapi/SKInvoice/GetPaymentInfoList?" +
                "CompanyCode=" + encodeParam(companyCode) + "&SystemNo=" + encodeParam(accountNo);
        OkHttpHelper.getInstance().get(url, new LoadingCallback<String>(this, false, null) {

            @Override
            public void success(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // A missing ReturnCode counts as 0, so only an explicit 1 is treated as
                    // success.
                    int returnCode = obj.optInt("ReturnCode", 0);
                    if (returnCode == 1) {
                        JSONArray remark = obj.optJSONArray("ReturnRemark");
                        if (remark != null) {
                            // Gson needs the TypeToken to keep InvoiceBean as the element type.
                            // Without a ReturnRemark array, the list stays as it was.
                            List<InvoiceBean> invoices = new Gson().fromJson(remark.toString(),
                                    new TypeToken<List<InvoiceBean>>(){}.getType());
                            mAdapter.setList(invoices);
                        }
                    } else {
                        // Any other code is shown as code:message after the fixed text.
                        toast("获取列表失败，" + returnCode + ":" + obj.optString("ReturnMessage"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the user sees no message.
                    e.printStackTrace();
                }
            }
        });
    }

    private void applyInvocie() {
        // The checks run in order (selection, non-empty email, then format), and the first one
        // that fails shows its message and stops.
        if (mAdapter.getSelectedItem() == null) {
            toast("请选择要开票的订单");
            return;
        }
        if (TextUtils.isEmpty(editText.getText())) {
            toast("请输入邮箱");
            return;
        }
        String email = editText.getText().toString();
        if (!checkEmail(email)) {
            toast("邮箱格式不正确");
            return;
        }
        showKeyboard(false);

        // Form fields sent with the POST; TradeNo comes from the selected record.
        Map<String, String> map = new HashMap<>();
        map.put("CompanyCode", companyCode);
        map.put("TradeNo", mAdapter.getSelectedItem().tradeNo);
        map.put("Email", email);

        OkHttpHelper.getInstance().post("http://203.0.113.10:4425/xfwebapi/SKInvoice/SKInvoice", map,
                new LoadingCallback<String>(this, true, null) {

                    @Override
                    public void success(String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            if (obj.optInt("ReturnCode", 0) == 1) {
                                toast("提交成功");
                                // The screen closes only when ReturnCode is 1.
                                finish();
                            } else {
                                toast("提交失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private static String encodeParam(String value) {
        try {
            // Every Java platform must support UTF-8, so the exception branch does not occur in
            // practice.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Boolean checkEmail(String email) {
        if (email
                .matches("^[a-z0-9A-Z]+[- | a-z0-9A-Z . _]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-z]{2,}$"))
            return true;
        else
            return false;
    }

    //显示或隐藏输入法
    protected void showKeyboard(boolean flag){
        // With flag true, the keyboard is shown for the focused view, or toggled forced when
        // nothing has focus. With false, it is hidden from the focused view's window, or toggled
        // when nothing has focus.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm == null) return;
        if(flag){
            if(getCurrentFocus() != null){
                imm.showSoftInput(getCurrentFocus(), 0);
            }else{
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }else{
            if(getCurrentFocus() != null){
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
            }else{
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }
}
