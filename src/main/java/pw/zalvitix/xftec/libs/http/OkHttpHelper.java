/*
 * Sends form, multipart and file-upload requests through one shared OkHttpClient with 10-second
 * timeouts, attaching the same six ZZB-ACCESS headers to every request. The get/post methods pick
 * a buildResuest variant and hand the Request to doRequest, which calls before() synchronously and
 * then enqueues the call. The body is parsed with fastjson, first as BaseResult to read its code,
 * then into the callback's mType; success is posted to the main looper, while fail and after run
 * on OkHttp's callback thread. The token is AESUtil.encrypt of a per-variant secret, keyed with
 * the timestamp also sent as a header.
 */
package pw.zalvitix.xftec.libs.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.utils.AESUtil;

public class OkHttpHelper {
    /**
     * Lazily created by getInstance and shared by every caller.
     */
    private static OkHttpHelper instance;
    private OkHttpClient mOkHttpClient;

    private Handler mHandler;

    private OkHttpHelper() {
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setReadTimeout(10, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(10, TimeUnit.SECONDS);
        mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);

        // Bound to the main looper, so callbackSuccess delivers results on the UI thread whichever
        // thread created the helper.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public OkHttpClient getClient() {
        return mOkHttpClient;
    }

    public static OkHttpHelper getInstance() {
        if (instance == null) {
            instance = new OkHttpHelper();
        }
        return instance;
    }


    public void get(String url, BaseCallback baseCallback) {
        Request request = buildResuest(url, null, HttpMethodType.GET);
        doRequest(request, baseCallback);
    }

    public void post(String url, Map<String, String> params, BaseCallback baseCallback) {
        Request request = buildResuest(url, params, HttpMethodType.POST);
        doRequest(request, baseCallback);
    }

    /**
     * The overload with the extra boolean builds its token from the phone parameter instead of the
     * stored password.
     */
    public void post(String url, Map<String, String> params, BaseCallback baseCallback, boolean h) {
        Request request = buildResuest(url, params, HttpMethodType.POST, h);
        doRequest(request, baseCallback);
    }

    /**
     * Sends params and files as one multipart form; each file becomes a part named file.
     */
    public void postWithImgs(String url, Map<String, String> params, ArrayList<String> filePaths, BaseCallback baseCallback) {
        Request request = buildResuest(url, params, filePaths, HttpMethodType.POST);
        doRequest(request, baseCallback);
    }

    public void postHeadImage(String url, String textPath, BaseCallback baseCallback) {
        Request request = buildResuestFile(url, textPath);
        doRequest(request, baseCallback);
    }


    /**
     * AsyncHttpClient 不读系统的代理设置：设置了 http.proxyHost 时交给它
     */
    public static void setSystemProxy(AsyncHttpClient client) {
        String host = System.getProperty("http.proxyHost");
        if (!TextUtils.isEmpty(host)) {
            // The port defaults to 80 when http.proxyPort is unset; a non-numeric value makes
            // parseInt throw.
            client.setProxy(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
        }
    }

    public void doRequest(final Request request, final BaseCallback baseCallback) {
        final BaseCallback callback = baseCallback;
        // Runs on the calling thread before the call is enqueued, so a LoadingCallback shows its
        // dialog right away.
        callback.before();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failure: after() runs before fail(), with code EE000.
                callback.after();
                callback.fail("EE000", "网络不给力！", e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // isSuccessful covers HTTP 200–299; any other status yields EE002 without reading
                // the body.
                if (response.isSuccessful()) {
                    String resultStr = response.body().string();
                    // Callbacks typed as String get the raw body with no envelope check.
                    if (callback.mType == String.class) {
                        callbackSuccess(callback, resultStr);
                    } else {
                        try {
                            // The first parse only reads the envelope's code and msg; a body whose
                            // code is 00000 is parsed again into mType, while any other code goes
                            // to fail with the server's msg.
                            BaseResult baseResult = JSONObject.parseObject(resultStr, BaseResult.class);
                            if ("00000".equals(baseResult.code)) {
                                try {
                                    Log.i("OKHTTP", "请求地址：" + request.url() + "返回数据：" + resultStr);
                                    baseResult = JSONObject.parseObject(resultStr, (Type) callback.mType);
                                    callbackSuccess(callback, baseResult);
                                } catch (Exception e) {
                                    // The target type's name is appended to the error log, then
                                    // EE003 is reported.
                                    WriteTxtFile(callback.mType + "具体类解析错误！");
                                    callback.fail("EE003", "具体类解析错误！", e);
                                }

                            } else {
                                callback.fail(baseResult.code, baseResult.msg, null);
                            }

                        } catch (Exception e) {
                            // Reached when the body can't be parsed as BaseResult, reported as
                            // EE001.
                            callback.fail("EE001", "BaseResult解析错误！", e);
                        }

                    }
                } else {
                    callback.fail("EE002", "请求失败！", null);
                }
                // after() runs here on the network thread; success itself was only queued to the
                // main looper, so it may run later.
                callback.after();

            }
        });

    }

    /**
     * Token secret is the phone parameter, or empty when it is missing or params is null
     * (params.get throws and the catch leaves phone null).
     */
    private Request buildResuest(String url, Map<String, String> params, HttpMethodType methodType, boolean h) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        String encodePhone = "";

        String timrStamp = "" + System.currentTimeMillis();
        String phone = null;
        try {
            phone = params.get("phone");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String accessToken = AESUtil.encrypt(TextUtils.isEmpty(phone) ? "" : phone, timrStamp);
        try {
            // When MyApp.mUser is null the dereference throws, the catch prints it, and the user
            // header is sent as an empty string.
            encodePhone = URLEncoder.encode(MyApp.mUser.phone, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.addHeader("ZZB-ACCESS-USER-TYPE", "customer");
        builder.addHeader("ZZB-ACCESS-USER", encodePhone);
        builder.addHeader("ZZB-ACCESS-TOKEN", accessToken);
        builder.addHeader("ZZB-ACCESS-OS", "Android");
        builder.addHeader("ZZB-ACCESS-DEVICEID", MyApp.DEVICE_ID);
        // The timestamp header carries the same string that keyed the token.
        builder.addHeader("ZZB-ACCESS-TIMESTAMP", timrStamp);

        if (methodType == HttpMethodType.GET) {
            builder.get();

        } else if (methodType == HttpMethodType.POST) {

            // Any other method type leaves the builder at its default, which OkHttp treats as GET.
            builder.post(buildFormData(params));
        }
        Request request = builder.build();
        return request;
    }

    private Request buildResuest(String url, Map<String, String> params, HttpMethodType methodType) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        String encodePhone = "";

        String timrStamp = "" + System.currentTimeMillis();
        // Secret order: the logged-in user's password, else the phone parameter, else an empty
        // string.
        String password = MyApp.mUser!=null&&!TextUtils.isEmpty(MyApp.mUser.password)?MyApp.mUser.password:null;
        try {
            if (TextUtils.isEmpty(password)) password = params.get("phone");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(password)) password = "";
        String accessToken = AESUtil.encrypt(password, timrStamp);

        try {
            encodePhone = URLEncoder.encode(MyApp.mUser.phone, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.addHeader("ZZB-ACCESS-USER-TYPE", "customer");
        builder.addHeader("ZZB-ACCESS-USER", encodePhone);
        builder.addHeader("ZZB-ACCESS-TOKEN", accessToken);
        builder.addHeader("ZZB-ACCESS-OS", "Android");
        builder.addHeader("ZZB-ACCESS-DEVICEID", MyApp.DEVICE_ID);
        builder.addHeader("ZZB-ACCESS-TIMESTAMP", timrStamp);

        if (methodType == HttpMethodType.GET) {
            builder.get();

        } else if (methodType == HttpMethodType.POST) {
            builder.post(buildFormData(params));
        }
        Request request = builder.build();
        return request;
    }

    private Request buildResuest(String url, Map<String, String> params, ArrayList<String> filePaths, HttpMethodType methodType) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        String encodePhone = "";

        String timrStamp = System.currentTimeMillis() + "";
        // Same secret order as the three-argument variant.
        String password = MyApp.mUser!=null&&!TextUtils.isEmpty(MyApp.mUser.password)?MyApp.mUser.password:null;
        try {
            if (TextUtils.isEmpty(password)) password = params.get("phone");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(password)) password = "";
        String accessToken = AESUtil.encrypt(password, timrStamp);
        try {
            encodePhone = URLEncoder.encode(MyApp.mUser.phone, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.addHeader("ZZB-ACCESS-USER-TYPE", "customer");
        builder.addHeader("ZZB-ACCESS-USER", encodePhone);
        builder.addHeader("ZZB-ACCESS-TOKEN", accessToken);
        builder.addHeader("ZZB-ACCESS-OS", "Android");
        builder.addHeader("ZZB-ACCESS-DEVICEID", MyApp.DEVICE_ID);
        builder.addHeader("ZZB-ACCESS-TIMESTAMP", timrStamp);

        if (methodType == HttpMethodType.GET) {
            builder.get();
        } else if (methodType == HttpMethodType.POST) {
            // Uses the multipart builder so files can travel with the form fields.
            builder.post(buildFormData(params, filePaths));
        }
        Request request = builder.build();
        return request;
    }


    private Request buildResuestFile(String url, String filepath) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        String encodePhone = "";
        String timrStamp = System.currentTimeMillis() + "";
        String password = MyApp.mUser!=null&&!TextUtils.isEmpty(MyApp.mUser.password)?MyApp.mUser.password:null;
        // No phone fallback here: without a stored password the token is built from an empty
        // string.
        if (TextUtils.isEmpty(password)) password = "";
        String accessToken = AESUtil.encrypt(password, timrStamp);

        try {
            encodePhone = URLEncoder.encode(MyApp.mUser.phone, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.addHeader("ZZB-ACCESS-USER-TYPE", "customer");
        builder.addHeader("ZZB-ACCESS-USER", encodePhone);
        builder.addHeader("ZZB-ACCESS-TOKEN", accessToken);
        builder.addHeader("ZZB-ACCESS-OS", "Android");
        builder.addHeader("ZZB-ACCESS-DEVICEID", MyApp.DEVICE_ID);
        builder.addHeader("ZZB-ACCESS-TIMESTAMP", timrStamp);
        builder.post(buildFormImage(filepath));
        Request request = builder.build();
        return request;
    }


    private RequestBody buildFormImage(String path) {
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), new File(path));
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        // The part's filename is the text after the last slash: /sdcard/a/b.jpg gives b.jpg, and a
        // path with no slash is used whole because lastIndexOf returns -1.
        builder.addFormDataPart("file", path.substring(path.lastIndexOf("/") + 1, path.length()), fileBody);
        return builder.build();
    }


    private RequestBody buildFormData(Map<String, String> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // A null or empty map produces a form body with no fields.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    private RequestBody buildFormData(Map<String, String> params, ArrayList<String> filePaths) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        if (filePaths != null && filePaths.size() > 0) {
            for (int i = 0; i < filePaths.size(); i++) {
                String filePath = filePaths.get(i);
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), new File(filePath));
                // Every file reuses the part name file, told apart only by filename.
                builder.addFormDataPart("file", filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length()), fileBody);
            }
        }
        return builder.build();
    }

    private void callbackSuccess(final BaseCallback callback, final Object obj) {
        // Posted to the main-looper handler so success() runs on the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.success(obj);
            }
        });
    }

    enum HttpMethodType {
        GET,
        POST
    }

    /**
     * Appends the text plus three newlines to /sdcard/error.log, creating the file if absent; any
     * failure is only logged under TestFile.
     */
    public void WriteTxtFile(String strcontent) {
        strcontent += "\n\n\n";
        try {
            //打开文件
            File file = new File("/sdcard/error.log");
            //如果文件不存在，就创建一个新文件
            if (!file.exists()) {
                file.createNewFile();
            }
            //在文件内容末尾追加文本
            RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
            // Seeking to the current length makes the write append instead of overwrite.
            accessFile.seek(file.length());
            accessFile.write(strcontent.getBytes());
            accessFile.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File.");
        }
    }

}
