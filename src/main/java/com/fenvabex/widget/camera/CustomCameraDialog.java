/*
 * Shows either a live camera preview or a supplied background image, with a movable overlay image
 * on top and, optionally, a strip of sticker frames read from the app's assets. The Done button
 * works in two stages, tracked by its tag. The first press captures a picture and sets the tag to
 * "finish". The next press flattens the whole frame layout into a JPEG in the app's files
 * directory and reports the path through CameraCallBack. setParams, setBackgroundFileName and
 * setNoTitle must be called before the dialog is first shown, because onCreate reads their fields
 * once to build the views.
 */
package com.fenvabex.widget.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvabex.widget.tool.DensityTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import wj.utils.base.R;

public class CustomCameraDialog extends Dialog {
    private CameraSufaceView mCameraSufaceView;
    private MatrixImageView mMatrixImageView;
    private ImageView mImageShowPicture;
    private ImageButton mBtSwitch;
    private Button mBtDone;
    private Button mBtCancel;
    private FrameLayout mFrameView;

    private Context mContext;
    /**
     * A background URI or file name turns off the live camera; either one set means init loads a
     * still background instead of showing the preview.
     */
    private Uri backgroundImageUri;
    private String backgroundFileName;
    private String popImageFileName;
    /**
     * These four flags are filled only by setParams. A touchable image is never also fullscreen,
     * because each fullscreen flag is forced to false when its touch flag is true.
     */
    private boolean popImageTouchAble;
    private boolean popImageFullscreen;
    private boolean bgImageTouchAble;
    private boolean bgImageFullscreen;
    //贴纸模式相关
    private Button mPhotoFrameButton;//贴纸总开关
    private ImageView mImageShowPhotoFrame;
    private HorizontalScrollView mFrameScrollView;//滚动view
    private LinearLayout mLinearFrame;//贴纸列表

    /**
     * Read only in onCreate, so changing it after the dialog is created has no effect.
     */
    private boolean mNoTitle=true;//默认不要标题

    /**
     * Set from the optional sixth field of setParams; it turns on the sticker button and the list
     * of frame thumbnails.
     */
    private boolean haveFrame;//贴画

    private CameraCallBack mCameraCallBack;

    public CustomCameraDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public CustomCameraDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected CustomCameraDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mNoTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        init();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mCameraSufaceView != null) {
            mCameraSufaceView.setVisibility(View.GONE);
        }
    }

    /**
     * params is split on "|". For example, "pop.png|1|1|0|1|1" gives pop file pop.png, pop
     * touchable (so pop fullscreen is false), background not touchable, background fullscreen, and
     * frames on. With fewer than five fields, only the first is used as the pop file name and the
     * flags keep their earlier values. Null params changes nothing, but the URI is always
     * assigned, even when it is null.
     */
    public void setParams(Uri backgroundImageUri, String params) {
        if (params != null) {
            String[] values = params.split("\\|");
            if (values.length >= 5) {
                this.popImageFileName = values[0];
                this.popImageTouchAble = "1".equals(values[1]);
                this.popImageFullscreen = !this.popImageTouchAble && "1".equals(values[2]);
                this.bgImageTouchAble = "1".equals(values[3]);
                this.bgImageFullscreen = !this.bgImageTouchAble && "1".equals(values[4]);
                if (values.length >= 6) {//贴纸开关
                    this.haveFrame = "1".equals(values[5]);
                }
            } else {
                this.popImageFileName = values[0];
            }
        }
        this.backgroundImageUri = backgroundImageUri;
    }

    /**
     * If both a file name and a URI are set, both are applied and the URI, loaded second, wins.
     * Setting the tag to "finish" makes the first Done press compose the image instead of taking a
     * picture, and the switch button is hidden because there is no camera to switch.
     */
    private void loadBackgroundExceptCamera() {
        if (mImageShowPicture != null) {
            if (backgroundFileName != null) {
                Drawable bgDrawable = Drawable.createFromPath(backgroundFileName);
                mImageShowPicture.setImageDrawable(bgDrawable);
                mBtSwitch.setVisibility(View.INVISIBLE);
                mImageShowPicture.setVisibility(View.VISIBLE);
                mBtDone.setTag("finish");
                mBtDone.setBackgroundResource(R.drawable.camera_ok_selector);
            }
            if (backgroundImageUri != null) {
                mImageShowPicture.setImageURI(backgroundImageUri);
                mBtSwitch.setVisibility(View.INVISIBLE);
                mImageShowPicture.setVisibility(View.VISIBLE);
                mBtDone.setTag("finish");
                mBtDone.setBackgroundResource(R.drawable.camera_ok_selector);
            }
        }
    }

    private void init() {
        this.setCanceledOnTouchOutside(false);
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.layout_camera_frame);
        mFrameView = (FrameLayout) findViewById(R.id.frame);
        mCameraSufaceView = (CameraSufaceView) findViewById(R.id.suface_camera);
        mMatrixImageView = (MatrixImageView) findViewById(R.id.matrixIM);
        mImageShowPicture = (ImageView) findViewById(R.id.im_showPicture);
        mBtDone = (Button) findViewById(R.id.bt_done);
        mBtCancel = (Button) findViewById(R.id.bt_cancel);
        mBtSwitch = (ImageButton) findViewById(R.id.imageBt_switch);
        mPhotoFrameButton = (Button) findViewById(R.id.bt_photo_frame);
        mFrameScrollView = (HorizontalScrollView) findViewById(R.id.camera_frame_scrollview);
        mLinearFrame = (LinearLayout) findViewById(R.id.camera_frame_layout);
        mImageShowPhotoFrame = (ImageView) findViewById(R.id.im_photo_frame);

        // The live preview appears only when no background source was given.
        if (backgroundImageUri == null && backgroundFileName == null) {
            mCameraSufaceView.setVisibility(View.VISIBLE);
        }else {
            loadBackgroundExceptCamera();
        }
        initOnClickLinstener();
        initImage();
    }

    private void initImage() {
        // The touch flags from setParams become the enabled state of the two image views.
        mImageShowPicture.setEnabled(bgImageTouchAble);
        mMatrixImageView.setEnabled(popImageTouchAble);

        if (bgImageFullscreen) {
            mImageShowPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (popImageFullscreen) {
            mMatrixImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (popImageFileName != null) {
            Bitmap bmp = BitmapFactory.decodeFile(popImageFileName);
            mMatrixImageView.setImageBitmap(bmp);
        }
        if (haveFrame) {
            mPhotoFrameButton.setVisibility(View.VISIBLE);
            mPhotoFrameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the sticker strip. When it is hidden it becomes visible at 100dp
                    // tall; when it is visible it becomes invisible with a height of 0px.
                    int heightDpi = 0;
                    if (mFrameScrollView.getVisibility() != View.VISIBLE) {
                        heightDpi = 100;
                        mFrameScrollView.setVisibility(View.VISIBLE);
                    } else {
                        mFrameScrollView.setVisibility(View.INVISIBLE);
                    }
                    mFrameScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityTool.dip2px(mContext, heightDpi)));
                }
            });
            AssetManager assets = getContext().getAssets();
            // Starts as an empty array, so if the asset listing throws, the loop below runs zero
            // times and no thumbnails are added.
            String[] frameIcons = new String[0];
            try {
                frameIcons = assets.list("frame/icons");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // One 110dp-wide LayoutParams object is shared by every thumbnail.
            ViewGroup.LayoutParams imPhotoFrameLP = new ViewGroup.LayoutParams(DensityTool.dip2px(getContext(), 110), ViewGroup.LayoutParams.WRAP_CONTENT);
            for (String frameIcon : frameIcons) {
                ImageView imPhotoFrame = new ImageView(getContext());
                try (InputStream in = assets.open("frame/icons/" + frameIcon)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    imPhotoFrame.setImageBitmap(bitmap);
                } catch (IOException e) {
                    // A thumbnail that cannot be opened is skipped entirely and never added to the
                    // list.
                    continue;
                }
                // The tag links each icon to the full frame with the same file name under
                // frame/frames, which the click handler loads.
                imPhotoFrame.setTag("frame/frames/" + frameIcon);
                imPhotoFrame.setLayoutParams(imPhotoFrameLP);
                imPhotoFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String fname = (String) v.getTag();
                        AssetManager assets = getContext().getAssets();
                        // The overlay is made visible before the load, so it stays visible even if
                        // opening the asset fails.
                        mImageShowPhotoFrame.setVisibility(View.VISIBLE);
                        try (InputStream in = assets.open(fname)) {
                            mImageShowPhotoFrame.setImageDrawable(Drawable.createFromStream(in, fname));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                mLinearFrame.addView(imPhotoFrame);
            }
        }
    }

    private void initOnClickLinstener() {
        mBtSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCameraSufaceView.switchCameraPosition();
            }
        });
        mBtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks repeated presses while work is under way. Only the camera callbacks make
                // the button clickable again; in the finish branch it stays disabled and the
                // dialog closes.
                mBtDone.setClickable(false);
                if ("finish".equals(mBtDone.getTag())) {
                    mBtDone.setTag(null);
                    // The button row is hidden before the drawing cache is built, so the buttons
                    // do not appear in the saved image.
                    findViewById(R.id.lin_bt_container).setVisibility(View.INVISIBLE);
                    //合成图片
                    mFrameView.setDrawingCacheEnabled(true);
                    mFrameView.buildDrawingCache();
                    Bitmap bitmap = mFrameView.getDrawingCache();
                    String absolutePath = mContext.getFilesDir().getAbsolutePath();
                    // The file name is fixed, so each save overwrites the previous output.
                    String filePath = absolutePath + "/screenshot2cpp.jpg";

                    File file = new File(filePath);
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(filePath);
                        // JPEG at quality 90, written into the app-private files directory.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                        bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clearing the path keeps onSuccess from firing after a write failure.
                        filePath = null;
                        if (mCameraCallBack != null) {
                            mCameraCallBack.onFailed(e);
                        }
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                if (mCameraCallBack != null) {
                                    mCameraCallBack.onFailed(e);
                                }
                            }
                        }
                    }
                    // The drawing cache is released and disabled here whether the save worked or
                    // not.
                    mFrameView.destroyDrawingCache();
                    mFrameView.setDrawingCacheEnabled(false);
                    if (mCameraCallBack != null && filePath != null) {
                        mCameraCallBack.onSuccess(filePath);
                    }
                    // The dialog closes after every compose attempt, whether it succeeded or
                    // failed.
                    dismiss();
                } else {
                    // Before the first capture, the camera takes a picture. A non-null bitmap
                    // becomes the background and switches Done into finish mode; a null bitmap or
                    // a failure only re-enables the button so the user can try again.
                    mCameraSufaceView.takePictureGetBitmap(new CameraSufaceView.PictureBitmapCallBack() {
                        @Override
                        public void onSuccess(Bitmap bm) {
                            if (bm != null) {
                                mImageShowPicture.setImageBitmap(bm);
                                mImageShowPicture.setVisibility(View.VISIBLE);
                                mBtDone.setBackgroundResource(R.drawable.camera_ok_selector);
                                mBtDone.setTag("finish");
                            }
                            mBtDone.setClickable(true);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            mBtDone.setClickable(true);
                        }
                    });
                }

            }
        });
        mBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setBackgroundFileName(String backgroundFileName) {
        this.backgroundFileName = backgroundFileName;
    }

    public void setNoTitle(boolean noTitle) {
        mNoTitle = noTitle;
    }

    public void setCameraCallBack(CameraCallBack cameraCallBack) {
        mCameraCallBack = cameraCallBack;
    }

    /**
     * onSuccess receives the saved JPEG path; onFailed receives the exception from a failed write
     * or close, and can run more than once for one save.
     */
    public interface CameraCallBack {
        void onSuccess(String path);

        void onFailed(Exception e);
    }
}
