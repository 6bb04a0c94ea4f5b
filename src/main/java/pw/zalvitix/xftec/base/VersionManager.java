/*
 * Checks a server for a newer build of this app, asks the user to update, downloads a full APK or
 * a patch, and starts the system installer. checkVersion posts the running package name and
 * version code; a matching answer goes to showUpdateAlert, whose confirm button starts
 * DownloadFileAsync. The task streams the file in the background, sends percentages through
 * mHandler to the shared mColaProgress dialog, and rebuilds a full APK when a patch was fetched.
 * It then checks that the APK's signing certificates equal the installed app's before installing.
 * The download task and the manager share mCanceled and mColaProgress.
 */
package pw.zalvitix.xftec.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.dialog.ColaProgress;
import pw.zalvitix.xftec.libs.dialog.VersionDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.utils.JniUtils;

@SuppressLint("HandlerLeak")
public class VersionManager {

    /**
     * Shows the dialogs and toasts, answers the package lookups, and is finished once the
     * installer has been started.
     */
    private Activity mAct;
    /**
     * Set to true when the download, patching or signature check fails. It stops the copy loop and
     * makes updateAPK delete the file and report failure instead of installing.
     */
    private boolean mCanceled = false;
    /**
     * When true, a toast tells the user the app is current if the server offers nothing
     * applicable.
     */
    private boolean mNeedToast;
    /**
     * Created in onPreExecute, given percentage text by mHandler and dismissed in onPostExecute.
     */
    private ColaProgress mColaProgress;

    public VersionManager(Activity activity, boolean isNeedToast) {
        mAct = activity;
        mNeedToast = isNeedToast;
    }

    /**
     * Sends the package name and numeric version code as POST parameters; the callback receives
     * the parsed VersionResult.
     */
    public void checkVersion() {

        Map<String, String> params = new HashMap<>();
        params.put("packageName", MyApp.PACKAGE_NAME);
        params.put("version", MyApp.VERSION_CODE + "");

        OkHttpHelper.getInstance().post("http://updates.example:8080/app-api/api/public/app/lastVersionPatch", params, new LoadingCallback<VersionResult>(mAct, false, null) {
            @Override
            public void success(VersionResult v) {
                final VersionInfo info = v.body;
                // An update is offered when a body is present, its version name differs from the
                // running one and the package name matches ignoring case. For example, with
                // installed code 5, server code 6 gives a difference of 1 and a patch. Server code
                // 7 gives 2, and server code 5 with another name gives 0; both fetch the full APK.
                if (info != null
                        && !info.versionNumber.equals(MyApp.VERSION_NAME)
                        && info.packageName.equalsIgnoreCase(MyApp.PACKAGE_NAME)) {
                    // a patch is used only when the new version is exactly one step ahead
                    boolean isPatch = (info.versionCode - MyApp.VERSION_CODE < 2)
                            && (info.versionCode - MyApp.VERSION_CODE > 0);
                    Log.i("测试", "success: " + isPatch);
                    showUpdateAlert(info, isPatch);
                } else {
                    if (mNeedToast) {
                        Toast.makeText(mAct, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The dialog gets the negation of versionForce, so a forced update passes false.
     * setCancelable(false) is requested on it, and only the positive button starts work here.
     */
    public void showUpdateAlert(final VersionInfo info, final boolean isPatch) {
        new VersionDialog(mAct, !info.versionForce)
                .builder()
                .setCancelable(false)
                .setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The download path is built from versionFile; the version name and
                        // isPatch decide the local file name and the handling after download.
                        new DownloadFileAsync(mAct, info.versionNumber, isPatch)
                                .execute(String.format("http://updates.example:8080/app-api/api/public/download/%s", info.versionFile));
                    }
                })
                .show();
    }

    /**
     * Takes one URL string; progress goes through mHandler rather than publishProgress, and the
     * result is always null.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        /**
         * The file the download is written to, either "<versionName>.patch" or "<versionName>.apk"
         * in DiskManager.PATH_APK.
         */
        private File mApkFile = null;
        /**
         * Output of patching, set only for a patch download; it always points to NEW.apk in the
         * same directory.
         */
        private File newApk = null;
        private Context mContext;
        private boolean mIsPatch = false;

        public DownloadFileAsync(Context context, String versionName, boolean isPatch) {
            mIsPatch = isPatch;
            mContext = context;
            if (mIsPatch) {
                mApkFile = new File(DiskManager.PATH_APK, versionName + ".patch");
                newApk = createNewApk();
            } else {
                mApkFile = new File(DiskManager.PATH_APK, versionName + ".apk");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The field is replaced just below by a new dialog that starts at "0%" and whose
            // cancel listener does nothing.
            if (mColaProgress != null && !mColaProgress.isShowing()) {
                mColaProgress.show();
            }
            mColaProgress = ColaProgress.show(mAct, "0%", false, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                // connect
                urlConnection.setConnectTimeout(5000);
                // Only a 5 second connect timeout is set on this GET.
                urlConnection.connect();

                // The reported content length is the denominator of the percentage below.
                int lenghtOfFile = urlConnection.getContentLength();

                // Creates the directory if needed and replaces any leftover file, so each download
                // starts from an empty file.
                if (!mApkFile.getParentFile().exists()) {
                    mApkFile.getParentFile().mkdirs();
                }

                if (mApkFile.exists()) {
                    mApkFile.delete();
                }
                mApkFile.createNewFile();

                FileOutputStream fileOutput = new FileOutputStream(mApkFile);

                InputStream inputStream = urlConnection.getInputStream();

                long totalSize = 0;
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                // Reads up to 1024 bytes at a time and checks mCanceled before writing, so a
                // cancel drops the chunk just read. totalSize is a long, so totalSize * 100 does
                // not overflow. For example, with a length of 512000, after 256000 bytes the
                // handler receives 50.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    if (mCanceled) {
                        break;
                    }
                    totalSize += bufferLength;
                    mHandler.sendEmptyMessage(((int) (totalSize * 100 / lenghtOfFile)));
                    fileOutput.write(buffer, 0, bufferLength);
                }
                // The output is closed before patching so the patch file is complete on disk.
                fileOutput.flush();
                fileOutput.close();
                if (mIsPatch) {
                    // Combines the installed APK at sourceDir with the downloaded patch into
                    // newApk; the signature check below reads that output.
                    JniUtils.bsPatch(mAct.getApplicationInfo().sourceDir, mApkFile.getAbsolutePath(), newApk.getAbsolutePath());
                }
                File target = mIsPatch ? newApk : mApkFile;
                // A mismatch or an unreadable APK sets the failure flag, so updateAPK deletes the
                // file instead of installing it.
                if (!mCanceled && !hasSameSignature(target)) {
                    mCanceled = true;
                }
            } catch (final Exception e) {
                e.printStackTrace();
                mCanceled = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            // Failures while dismissing are ignored so the install step below still runs.
            try {
                if (mColaProgress != null && mColaProgress.isShowing()) {
                    mColaProgress.dismiss();
                }
            } catch (Exception e) {
            }

            // From Android 8.0 the app must be allowed to install packages. Without that
            // permission, a dialog opens this package's unknown-sources setting with request code
            // 110, and this method returns without installing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean b = mAct.getPackageManager().canRequestPackageInstalls();
                if (!b) {
                    new CZCountDialog(mAct)
                            .builder()
                            .setMsg("需要打开允许来自此来源，请去设置中开启此权限")
                            .setPositiveButton("去设置", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        Uri packageURI = Uri.parse("package:" + mAct.getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                        mAct.startActivityForResult(intent, 110);
                                    }
                                }
                            })
                            .setCancelable(false)
                            .show();
                    return;
                } else {
                    updateAPK();
                }
            } else {
                updateAPK();
            }
        }

        private void updateAPK() {
            if (mIsPatch) {
                if (newApk.exists() && !mCanceled) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(getFileUri(newApk), "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(newApk), "application/vnd.android.package-archive");
                    }
                    mAct.startActivity(intent);
                    mAct.finish();
                } else {
                    if (newApk.exists()) {
                        newApk.delete();
                    }
                    Toast.makeText(mContext, "更新失败，请卸载后从应用商店重新安装", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (mApkFile.exists() && !mCanceled) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(getFileUri(mApkFile), "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
                    }
                    mAct.startActivity(intent);
                    mAct.finish();
                } else {
                    if (mApkFile.exists()) {
                        mApkFile.delete();
                    }
                    Toast.makeText(mContext, "更新失败，请卸载后从应用商店重新安装", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Returns false when the archive can't be parsed, has no signatures or names another package.
     * Otherwise it compares the installed and archive signature arrays element by element, so
     * count and order must match. A missing installed package also returns false.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = mAct.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !mAct.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mAct.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Every patch is rebuilt into the same NEW.apk. The file is created empty if missing, and
     * creation errors are only logged, so the File is returned either way.
     */
    private File createNewApk() {
        File newApk = new File(DiskManager.PATH_APK, "NEW.apk");
        try {
            if (!newApk.exists()) {
                newApk.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newApk;
    }

    /**
     * Built without a Looper, so it runs on the looper of the thread that creates the
     * VersionManager, not on the download thread. msg.what carries the percentage, and the text is
     * set only while the dialog shows.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mColaProgress != null && mColaProgress.isShowing()) {
                mColaProgress.setMessage("下载中：" + msg.what + "%");
            }
        }
    };

    /**
     * FileProvider maps this authority to a declared provider and throws if the file is outside
     * that provider's configured paths.
     */
    private Uri getFileUri(File file) {
        return FileProvider.getUriForFile(mAct,
                "pw.zalvitix.xftec.fileprovider", file);
    }

}
