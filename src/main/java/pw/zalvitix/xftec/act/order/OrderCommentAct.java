/*
 * Lets a customer rate a finished repair order and upload the rating with photos and a handwritten
 * signature. show starts the screen with an order id and a worker id, and processLogic reads them
 * back. One listener keeps four integer scores in step with four rating bars. Photos come from a
 * camera screen or the gallery and are kept in mPhotoPaths, with a thumbnail per photo in a flow
 * layout ending in an add tile. The signature pad's bitmap is saved to a JPEG whose path goes into
 * mSignPath. doComment sends scores, text, photo files and the signature file in one POST and
 * closes the screen on success.
 */
package pw.zalvitix.xftec.act.order;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.DiskManager;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.libs.dialog.OarageSheetDialog;
import pw.zalvitix.xftec.libs.handwrite.DialogListener;
import pw.zalvitix.xftec.libs.handwrite.WritePadDialog;
import pw.zalvitix.xftec.libs.http.SpotsDialog;
import pw.zalvitix.xftec.libs.vedio.RecordVedioAct;
import pw.zalvitix.xftec.utils.AESUtil;
import pw.zalvitix.xftec.view.FlowLayout;

/**
 * 订单评价界面
 */
public class OrderCommentAct extends BaseAct {

    @Bind(R.id.rb_rating_zh)
    RatingBar rb_zh;
    @Bind(R.id.order_comment_tv_score_zh)
    TextView tv_zh;
    @Bind(R.id.rb_rating_zy)
    RatingBar rb_zy;
    @Bind(R.id.order_comment_tv_score_zy)
    TextView tv_zy;
    @Bind(R.id.rb_rating_gt)
    RatingBar rb_gt;
    @Bind(R.id.order_comment_tv_score_gt)
    TextView tv_gt;
    @Bind(R.id.rb_rating_ss)
    RatingBar rb_ss;
    @Bind(R.id.order_comment_tv_score_ss)
    TextView tv_ss;
    @Bind(R.id.order_comment_et_comment)
    EditText et_comment;
    @Bind(R.id.order_comment_iv_sign)
    ImageView iv_sign;
    @Bind(R.id.order_comment_tv_sure)
    TextView tv_sure;

    /**
     * The four scores start at 0 and are sent as 0 if the user never moves that bar.
     */
    private int zh = 0; //综合
    private int zy = 0; //专业
    private int gt = 0; //沟通
    private int ss = 0; //时效

    private String mOrderId = "";
    private String mWorkerId = "";
    /**
     * Stays empty until a signature is saved. doComment attaches a signature only when this is
     * non-empty and the file exists.
     */
    private String mSignPath = "";

    /**
     * One listener serves all four bars. It compares the bar by identity to choose which label and
     * score to update, and a bar matching none of them is ignored.
     */
    RatingBar.OnRatingBarChangeListener mRatingListener = new RatingBar.OnRatingBarChangeListener() {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // The float is first turned into text, for example 4.0 becomes "4.0", and
            // BaseUtil.stringToInt parses that text.
            int mark = BaseUtil.stringToInt("" + rating);
            if (ratingBar == rb_zh) {
                tv_zh.setText(mark + "分");
                zh = mark;
            } else if (ratingBar == rb_zy) {
                tv_zy.setText(mark + "分");
                zy = mark;
            } else if (ratingBar == rb_gt) {
                tv_gt.setText(mark + "分");
                gt = mark;
            } else if (ratingBar == rb_ss) {
                tv_ss.setText(mark + "分");
                ss = mark;
            }
        }
    };

    private SpotsDialog dialog;

    /**
     * The extra keys "string_one" and "string_two" must match the ones processLogic reads.
     */
    public static void show(Context context, String orderId, String workerId) {
        Intent intent = new Intent(context, OrderCommentAct.class);
        intent.putExtra("string_one", orderId);
        intent.putExtra("string_two", workerId);
        context.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.order_comment_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void processLogic() {
        setTopTitle("评价");
        // initPhotoView adds the add tile to ll_content, so the views must already be bound at
        // this point.
        initPhotoView();

        mOrderId = getIntent().getStringExtra("string_one");
        mWorkerId = getIntent().getStringExtra("string_two");

        rb_zh.setOnRatingBarChangeListener(mRatingListener);
        rb_zy.setOnRatingBarChangeListener(mRatingListener);
        rb_gt.setOnRatingBarChangeListener(mRatingListener);
        rb_ss.setOnRatingBarChangeListener(mRatingListener);

        //初始化dialog
        dialog = new SpotsDialog(this);
    }


    @OnClick({R.id.order_comment_iv_sign, R.id.order_comment_tv_sure})
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.order_comment_iv_sign: //立即签名
                // The pad hands its result back as an Object, and the code here casts it to
                // Bitmap.
                new WritePadDialog(OrderCommentAct.this, new DialogListener() {


                    @Override
                    public void refreshActivity(Object object) {
                        Bitmap bitmap = (Bitmap) object;
                        // The bitmap is saved before the preview is shown. mSignPath is replaced
                        // on every new signature.
                        mSignPath = saveSignFile(bitmap);
                        iv_sign.setImageBitmap(bitmap);
                    }
                }).show();
                break;
            case R.id.order_comment_tv_sure: //提交
                doComment();
                break;
        }
    }

    /**
     * Checks the comment text, builds the request parameters, and posts them with the
     * authentication headers. The loading dialog stays up until one of the two callbacks runs.
     */
    private void doComment() {
        String comment = et_comment.getText().toString().trim();
        // Trimming first means text made only of spaces counts as empty. In that case the user
        // gets a toast, focus moves back to the field, and nothing is sent.
        if (TextUtils.isEmpty(comment)) {
            toast("请写下对维修工的评价！");
            et_comment.requestFocus();
            return;
        }

        RequestParams params = new RequestParams();
        // Scores are sent as decimal strings, so a score of 3 becomes "3".
        params.put("evaluateSynthesis", "" + zh);
        params.put("evaluatePro", "" + zy);
        params.put("evaluateLinkup", "" + gt);
        params.put("evaluateTime", "" + ss);
        params.put("evaluateBody", comment);
        params.put("workerUserId", mWorkerId);
        params.put("orderId", mOrderId);

        //添加图片
        for (int i = 0; i < mPhotoPaths.size(); i++) {
            // Each key uses the list index. With three photos the keys are _fire_0, _fire_1 and
            // _fire_2, and a file that no longer exists leaves a gap in the numbering.
            try {
                String path = mPhotoPaths.get(i);
                File file = new File(path);
                if (file.exists()) {
                    params.put("_fire_" + i, file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //添加签名
        if (!TextUtils.isEmpty(mSignPath)) {
            // saveSignFile can return a name even when the write failed, so the exists check
            // decides whether a signature is sent.
            try {
                File file = new File(mSignPath);
                if (file.exists()) {
                    params.put("handsign", file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The dialog is shown here and dismissed in both onSuccess and onFailure.
        if (dialog != null)
            dialog.show();

        // A new client is made for each submission, and OkHttpHelper applies the system proxy to
        // it.
        AsyncHttpClient client = new AsyncHttpClient();
        OkHttpHelper.setSystemProxy(client);
        // The same millisecond timestamp feeds AESUtil as the token input and is also sent in the
        // timestamp header, so the two values always match.
        String dateStr = System.currentTimeMillis() + "";
        String token = AESUtil.encrypt(MyApp.mUser.password, dateStr);
        client.addHeader("ZZB-ACCESS-USER-TYPE", "customer");
        client.addHeader("ZZB-ACCESS-USER", MyApp.mUser.phone);
        client.addHeader("ZZB-ACCESS-TOKEN", token);
        client.addHeader("ZZB-ACCESS-OS", "Android");
        client.addHeader("ZZB-ACCESS-DEVICEID", MyApp.DEVICE_ID);
        client.addHeader("ZZB-ACCESS-TIMESTAMP", dateStr);

        // When RequestParams holds files, the loopj client sends them as a multipart upload.
        client.post("http://app.service.example:8080/service-api/api/customer/repair/evaluate/add", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                if (dialog != null)
                    dialog.dismiss();

                // If decoding fails, json stays empty and the response is handled like an empty
                // reply.
                String json = "";
                try {
                    json = new String(responseBody, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(json)) { //返回为空
                    toast("提交失败");
                    return;
                }

                BaseResult result = new Gson().fromJson(json, BaseResult.class);
                // Only the code "00000" leads to the success branch. Any other code shows the
                // server's msg when it has one, and otherwise a generic failure toast.
                if (TextUtils.isEmpty(result.code) || !"00000".equals(result.code)) { // 不成功
                    String msg = "提交失败";
                    if (result != null && !TextUtils.isEmpty(result.msg)) {
                        msg = result.msg;
                    }
                    toast(msg);
                } else { //成功
                    toast("评价成功！");
                    // On success the screen closes, and the entered data is not kept.
                    finishWithOutAnim();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (dialog != null)
                    dialog.dismiss();
                toast("提交失败");
            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only when they are RESULT_OK and carry data. A cancelled camera or
        // gallery screen leaves the photos unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // 5000 is the camera request, and the screen returns the file path in the "path"
                // extra.
                case 5000: //照片
                    String path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) {
                        addImage(path);
                    }
                    break;
                // 6000 is the gallery pick, which returns a Uri that getRealFilePath turns into a
                // file path.
                case 6000: //相册
                    String path2 = getRealFilePath(data.getData());
                    if (!TextUtils.isEmpty(path2)) {
                        addImage(path2);
                    }
                    break;
            }

        }
    }

    //保存签名图片
    private String saveSignFile(Bitmap bitmap) {
        // Writes the bitmap as a JPEG at quality 100 under DiskManager.PATH_SIGN. Any exception is
        // only printed, and the file name is still returned.
        String fileName = null;
        ByteArrayOutputStream baos = null;
        try {
            // The name is the current time in milliseconds plus ".jpg", so two signatures saved in
            // the same millisecond would overwrite each other.
            fileName = DiskManager.PATH_SIGN + System.currentTimeMillis() + ".jpg";
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] buffer = baos.toByteArray();

            if (buffer != null) {
                FileOutputStream fos = new FileOutputStream(new File(fileName));
                try {
                    fos.write(buffer);
                } finally {
                    fos.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The result is null only if building the name itself threw.
        return fileName;
    }

    private static final int TAKE_PHOTO_REQUEST_CODE = 1;
    @Bind(R.id.worker_ordain_ll_content)
    FlowLayout ll_content;

    private LinearLayout.LayoutParams mParams = null;

    /**
     * Sets one shared size for every photo tile and adds the add tile. This must run before
     * addSubImage, which uses mParams and expects the add tile to be last.
     */
    private void initPhotoView() {

        // dip2px is given 85, and its result is used as both the width and the height.
        int size = dip2px(this, 85);
        mParams = new LinearLayout.LayoutParams(size, size);
        addFixView();
    }

    /**
     * Handles the two sheet items added in addFixView: index 1 is the camera and index 2 is the
     * gallery. Any other index does nothing.
     */
    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int index) {
            switch (index) {
                case 1:
                    // 拍照
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On Android 6.0 and later the runtime permission is only checked, not
                        // requested. If it is missing, the user gets a toast and nothing opens.
                        int hasPermission = PermissionChecker.checkSelfPermission(getAct(), Manifest.permission.CAMERA);
                        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                            toast("请开启相机权限");
                            return;
                        }

                    } else {
                        // Before Android 6.0 no runtime check exists, so the code probes by
                        // actually opening the camera.
                        boolean isCanUse = cameraIsCanUse();
                        if (!isCanUse) {
                            toast("请开启相机权限");
                            return;
                        }
                    }

                    // 拍照
                    Intent intent = new Intent(getAct(), RecordVedioAct.class);
                    // type 1 is passed to RecordVedioAct, and the result comes back under request
                    // code 5000.
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 5000);
                    break;
                case 2:
                    // 从相册中选择
                    Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent1, 6000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adds the tile that opens the source chooser. It shows the placeholder image, and its delete
     * icon is hidden.
     */
    public void addFixView() {
        final View itemView = View.inflate(this, R.layout.photo_item, null);
        itemView.setLayoutParams(mParams);
        ImageView img = (ImageView) itemView.findViewById(R.id.photo_iv_icon);
        ImageView delete = (ImageView) itemView.findViewById(R.id.photo_iv_delete);
        delete.setVisibility(View.GONE);
        img.setImageResource(R.drawable.tupian_08);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit is checked only when the tile is tapped. With 6 paths already stored,
                // the sheet does not open.
                if (mPhotoPaths.size() >= 6) {
                    toast("达到最大照片数限制");
                    return;
                }
                new OarageSheetDialog(getAct()).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue, mListener)
                        .addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue, mListener).show();
            }
        });
        // Added at index 0 while the layout is empty, which makes it the last child that
        // addSubImage inserts in front of.
        ll_content.addView(itemView, 0);
    }

    /**
     * Reports whether the camera can be opened and configured. Any exception during open or
     * parameter round-trip returns false.
     */
    public static boolean cameraIsCanUse() {
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;
        }

        // Release runs on both outcomes, so the probe does not keep the camera open.
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isCanUse;
    }

    // 待上传的图片路径
    private final ArrayList<String> mPhotoPaths = new ArrayList<String>();

    /**
     * Records the path for upload and shows its thumbnail. Both steps are needed, because the list
     * feeds doComment and the view shows the photo.
     */
    public void addImage(String path) {
        mPhotoPaths.add(path);
        addSubImage(path);
    }

    public void addSubImage(String path) {
        final View itemView = View.inflate(this, R.layout.photo_item, null);
        itemView.setLayoutParams(mParams);
        ImageView img = (ImageView) itemView.findViewById(R.id.photo_iv_icon);
        ImageView delete = (ImageView) itemView.findViewById(R.id.photo_iv_delete);
        ImageLoader.getInstance().displayImage("file://" + path, img);
        // The tag carries the path, so the delete handler knows which entry to remove.
        delete.setTag(path);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ArrayList.remove(Object) drops the first entry equal to the path. If the same
                // path was added twice, one copy stays in the list.
                mPhotoPaths.remove((String) view.getTag());
                ll_content.removeView((View) view.getParent());
            }
        });
        // Inserts before the last child, which is the add tile. With only the tile present, the
        // count is 1 and the index is 0, so photos stay in the order they were added.
        ll_content.addView(itemView, ll_content.getChildCount() - 1);
    }

    /**
     * Maps a gallery Uri to a file path. A null Uri gives null, a Uri with no scheme or a file
     * scheme gives its path, and a content Uri is looked up through its DATA column. Any other
     * scheme gives null.
     */
    public String getRealFilePath(final Uri uri) {
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the DATA column is requested, and the first row is read.
            Cursor cursor = getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                    null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // A missing column gives index -1, in which case data stays null.
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whenever the query returned one, including when it had no
                // rows.
                cursor.close();
            }
        }
        return data;
    }
}
