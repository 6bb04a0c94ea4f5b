/*
 * Shows a feedback form with one text field and a submit button in the title bar. processLogic
 * wires that button to submit. submit hides the keyboard, rejects empty or blank text, posts the
 * trimmed text to the feedback endpoint and closes the screen once the server reports success. The
 * keyboard is also hidden whenever the screen pauses.
 */
package pw.zalvitix.xftec.act.me;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

/**
 * Desc: 意见反馈
 */
public class SuggestAct extends BaseAct {



    public static void show(Context mContext) {
        mContext.startActivity(new Intent(mContext,SuggestAct.class));
    }

    @Bind(R.id.suggest_et)
    EditText et;


    @Override
    protected void loadLayout() {
        setContentView(R.layout.suggest_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle,mTVTopRight);
    }

    @Override
    protected void processLogic() {
        setTopTitle("意见反馈");
        mTVTopRight.setText("提交");
        mTVTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public void submit(){
        hideSoftInput(et);
        // Trimming happens before the emptiness check, so input made only of spaces counts as
        // empty; for example, "   " becomes "" and is rejected.
        String description = et.getText().toString().trim();
        if(TextUtils.isEmpty(description)){
            toast("请输入您的反馈意见");
            // Focus goes back to the field so the user can type straight away, and no request is
            // sent.
            et.requestFocus();
            return;
        }

        HashMap<String,String> map = new HashMap<>();
        map.put("description",description);
        OkHttpHelper.getInstance().post("http://backend.example:8080/server/api/other/feedback/add",map,new LoadingCallback<BaseResult>(this,true,null) {
            @Override
            public void success(BaseResult response) {
                toast("提交成功！");
                finishWithOutAnim();
            }
        });
    }

    @Override
    protected void onPause() {
        hideSoftInput(et);
        super.onPause();
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    public void hideSoftInput(final View v) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        mHandler.sendEmptyMessageDelayed(1,200);
    }


    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on that thread's looper.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

        }
    };

}
