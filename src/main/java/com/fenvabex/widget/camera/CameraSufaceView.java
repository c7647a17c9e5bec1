/*
 * A SurfaceView that runs a camera preview tied to its surface. Creating the surface opens the
 * camera of the current facing, and destroying the surface or hiding the view releases it.
 * switchCameraPosition flips mFacing and reopens only if a camera is open, and
 * takePictureGetBitmap needs an open camera. getPictureRotation feeds both the preview orientation
 * and the captured image, and it reads mCameraId, which openCamera sets.
 */
package com.fenvabex.widget.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;

/**
 * 相机预览: surface 创建时打开后置摄像头, 可切换前后摄像头, 拍照得到 Bitmap
 */
public class CameraSufaceView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;
    private int mCameraId = -1;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    public CameraSufaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding releases the camera, but becoming visible again does not reopen it here; only a
        // new surfaceCreated does.
        if (visibility != View.VISIBLE) {
            releaseCamera();
        }
    }

    /**
     * 前后摄像头切换
     */
    public void switchCameraPosition() {
        int facing = mFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // With no camera of the other facing, nothing changes.
        if (findCamera(facing) < 0) {
            return;
        }
        mFacing = facing;
        // With no open camera, only mFacing changes, and it applies at the next open.
        if (mCamera != null) {
            releaseCamera();
            openCamera();
        }
    }

    /**
     * 拍照, 得到按摄像头方向旋转(前置镜像)后的 Bitmap
     */
    public void takePictureGetBitmap(final PictureBitmapCallBack callBack) {
        if (mCamera == null) {
            callBack.onFailed(new IllegalStateException("camera is not open"));
            return;
        }
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // A null or undecodable JPEG is reported through onFailed rather than
                    // onSuccess.
                    Bitmap bm = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bm == null) {
                        callBack.onFailed(new IOException("picture can not be decoded"));
                        return;
                    }
                    Matrix matrix = new Matrix();
                    // Uses the same sensor-and-display angle that openCamera derives the preview
                    // orientation from, so the image is upright for the current display rotation.
                    matrix.postRotate(getPictureRotation());
                    if (mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        // Applied after the rotation, this horizontal flip matches the mirrored
                        // front-camera preview.
                        matrix.postScale(-1, 1);
                    }
                    callBack.onSuccess(Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true));
                }
            });
        } catch (RuntimeException e) {
            // takePicture can throw a RuntimeException when capture cannot start; the exception is
            // passed to onFailed.
            callBack.onFailed(e);
        }
    }

    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first camera index with the wanted facing, or -1 if there is none.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private void openCamera() {
        releaseCamera();
        int id = findCamera(mFacing);
        if (id < 0) {
            return;
        }
        try {
            mCamera = Camera.open(id);
            // Must be set before getPictureRotation, which reads the camera info by this id.
            mCameraId = id;
            int rotation = getPictureRotation();
            // The front camera's preview is mirrored, so its rotation is inverted. For example,
            // sensor 270 with the display at 0 gives 270, and (360 - 270) % 360 = 90.
            mCamera.setDisplayOrientation(mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - rotation) % 360 : rotation);
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // A camera that opened but then failed is released so it is not left held.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 照片需顺时针旋转的角度 (摄像头安装方向与屏幕方向)
     */
    private int getPictureRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: sensor orientation 270 with the display at 90 gives (270 + 90) % 360
            // = 0.
            return (info.orientation + degrees) % 360;
        }
        // Back example: sensor 90 with the display at 0 gives 90; with the display at 270 it gives
        // (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    public interface PictureBitmapCallBack {
        void onSuccess(Bitmap bm);

        void onFailed(Exception e);
    }
}
