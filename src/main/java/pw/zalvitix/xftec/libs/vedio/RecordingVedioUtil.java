/*
 * Drives a MediaRecorder on the camera that CameraSetting opened. startRecording stops the
 * preview, unlocks the camera, sets up an MPEG-4 recorder with H.264 video and AAC audio writing
 * to the given path, and starts it. stopRecord, or the max-duration listener, stops and releases
 * the recorder and restarts the preview. Both paths keep CameraSetting's shared isPreviewing flag
 * in step, and the public isRecording flag tells the caller whether a recording is running. The
 * constructor needs initCamera to have run already, because it reads the camera's parameters
 * straight away.
 */
package pw.zalvitix.xftec.libs.vedio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/***
 * 摄像工具类
 *
 */
public class RecordingVedioUtil {

    private MediaRecorder recorder;//录像对象
    public boolean isRecording = false;//记录是否正在录制视频
    /**
     * true 支持自定义分辨率录像
     **/
    public boolean HasVedioParam = true;

    /**
     * 录制结束回调
     */
    public RecordFinish mRecordFinish;
    /**
     * 系统摄像头实体
     **/
    private Camera camera;
    /**
     * 将摄像画面显示的holder
     **/
    private SurfaceHolder myHolder;
    /**
     * 当前的activity对象
     **/
    private Context context;
    /**
     * 摄像头设置类
     **/
    private CameraSetting cameraSetting;

    /***
     * 构造器
     */
    public RecordingVedioUtil(Context mContext, SurfaceHolder mHolder, CameraSetting mCameraSetting) {
        context = mContext;
        myHolder = mHolder;
        cameraSetting = mCameraSetting;
        camera = mCameraSetting.getCamera();

        // A null list of supported video sizes selects the smaller 320x240 settings.
        if (camera.getParameters().getSupportedVideoSizes() != null) {
            HasVedioParam = true;
        } else {
            HasVedioParam = false;
        }
    }


    /****
     * 视频录制初始参数配置
     *
     * @param type
     * @param saveFilePath
     */
    @SuppressLint("NewApi")
    private void initRecorder(int type, String saveFilePath) {
        // The preview is stopped and the camera unlocked before setCamera hands it to
        // MediaRecorder. The unlock happens only when isPreviewing is true.
        if (cameraSetting.isPreviewing) {
            if (camera != null) {
                camera.stopPreview();
                camera.unlock();
            }
            cameraSetting.isPreviewing = false;
        }

        recorder = new MediaRecorder(); //創建MediaRecorder的實例
        recorder.setCamera(camera);

        // A failure to create the file is only printed. Any error it leads to surfaces in prepare
        // or start, where startRecording catches it.
        File file = new File(saveFilePath);
        try {
            if (!file.exists()) {
                // 创建文件
                file.createNewFile();
            }
        } catch (IOException e1) {
            System.out.println("create video file faild !");
            e1.printStackTrace();
        }
        recorder.setOutputFile(saveFilePath);
        // 这两项需要放在setOutputFormat之前
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // 设置输出格式
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The higher bitrate goes with the 640x480 size and the lower one with 320x240.
        if (HasVedioParam) {
            recorder.setVideoEncodingBitRate(796917);
        } else {
            recorder.setVideoEncodingBitRate(104857);
        }

        recorder.setAudioEncodingBitRate(1411200);
        recorder.setOrientationHint(90);//通过修改播放方向而不是影片本身。这是有效的，只有当录制视频。

        if (HasVedioParam) {
            recorder.setVideoSize(640, 480);// 设置视频录制的分辨率。必须放在设置编码和格式的后面，否则报错
        } else {
            recorder.setVideoSize(320, 240);// 设置视频录制的分辨率。必须放在设置编码和格式的后面，否则报错
        }
        // After 10000 ms the recorder stops itself and onInfo receives
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED.
        recorder.setMaxDuration(10000);//设置最长录像时间
        recorder.setPreviewDisplay(myHolder.getSurface());//设置预览view

        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    Toast.makeText(context, "达到最大时间,录制结束!", Toast.LENGTH_LONG).show();
                    // The null check covers the case where stopRecord has already released the
                    // recorder.
                    if (recorder != null) {
                        // 停止录像
                        recorder.stop();
                        recorder.release();
                        recorder = null;
                        /*** Camera恢复视频预览 ****/
                        try {
                            camera.startPreview(); // 开始预览
                        } catch (Exception e) {
                            System.out.println("error message: " + e.getMessage());
                        }
                        cameraSetting.isPreviewing = true;

                        if (mRecordFinish != null) {
                            mRecordFinish.recordFinish();
                        }
                    }
                }
                System.out.println("--------------------------");
            }
        });
    }

    /**
     * Must be set before startRecording for a stop at the time limit to reach the caller.
     */
    public void setRecordFinish(RecordFinish recordFinish) {
        mRecordFinish = recordFinish;
    }


    /****
     * 初始化视频录制
     *
     * @param type         录像方向
     * @param saveFilePath 视频保存路径
     */
    public void startRecording(int type, String saveFilePath) {
        // On any failure in setup, prepare or start, the recorder is released, isRecording stays
        // false and the preview restarts, so the next call can try again.
        try {
            //配置视频录制设置
            initRecorder(type, saveFilePath);
            // prepare must succeed before start can be called.
            recorder.prepare();
            recorder.start();
            isRecording = true;
        } catch (Exception e) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            isRecording = false;
            try {
                camera.startPreview(); // 开始预览
            } catch (Exception e1) {
                System.out.println("error message: " + e1.getMessage());
            }
            cameraSetting.isPreviewing = true;
            e.printStackTrace();
        }
    }

    /***
     * 停止录制视频
     */
    public void stopRecord() {
        /**** 停止摄像，重新启动摄像头显示成像 *****/
        if (recorder != null) {
            // 停止录像
            try {
                // MediaRecorder.stop throws RuntimeException when no valid data has been recorded
                // yet. The error is printed and the recorder is still released below.
                recorder.stop();
            } catch (RuntimeException e) {
                System.out.println("error message: " + e.getMessage());
            }
            recorder.release();
            recorder = null;
        }
        // Cleared even when the recorder is already null, for example after the time limit
        // released it.
        isRecording = false;
        /*** Camera恢复视频预览 ****/
        try {
            camera.startPreview(); // 开始预览
        } catch (Exception e) {
            System.out.println("error message: " + e.getMessage());
        }
        // Set true even when startPreview failed above.
        cameraSetting.isPreviewing = true;
    }
}
