/*
 * Opens camera 0 and sets it up for portrait use: a JPEG picture size of 1280x720 when offered
 * (otherwise the first listed size), a 640x480 preview when supported, 90-degree rotation and auto
 * focus. It then attaches the preview to the given SurfaceHolder and starts it. initCamera must
 * run before getCamera returns a camera, and releaseCamera sets it back to null so the next
 * initCamera opens it again. The public isPreviewing flag is shared with RecordingVedioUtil, which
 * changes it when it hands the camera to the recorder and later takes it back.
 */
package pw.zalvitix.xftec.libs.vedio;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头配置
 */
public class CameraSetting {
    private Camera camera;//系统摄像头
    private int cameraType = 0;//摄像头类型

    /**
     * Set true after each initCamera. RecordingVedioUtil sets it false when it stops the preview
     * for recording and true again once the preview restarts.
     */
    public boolean isPreviewing = false;//摄像头是否工作中

    private SurfaceHolder myHolder;//将系统摄像头成像显示的holder
    /** 照片分辨率大小 **/
    private Camera.Size pictureSize = null;

    public CameraSetting(SurfaceHolder surfaceHolder) {
        this.myHolder = surfaceHolder;
    }

    /****
     *  初始化摄像头 并视频预览
     * @throws IOException
     * ****/
    @SuppressLint("NewApi")
    public void initCamera() throws IOException {
        // The preview is stopped before the parameters, including the preview size, are changed
        // again below.
        if (isPreviewing) {
            camera.stopPreview();
        }

        if (camera == null) {
            camera = Camera.open(0);
            List<Camera.Size> pictureSizes = camera.getParameters()
                    .getSupportedPictureSizes();
            // Keeps an exact 1280x720 entry, and on reaching the last index without a match takes
            // entry 0. For example, with sizes [1920x1080, 640x480], index 1 is last, so 1920x1080
            // is chosen. With an empty list the loop never runs and pictureSize stays null, which
            // the check below handles.
            for (int i = 0; i < pictureSizes.size(); i++) {
                Camera.Size size = pictureSizes.get(i);
                // 默认分辨率1280*720即可
                if (size.width == 1280 && size.height == 720) {
                    pictureSize = size;
                    break;
                } else if (i == pictureSizes.size() - 1) {
                    // 1280*720不存在，用第一个。
                    pictureSize = pictureSizes.get(0);
                    break;
                }
            }
            Camera.Parameters param;
            param = camera.getParameters();
            param.setPictureFormat(ImageFormat.JPEG); // 设置图片格式
            if (pictureSize != null) {
                param.setPictureSize(pictureSize.width, pictureSize.height); // 设置保存的图片尺寸
            }

            // The 640x480 preview size is requested only when the device reports it as supported;
            // otherwise the device default preview size is kept.
            if (isPreviewSizeSupported(param, 640, 480)) {
                param.setPreviewSize(640, 480);
            }
            // setRotation marks the orientation of captured JPEGs, while setDisplayOrientation
            // turns the on-screen preview, so both photos and preview come out portrait.
            param.setRotation(90);
            camera.setDisplayOrientation(90);
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(param);
            camera.setPreviewDisplay(myHolder);
            // A failed startPreview is only printed, and isPreviewing is still set true below.
            try {
                camera.startPreview(); // 开始预览
            } catch (Exception e) {
                System.out.println("error message: " + e.getMessage());
            }

            // A null callback runs one focus pass with no report of the result.
            camera.autoFocus(null);
            isPreviewing = true;
        } else {
            // 设置Camera参数
            Camera.Parameters param = camera.getParameters();
            param.setPictureFormat(ImageFormat.JPEG); // 设置图片格式
            if (pictureSize != null) {
                param.setPictureSize(pictureSize.width, pictureSize.height); // 设置保存的图片尺寸
            }
            if (isPreviewSizeSupported(param, 640, 480)) {
                param.setPreviewSize(640, 480);
            }
            param.setRotation(90);
            camera.setDisplayOrientation(90);
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(param);
            camera.setPreviewDisplay(myHolder);

            try {
                camera.startPreview(); // 开始预览
            } catch (Exception e) {
                System.out.println("error message: " + e.getMessage());
            }
            //自动聚焦
            camera.autoFocus(null);
            isPreviewing = true;
        }
        cameraType = 0;
    }

    /**
     * 获取该实体类的Camera对象
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * Returns true only on an exact width and height match. A null list returns false, so the
     * caller keeps the device's default preview size.
     */
    private static boolean isPreviewSizeSupported(Camera.Parameters param, int width, int height) {
        List<Camera.Size> sizes = param.getSupportedPreviewSizes();
        if (sizes == null) {
            return false;
        }
        for (Camera.Size s : sizes) {
            if (s.width == width && s.height == height) {
                return true;
            }
        }
        return false;
    }
    /**** 释放摄像头 ****/
    public void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before release. Nulling the field afterwards makes the next
            // initCamera open the camera again, and System.gc is requested even when no camera was
            // open.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            isPreviewing = false;
        }
        System.gc();
    }
}
