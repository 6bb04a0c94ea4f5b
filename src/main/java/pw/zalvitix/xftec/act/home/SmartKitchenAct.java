/*
 * Hosts a web page in a WebView whose URL arrives as the "URL" extra from show(), and answers the
 * page's file inputs with a camera photo or a gallery image. When the page asks for a file, its
 * WebView callback is stored in mUploadMsg or mUploadMsgs and a sheet dialog opens. The choice
 * leads through a permission check, or straight to an activity started for a result.
 * onActivityResult then hands the Uri back, or for the camera compresses the saved photo first.
 * Main-frame load errors are flagged by MWebViewClient and swap the page for an error view once
 * loading finishes.
 */
package pw.zalvitix.xftec.act.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.DiskManager;
import pw.zalvitix.xftec.libs.dialog.OarageSheetDialog;
import pw.zalvitix.xftec.utils.web.MyWebChromeClient;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class SmartKitchenAct extends AppCompatActivity implements EasyPermissions.PermissionCallbacks{

    private WebView webView;
    /**
     * Pending callback of the single-Uri chooser path, set in openFileChooserCallBack. It is
     * answered once, with a Uri or null, and then cleared.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Pending callback of the Uri-array chooser path. Like mUploadMsg, it is answered once and
     * reset to null afterwards.
     */
    private ValueCallback<Uri[]> mUploadMsgs;
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private final static int IMAGE_REQUEST_CODE = 0;
    private final static int CAMERA_REQUEST_CODE = 1;
    private LinearLayout llWebLayout;
    private View errorLayout;
    /**
     * Set by either onReceivedError overload and read by onPageFinished, which swaps in the error
     * view and resets it.
     */
    private boolean loadError;

    /**
     * Starts the screen; the URL travels in the "URL" extra that onCreate reads back.
     */
    public static void show(Activity act, String url) {
        Intent intent = new Intent(act, SmartKitchenAct.class);
        intent.putExtra("URL", url);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_kitchen);
        setStatusColor();
        llWebLayout = (LinearLayout) findViewById(R.id.l_layout);
        String url = getIntent().getStringExtra("URL");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        // The WebView is built in code with the application context and made to fill l_layout, so
        // onDestroy detaches and destroys it by hand.
        webView = new WebView(this.getApplicationContext(), null);
        webView.setLayoutParams(params);
        llWebLayout.addView(webView);
        initWebViewSetting(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and closes the activity only when there is nothing
        // left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Loading stops and scripts are switched off before the view is removed from its parent.
        // destroy() comes last, because a WebView should be out of the view hierarchy when it is
        // destroyed.
        if (webView != null) {
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void initWebViewSetting(WebView webView) {
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setSavePassword(false);
        // JavaScript and DOM storage are on for the page; the bridge below lets page script call
        // AndroidClient.appWebExit().
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.addJavascriptInterface(new WebBridge(this), "AndroidClient");
        //禁止加载本地文件
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // MWebViewClient keeps navigation inside this view and tracks load errors. The chrome
        // client routes file-input requests to the callbacks set up in initChromeClient.
        webView.setWebViewClient(new MWebViewClient());
        MyWebChromeClient chromeClient = new MyWebChromeClient();
        initChromeClient(chromeClient);
        webView.setWebChromeClient(chromeClient);
    }

    private void initChromeClient(MyWebChromeClient chromeClient) {
        // Both chooser entry points store the page's callback and open the same sheet dialog. The
        // single-Uri one has no chooser parameters, so it passes null.
        chromeClient.setOpenFileChooserCallBack(new MyWebChromeClient.OpenFileChooserCallBack() {
            @Override
            public void openFileChooserCallBack(ValueCallback<Uri> uploadFile, String acceptType) {
                mUploadMsg = uploadFile;
                showFileChooseDialog(null);
            }

            @Override
            public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier request is answered with null first, so
                // that request is released before the new one replaces it.
                if (mUploadMsgs != null) {
                    mUploadMsgs.onReceiveValue(null);
                }
                mUploadMsgs = filePathCallback;
                showFileChooseDialog(fileChooserParams);
            }
        });
    }

    /**
     * Inflates the error layout on first use and reuses it afterwards; its left area closes the
     * activity. This only builds the view, and onPageFinished puts it on screen.
     */
    private void loadErrorView() {
        if (errorLayout == null) {
            errorLayout = View.inflate(this, R.layout.layout_web_error, null);

            RelativeLayout rl_left = (RelativeLayout) errorLayout.findViewById(R.id.web_rl_left);

            rl_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmartKitchenAct.this.finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker or camera answers any pending callback with null, so the page can ask
        // for a file again.
        if (resultCode == RESULT_CANCELED) {
            clearUploadMsg();
            return;
        }
        // Result codes other than OK and CANCELED return here without touching the pending
        // callbacks or calling super.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    case IMAGE_REQUEST_CODE: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (mUploadMsgs == null) {
                                return;
                            }
                            // parseResult turns the picker's result intent into a Uri array, or
                            // null when the intent carries no data.
                            mUploadMsgs.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                            mUploadMsgs = null;
                        } else {
                            if (mUploadMsg == null) {
                                return;
                            }
                            // The single-Uri callback gets the result intent's data.
                            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                            mUploadMsg.onReceiveValue(result);
                            mUploadMsg = null;
                        }
                    }
                    break;
                    case CAMERA_REQUEST_CODE: {
                        // The camera saved its photo to the EXTRA_OUTPUT file set in gotoCamera,
                        // so the intent is not read. The file is compressed and then handed to the
                        // page.
                        takePictureFromCamera();
                    }
                    break;
                }
            }
            break;
            default:
                return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private Uri getImageUri(String fileName) {
        // The authority string has to match the FileProvider declared in the app manifest, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(this, "pw.zalvitix.xftec.fileprovider", new File(fileName));
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so it ends only through one of its
     * two items or its cancel button. The cancel button answers the pending callbacks with null.
     */
    private void showFileChooseDialog(final WebChromeClient.FileChooserParams fileChooserParams) {
        OarageSheetDialog dialog = new OarageSheetDialog(this)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue,
                        new OarageSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // checkMyPermission returns true when it has just asked for
                                // permissions; the camera is then opened from the permission
                                // result instead of here.
                                if(!checkMyPermission()){
                                    gotoCamera();
                                }
                            }
                        })
                .addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue,
                        new OarageSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    try {
                                        // createIntent builds a picker from the page's accept
                                        // types, using the fileChooserParams passed in by
                                        // showFileChooserCallBack.
                                        Intent intent = fileChooserParams.createIntent();
                                        startActivityForResult(intent, IMAGE_REQUEST_CODE);
                                    } catch (ActivityNotFoundException e) {
                                        mUploadMsgs = null;
                                    }
                                } else {
                                    try {
                                        // Before Lollipop a plain GET_CONTENT picker limited to
                                        // images is used. If no app can handle it, the pending
                                        // callbacks are answered with null.
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        intent.setType("image/*");
                                        startActivityForResult(intent, IMAGE_REQUEST_CODE);
                                    } catch (ActivityNotFoundException e) {
                                        clearUploadMsg();
                                    }
                                }
                            }
                        });
        dialog.setCustomCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearUploadMsg();
            }
        });
        dialog.show();
    }

    private void gotoCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Every capture writes to the one fixed path in DiskManager.PATH_SMART_KITCHEN, which is
        // shared through the FileProvider so the camera app can write to it.
        Uri uri = getImageUri(DiskManager.PATH_SMART_KITCHEN);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void takePictureFromCamera() {
        //使用luban进行图片压缩
        final File file = new File(DiskManager.PATH_SMART_KITCHEN);
        // If the camera left no file, the method returns without answering the pending callbacks.
        if (!file.exists()) {
            return;
        }
        // The compressed file keeps the original name in the original folder, so it replaces the
        // captured photo in place. The 500 passed to ignoreBy is a size in kilobytes below which
        // Luban skips compression.
        Luban.with(this)
                .load(file)          //传人要压缩的图片
                .ignoreBy(500)        //忽略不压缩图片的大小
                .setTargetDir(file.getParent())       //设置压缩后文件存储位置
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        return file.getName();
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File outfile) {
                        String thumbPath = outfile.getAbsolutePath();
                        Uri uri = Uri.fromFile(outfile);
                        if (mUploadMsg != null) {
                            mUploadMsg.onReceiveValue(Uri.parse(thumbPath));
                            mUploadMsg = null;
                        }
                        if (mUploadMsgs != null) {
                            mUploadMsgs.onReceiveValue(new Uri[]{uri});
                            mUploadMsgs = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a toast is shown; the pending callbacks keep their
                        // values.
                        Toast.makeText(SmartKitchenAct.this, "图片处理失败，请重新拍照", Toast.LENGTH_SHORT).show();
                    }
                }).launch();
    }

    /**
     * Answers each pending chooser callback with null and clears it. It is used on cancel, on a
     * missing picker app and on refused permissions, so the page stops waiting for a file.
     */
    private void clearUploadMsg() {
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        }
        if (mUploadMsgs != null) {
            mUploadMsgs.onReceiveValue(null);
            mUploadMsgs = null;
        }
    }

    public void setStatusColor() {
        // From KitKat on, the status bar is made translucent and SystemBarTintManager draws
        // smart_kitchen_status_color behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.smart_kitchen_status_color);//通知栏所需颜色
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = this.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // The flag is set with OR and cleared with AND NOT, leaving the other window flags
            // untouched; setAttributes then applies the change.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private static class WebBridge {
        private Activity context;

        public WebBridge(Activity context) {
            this.context = context;
        }

        /**
         * 点击退出按钮，退出web控制
         */
        @JavascriptInterface
        public void appWebExit() {
            // Called from page script, this closes the hosting activity.
            context.finish();
        }
    }

    private class MWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation loads in this same WebView, and returning true keeps the system
            // from handing the URL to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // An error of the main frame sets the flag during a load. When the page finishes, the
            // WebView is swapped for the error layout, and the flag is reset for the next load.
            if (loadError) {
                loadErrorView();
                llWebLayout.removeAllViews();
                llWebLayout.addView(errorLayout);
                loadError = false;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // the default implementation cancels the load
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only failures of the page itself set the flag; failing sub-resources such as images
            // are ignored.
            if (request.isForMainFrame()) {
                loadError = true;
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This overload has no request to check, so any error it reports sets the flag.
            loadError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private boolean checkMyPermission() {
        // Before Android M, permissions are granted at install time, so false is returned and the
        // caller opens the camera directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mList = new ArrayList<>();
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                mList.add(Manifest.permission.CAMERA);
            }
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                mList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                mList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // Only the missing permissions are requested, under request code 100, which
            // onRequestPermissionsResult checks. Returning true tells the caller a request is in
            // flight; for example, camera granted but both storage permissions missing gives a
            // two-entry request.
            if (mList.size() != 0) {
                PermissionRequest request = new PermissionRequest.Builder(this, 100, mList.toArray(new String[0]))
                        .setRationale("为了更好的使用，请授予操作权限")
                        .setPositiveButtonText("允许")
                        .setNegativeButtonText("拒绝")
                        .build();
                EasyPermissions.requestPermissions(request);
                return true;
            }
        }
        return false;
    }

    //权限需获取成功
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Opens the camera once EasyPermissions reports the requested permissions as granted.
        gotoCamera();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a toast here; the pending callbacks are cleared in onRequestPermissionsResult.
        Toast.makeText(this, "权限未授予无法执行后续操作！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 100) {
            // Only the first result decides. CAMERA comes first when it was missing, but if CAMERA
            // was already granted the first entry is READ_EXTERNAL_STORAGE. A refusal answers the
            // pending callbacks with null.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoCamera();
            } else {
                Toast.makeText(this, "权限未授予无法执行后续操作！", Toast.LENGTH_SHORT).show();
                clearUploadMsg();
            }
        }
    }

}
