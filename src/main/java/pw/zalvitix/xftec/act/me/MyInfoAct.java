/*
 * Profile screen that shows the user's avatar and name and links to changing either. Changing the
 * avatar is a chain of activity results. A sheet offers camera or gallery, and the chosen image
 * goes to the system crop activity, which writes a 150x150 PNG to DiskManager.PATH_HEAD. That file
 * is then shown, rewritten and uploaded. A camera shot is first written to DiskManager.PATH_HEAD1
 * through a FileProvider URI, and on Android 6.0 and later, missing camera and storage permissions
 * are requested before the camera opens.
 */
package pw.zalvitix.xftec.act.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.DiskManager;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.libs.dialog.OarageSheetDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.utils.FileProviderUtils;

public class MyInfoAct extends BaseAct implements EasyPermissions.PermissionCallbacks{

    @Bind(R.id.my_info_rl_modifyIcon)
    RelativeLayout rl_modifyIcon;
    @Bind(R.id.my_info_iv_head)
    ImageView iv_head;
    @Bind(R.id.my_info_rl_modifyName)
    RelativeLayout rl_modifyName;
    @Bind(R.id.my_info_tv_name)
    TextView tv_name;

    /**
     * These request codes tell onActivityResult which step has returned: the gallery pick, the
     * camera capture, or the crop.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESIZE_REQUEST_CODE = 2;

    public static void show(Context c){
        Intent i = new Intent(c,MyInfoAct.class);
        c.startActivity(i);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.my_info_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft,mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("个人信息");
        // This reads MyApp.mUser directly, so the screen expects a logged-in user. Config turns
        // the stored headPic into the image source, which is shown with the circular display
        // options.
        ImageLoader.getInstance().displayImage(Config.getImagePath(MyApp.mUser.headPic),iv_head,Config.OptionsCircle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name is read on every resume, so whatever MyApp.mUser.realname holds after coming
        // back from ModifyNameAct is shown.
        tv_name.setText(MyApp.mUser.realname);
    }

    @OnClick({R.id.my_info_rl_modifyIcon,R.id.my_info_rl_modifyName})
    public void clickView(View v){
        switch (v.getId()){
            case R.id.my_info_rl_modifyIcon:
                // Both sheet items share mListener, which tells them apart by the index it
                // receives.
                new OarageSheetDialog(this).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue,
                                mListener)
                        .addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue,
                                mListener).show();
                break;
            case R.id.my_info_rl_modifyName:
                ModifyNameAct.show(this);
                break;
            default: break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK ends the chain, so backing out of the camera, gallery or
        // crop changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {

            case IMAGE_REQUEST_CODE:
                resizeImage(data.getData());
                break;

            case CAMERA_REQUEST_CODE:
                // The camera wrote its photo to PATH_HEAD1 through EXTRA_OUTPUT, so the URI is
                // rebuilt from that path instead of being read from data.
                resizeImage(getImageUri(DiskManager.PATH_HEAD1));
                break;
            case RESIZE_REQUEST_CODE:
                showResizeImage();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the image to the system crop activity with a 1:1 frame and a 150x150 output size. The
     * crop activity is asked to write a PNG to PATH_HEAD rather than return bitmap data. Read and
     * write access is granted on both the source and output URIs, because the crop app reads one
     * file and writes the other.
     */
    public void resizeImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        FileProviderUtils.grantUriPermission(this,intent,uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
        intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
        intent.putExtra("aspectY", 1);// x:y=1:1
        intent.putExtra("outputX", 150);// 图片输出大小
        intent.putExtra("outputY", 150);
        FileProviderUtils.grantUriPermission(this,intent,getImageUri(DiskManager.PATH_HEAD));
        intent.putExtra("output", getImageUri(DiskManager.PATH_HEAD));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());// 返回格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", false);// true:不返回uri，false：返回uri
        startActivityForResult(intent, RESIZE_REQUEST_CODE);
    }

    private void showResizeImage() {
        // Decodes the crop result from PATH_HEAD, shows it, writes it back to the same path as a
        // PNG at quality 100, and uploads it only if the file then exists.
        Bitmap bitmap = BitmapFactory.decodeFile(DiskManager.PATH_HEAD);
        iv_head.setImageBitmap(bitmap);
        saveHeadBitmap(bitmap);
        File file = new File(DiskManager.PATH_HEAD);
        if (file.exists()) {
            uploadHeadImage();
        }
    }

    /**
     * getUriForFile throws if no FileProvider with this authority is configured, so the string has
     * to match the app's provider entry.
     */
    private Uri getImageUri(String path) {
        return FileProvider.getUriForFile(this,"pw.zalvitix.xftec.fileprovider",new File(path));
    }

    /**
     * Exceptions are caught and printed, so a failed write does not stop showResizeImage from
     * going on to its file check and upload.
     */
    public void saveHeadBitmap(Bitmap bitmap) {
        try {
        File file1 = new File(DiskManager.PATH_HEAD);
            file1.createNewFile();
            FileOutputStream fos = new FileOutputStream(file1);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void uploadHeadImage() {
        // Uploads the cropped file. On success the camera's intermediate PATH_HEAD1 file is
        // deleted and PATH_HEAD is kept.
        OkHttpHelper.getInstance().postHeadImage("http://app.service.example:8080/service-api/api/customer/modify", DiskManager.PATH_HEAD, new LoadingCallback<BaseResult>(this, true,null) {
            @Override
            public void success(BaseResult jsonObject) {
                try {
                    new File(DiskManager.PATH_HEAD1).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                toast("头像上传成功！");
            }
        });
    }

    // 拍照或从相册选取头像
    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // Index 1 opens the camera and index 2 the gallery picker; any other value does
            // nothing.
            switch (which) {
                case 1:
                    // The camera opens here only when checkMyPermission requested nothing.
                    // Otherwise it is started from the permission callbacks once the user has
                    // answered.
                    if (!checkMyPermission()){
                        //下面是调照相机
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri(DiskManager.PATH_HEAD1));
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    }
                    break;
                case 2:
                    // The gallery pick goes through no permission check, and its result URI comes
                    // back in the Intent data.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, IMAGE_REQUEST_CODE);
                    break;
            }
        }
    };

    /**
     * 权限发放
     */
    private boolean checkMyPermission() {
        // Returns true only when a permission request was shown, which tells the caller to wait.
        // On versions below Android 6.0, or when all three permissions are already held, it
        // returns false. Request code 100 ties this request to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> list = new ArrayList<>();
            //检测相机与存储读写权限
            if (!EasyPermissions.hasPermissions(this, android.Manifest.permission.CAMERA)) {
                list.add(android.Manifest.permission.CAMERA);
            }
            if (!EasyPermissions.hasPermissions(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                list.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!EasyPermissions.hasPermissions(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                list.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // Only missing permissions are requested. For example, with camera granted and storage
            // not, the request lists just the two storage permissions.
            if(list.size() != 0){
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(this,100,list.toArray(new String[]{}))
                        .setRationale("为了更好的使用，请授予操作权限")
                        .setPositiveButtonText("允许")
                        .setNegativeButtonText("拒绝").build());
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.i("权限", "onPermissionsGranted: ");
        // Starts the same capture as the sheet's camera item, writing the photo to PATH_HEAD1.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri(DiskManager.PATH_HEAD1));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        toast("权限未授予无法执行后续操作！");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if(requestCode == 100){
            // An empty results array starts granted as false. Otherwise granted stays true only if
            // every entry is PERMISSION_GRANTED, so [GRANTED, DENIED] gives false and shows the
            // toast.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if(granted){
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri(DiskManager.PATH_HEAD1));
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
            }else{
                toast("权限未授予无法执行后续操作！");
            }
        }
    }


    @Override
    protected BaseAct getAct() {
        return this;
    }
}
