/*
 * Screen that shows the camera preview and, depending on the "type" intent extra, takes a photo
 * (1) or records a video (2), returning the saved file path as the "path" extra with RESULT_OK.
 * onCreate builds the views, listeners and a CameraSetting, but the camera is opened only in
 * surfaceCreated, so camera and recordingVedioUtil stay null until the surface exists. An
 * accelerometer listener keeps tempAngle current, and startRecord copies it into mAngle, which
 * goes to the recorder. A user stop runs two seconds late through stopRecordHandler, while a stop
 * at the time limit arrives through recordFinish. During recording a Timer counts elapsed seconds
 * and timeHandler shows a countdown from 10 in tv_time.
 */
package pw.zalvitix.xftec.libs.vedio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.DiskManager;

/**
 * The Handlers below are anonymous inner classes that hold a reference to the activity.
 */
@SuppressLint("HandlerLeak")
public class RecordVedioAct extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback,RecordFinish {
    private SurfaceView camera_surface;
    private Button btn_start_recording;
    /** 1: 拍照  2：摄像 **/
    private int type =1 ;
    /**
     * Taken from cameraSetting in surfaceCreated and null until then, which is why the click
     * handlers check it first.
     */
    private Camera camera;//系统摄像头
    private SurfaceHolder myHolder;//将系统摄像头成像显示的holder
    private CameraSetting cameraSetting;
    private RecordingVedioUtil recordingVedioUtil;
    private Timer timer;
    /**
     * Incremented on the Timer thread and read on the main thread by handler.
     */
    private int start_time = 0;//记录录像时间点
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // Splits the seconds into minutes and seconds, padding each to two digits: 75 gives 1
            // and 15, so "01:15"; 605 gives "10:05"; 6000 gives "100:00".
            int minutes = start_time / 60;
            int seconds = start_time % 60;
            String mTimeLabel;
            String zero = "0";
            if (minutes < 10) {
                mTimeLabel = zero + minutes;
                if (seconds < 10) {
                    mTimeLabel += ":" + zero + seconds;
                } else {
                    mTimeLabel += ":" + seconds;
                }
            } else {
                mTimeLabel = String.valueOf(minutes);
                if (seconds < 10) {
                    mTimeLabel += ":" + zero + seconds;
                } else {
                    mTimeLabel += ":" + seconds;
                }
            }
        }
    };
    //倒计时剩余秒数
    int count = 10;
    //录像倒计时
    public Handler timeHandler = new Handler() {
        // Each message lowers count and schedules the next one a second later while count is 0 or
        // more. tv_time shows 9 one second after the start and 0 after ten seconds, and the
        // following message, with count at -1, hides it.
        public void handleMessage(Message msg) {
            // ======每秒执行的程序=======
            count--;
            // 如果时间没到，就应该在这里触发Handler，发送延时消息
            if (count >= 0) {
                // 更新UI
                tv_time.setText("" + count);
                timeHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                tv_time.setVisibility(View.GONE);
            }

        };
    };
    //退出录像Hander
    public Handler stopRecordHandler = new Handler() {
        // Runs the stop that stopRecord queues two seconds ahead. onDestroy removes any such
        // message still pending.
        public void handleMessage(Message msg) {
            doStopRecord();
        };
    };
    public TextView  tv_time;
    private MediaPlayer player;
    private ImageView record_act_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadViewLayout();
        findViewById();
        setListener();
        processLogic();
        // Read after setListener has run, but the click handler reads the field at click time, so
        // it still sees the value from the intent.
        type = getIntent().getIntExtra("type",1);
        if(type == 1){
            btn_start_recording.setBackgroundResource(R.drawable.recording_act_photo_start);
            Log.e("RECORD","拍照模式");
        }else{
            btn_start_recording.setBackgroundResource(R.drawable.recording_act_vedio_start);
            Log.e("RECORD","摄像模式");
        }
    }



    protected void loadViewLayout() {
        setContentView(R.layout.record_vedio_act);
    }
    protected void findViewById() {
        camera_surface = (SurfaceView) findViewById(R.id.camera_preview);
        btn_start_recording = (Button) findViewById(R.id.btn_start_recording);
        record_act_back = (ImageView) findViewById(R.id.record_act_back);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setText(""+count);
        //初始化重力感应
        mManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }
    /**
     * The finish callback is set before recording starts so that a stop at the time limit reaches
     * recordFinish. The direction is fixed from tempAngle at this moment, and the Timer's zero
     * delay makes start_time 1 at once.
     */
    private void startRecord(){
        recordingVedioUtil.setRecordFinish(RecordVedioAct.this);
        mVideoPath = DiskManager.getVideoPath();
        mAngle = tempAngle;
        Log.e("录像","开始录像，本次录像方向："+mAngle);
        recordingVedioUtil.startRecording(mAngle, mVideoPath);
        btn_start_recording.setBackgroundResource(R.drawable.recording_act_vedio_stop);
        /***** 启动计时器 ****/
        start_time = 0;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                start_time++;
                handler.sendEmptyMessage(0);
            }
        }, 0, 1000);
        tv_time.setVisibility(View.VISIBLE);
        timeHandler.sendEmptyMessageDelayed(0, 1000);
    }
    private void stopRecord(){

        // The real stop runs 2000 ms later on the main thread. isRecording stays true until then.
        stopRecordHandler.sendEmptyMessageDelayed(0, 2000);
    }
    public String mVideoPath;
    public String mPhotoPath;
    /**
     * Resets the angle, stops the recorder (which also restarts the preview), cancels the Timer
     * and returns the video path before closing the screen.
     */
    public void doStopRecord(){
        Log.e("录像","结束录像，本次录像方向："+mAngle);
        mAngle =0 ;
        recordingVedioUtil.stopRecord();
        btn_start_recording.setBackgroundResource(R.drawable.recording_act_vedio_start);
        timer.cancel();
        //向别页面返回视频路径
        Intent intent = new Intent();
        intent.putExtra("path", mVideoPath);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void recordFinish() {
        //向别页面返回视频路径
        Intent intent = new Intent();
        intent.putExtra("path", mVideoPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    //重力感应
    private SensorManager   mManager;
    private Sensor          mSensor;
    /**
     * An axis reading must pass plus or minus this value, in m/s², to change tempAngle. Smaller x
     * or y readings leave it unchanged.
     */
    float tMax = 1;//重力感应的最大值
    private int mAngle = 0;//本次录像角度
    /**
     * Codes set by the sensor listener: 0 for +x or z dominant, 1 for +y, 2 for -x, 3 for -y.
     */
    private int tempAngle = 0;//临时角度，录像开始时赋值本次录像的角度值
    protected void setListener() {
        // Unregistered in onDestroy.
        mManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
        btn_start_recording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 1:
                        if(camera!=null){
                            try {
                                // Only the JPEG callback is given, so the image arrives in
                                // onPictureTaken. If takePicture throws, the shutter sound is
                                // skipped.
                                camera.takePicture(null, null, null,RecordVedioAct.this);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                break;
                            }
                            // The shutter sound player is created on the first photo and reused
                            // afterwards.
                            if (player == null) {
                                player = MediaPlayer.create(RecordVedioAct.this, R.raw.photo_shoot);
                            }
                            try {
                                player.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2:
                        // The button does nothing until surfaceCreated has built the recorder
                        // helper.
                        if(recordingVedioUtil==null){
                            return;
                        }
                        if (recordingVedioUtil.isRecording) {
                            stopRecord();
                        } else {
                            startRecord();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        camera_surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否已经拿到camera对象
                if (camera != null) {
                    // Each tap on the preview starts one focus pass, and the result is only
                    // printed.
                    camera.autoFocus(new Camera.AutoFocusCallback() {

                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                System.out.println("聚焦成功 !");
                            } else {
                                System.out.println("聚焦失败 !");
                            }
                        }
                    });
                }
            }
        });
        record_act_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon closes the screen only when no recording is in progress.
                if(recordingVedioUtil==null||(recordingVedioUtil!=null&&!recordingVedioUtil.isRecording)){
                    finish();
                }
            }
        });
    }
    protected void processLogic() {
        // The camera is opened in surfaceCreated, once this callback reports that the surface
        // exists.
        myHolder = camera_surface.getHolder();
        myHolder.addCallback(this);
        cameraSetting = new CameraSetting(myHolder);
    }


    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        try {
            // initCamera must come first, since getCamera and the RecordingVedioUtil constructor
            // both need the opened camera. If it throws IOException, the camera is released and
            // both camera and recordingVedioUtil stay null.
            cameraSetting.initCamera();
            camera = cameraSetting.getCamera();
            recordingVedioUtil = new RecordingVedioUtil(RecordVedioAct.this, myHolder, cameraSetting);
        } catch (IOException e) {
            cameraSetting.releaseCamera();
            e.printStackTrace();

        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // Only the preview is stopped here. The camera itself is released in onDestroy.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }
    /** 监听手机重力感应 **/
    SensorEventListener mListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // 传感器信息改变时执行该方法
            float[] values = event.values;
            float x = values[0]; // x轴方向的重力加速度，向右为正
            float y = values[1]; // y轴方向的重力加速度，向前为正
            float z = values[2]; // z轴方向的重力加速度，向上为正

            // The axis with the largest absolute reading decides the code. For x=9.5, y=1.2, z=2
            // the x axis wins and x > 1 gives 0; x=-9.5 gives 2; y=-9.8 gives 3. A tie between
            // axes falls through to the final else and gives 0.
            float ax = Math.abs(x);
            float ay = Math.abs(y);
            float az = Math.abs(z);
            /** x轴或y轴垂直放置赋值 **/
            if (ax > ay && ax > az) {
                if (x > tMax) {
                    tempAngle = 0;
                } else if (x < -tMax) {
                    tempAngle = 2;
                }
            } else if (ay > ax && ay > az) {
                if (y > tMax) {
                    tempAngle = 1;
                } else if (y < -tMax) {
                    tempAngle = 3;
                }
            } else if (az > ax && az > ay) {
                // When the z axis dominates the code is 0 whichever way the device faces.
                if (z > 0) {
                    tempAngle = 0;
                } else {
                    tempAngle = 0;
                }
            }else{
                tempAngle = 0;
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // 当传感器精度改变时回调该方法，Do nothing.
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops any recording at once.
        if(recordingVedioUtil!=null&&recordingVedioUtil.isRecording)
            doStopRecord();
        // The screen finishes on every pause, so it never remains in the background.
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, so onPause and onDestroy follow. The stop
        // message queued here is removed in onDestroy, which stops a recording that is still
        // running at once.
        super.onBackPressed();
        if(recordingVedioUtil!=null&&recordingVedioUtil.isRecording)
            stopRecord();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delayed stop is removed so it cannot run after destruction, and any recording still
        // running is stopped directly in its place.
        stopRecordHandler.removeMessages(0);
        if(recordingVedioUtil!=null&&recordingVedioUtil.isRecording)
            doStopRecord();
        mManager.unregisterListener(mListener);
        cameraSetting.releaseCamera();
    }
    @Override
    public void onPictureTaken(byte[] arg0, Camera arg1) {
        try {
            if (arg0 != null) {
                if (arg0.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(arg0, 0, arg0.length);
                    int h = bitmap.getHeight();
                    int w = bitmap.getWidth();
                    Log.e("DATA","前：高："+h+" 宽："+w);
                    if(h<w){
                        Matrix m = new Matrix();
                        m.reset();//旋转图片
                        m.setRotate(90);
                        Bitmap bm2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                        Log.e("DATA","后：高："+bm2.getHeight()+" 宽："+bm2.getWidth());
                        arg0 = Bitmap2Bytes(bm2);
                    }
                }
            }
            mPhotoPath = DiskManager.getImagePath();
            FileOutputStream fos = new FileOutputStream(mPhotoPath);
            fos.write(arg0);
            fos.flush();
            fos.close();
            Log.e("RECORD","图像已保存");
            //向别页面返回照片路径
            Intent intent = new Intent();
            intent.putExtra("path", mPhotoPath);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty array. A null array throws NullPointerException.
     */
    public Bitmap Bytes2Bitmap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }
    //Bitmap转成byte数组
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
