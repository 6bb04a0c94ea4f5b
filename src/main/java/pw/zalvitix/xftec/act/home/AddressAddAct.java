/*
 * Collects a tag and a city for a new household and passes both on to PayAccountAddAct. The city
 * row opens CityListAct, and onActivityResult fills the city text when request 1000 returns a city
 * string. processLogic registers a FinishActReceiver for XF_FINISH_ACTIVITY and onDestroy
 * unregisters it, so the two calls stay paired over the activity's life.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.receiver.FinishActReceiver;

public class AddressAddAct extends BaseAct {
    @Bind(R.id.address_add_et_mark)
    EditText et_mark;//标签
    @Bind(R.id.address_add_rl_city)
    RelativeLayout rl_city;//城市
    @Bind(R.id.address_add_tv_city)
    TextView tv_city;

    @Bind(R.id.address_add_tv_next)
    TextView tv_next;//下一步

    /**
     * Created and registered in processLogic; onDestroy unregisters this same instance.
     */
    private FinishActReceiver mFinishActReceiver;

    public static void show(Context mContext) {
        Intent intent = new Intent(mContext, AddressAddAct.class);
        mContext.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.address_add_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("新增家庭");

        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("XF_FINISH_ACTIVITY");
        registerReceiver(mFinishActReceiver, mFilter);
    }

    @OnClick({R.id.address_add_tv_next, R.id.address_add_rl_city})
    public void clickView(View mView) {
        switch (mView.getId()) {
            case R.id.address_add_tv_next:
                // Both values are trimmed first, so input of only spaces counts as empty and stops
                // here with a toast. The tag is checked before the city.
                String mark = et_mark.getText().toString().trim();
                String city = tv_city.getText().toString().trim();
                if (TextUtils.isEmpty(mark)) {
                    toast("请输入标签！");
                    return;
                }
                if (TextUtils.isEmpty(city)) {
                    toast("请选择城市！");
                    return;
                }
                PayAccountAddAct.show(AddressAddAct.this, mark, city);
                break;
            case R.id.address_add_rl_city:
                CityListAct.show(AddressAddAct.this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;
        // Only request 1000 is handled, and a missing or empty city extra leaves the shown city
        // unchanged.
        if (requestCode == 1000 && data != null) {
            String city = data.getStringExtra("city");
            if (!TextUtils.isEmpty(city)) {
                tv_city.setText(city);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in processLogic. Android throws if the receiver was never
        // registered.
        unregisterReceiver(mFinishActReceiver);
    }
}
