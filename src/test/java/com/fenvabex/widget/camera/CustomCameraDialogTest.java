package com.fenvabex.widget.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import com.fenvabex.AppActivity;

import stubserver.StubServer;
import wj.utils.ShadowWJUtils;
import wj.utils.WJUtils;
import wj.utils.base.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWJUtils.class)
public class CustomCameraDialogTest {
    private Activity activity;
    /**
     * Static list filled by the shadow and shared by all tests, hence the clear in setUp.
     */
    private final List<String> paths = ShadowWJUtils.callbacks;

    @ClassRule
    public static final ExternalResource SERVER = StubServer.classRule();

    @Before
    public void setUp() {
        // Cameras must be registered before the activity is built.
        camera(Camera.CameraInfo.CAMERA_FACING_BACK, 90); // ids 0 (back) and 1 (front)
        camera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        // Cleared after idling, so callbacks raised while the activity starts are not counted.
        paths.clear();
    }

    /** Opens the dialog by game action 15; the callbacks to the game land in {@link #paths}. */
    private Dialog open(String params) {
        // The dialog is shown through the main looper, so idle before reading the latest dialog.
        WJUtils.cpp_actionvoid(15, params);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Preview, switch, picture, pop image, frames; done writes the file. */
    @Test
    public void takesAPictureWithPopImageAndFrame() throws Exception {
        File pop = File.createTempFile("pop", ".png");
        // 6×4 so the pop image can be recognised by its width later.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_ARGB), "png", pop);
        Dialog d = open(pop.getPath() + "|1|0|0|0|1");

        // Robolectric never creates the preview surface on its own. Without this the camera is not
        // opened.
        assertEquals(View.VISIBLE, surfaceCreated(d).getVisibility());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Switching reopens the camera with the front id.
        click(d.findViewById(R.id.imageBt_switch));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        ImageView pictureView = d.findViewById(R.id.im_showPicture);
        // The first done takes the picture. Nothing is reported to the game until the second done.
        click(d.findViewById(R.id.bt_done));
        assertEquals(View.VISIBLE, pictureView.getVisibility());
        assertNotNull(pictureView.getDrawable());

        ImageView popView = d.findViewById(R.id.matrixIM);
        assertEquals(6, ((BitmapDrawable) popView.getDrawable()).getBitmap().getWidth());

        click(d.findViewById(R.id.bt_photo_frame));
        assertEquals(View.VISIBLE, d.findViewById(R.id.camera_frame_scrollview).getVisibility());
        ViewGroup icons = d.findViewById(R.id.camera_frame_layout);
        // One icon per file in assets frame/icons. Child 1 is the second frame.
        assertEquals(activity.getAssets().list("frame/icons").length, icons.getChildCount());
        click(icons.getChildAt(1));
        ImageView frameView = d.findViewById(R.id.im_photo_frame);
        assertEquals(View.VISIBLE, frameView.getVisibility());
        assertNotNull(frameView.getDrawable());

        assertTrue(paths.isEmpty());
        click(d.findViewById(R.id.bt_done));
        File shot = new File(activity.getFilesDir(), "screenshot2cpp.jpg");
        // The game gets "63:0:" followed by the path of the JPEG written to the files dir.
        assertEquals(List.of("63:0:" + shot.getPath()), paths);
        assertTrue(shot.length() > 0);
        assertFalse(d.isShowing());
    }

    /** The window system's part: the preview's surface is created. */
    private static SurfaceView surfaceCreated(Dialog d) {
        SurfaceView preview = d.findViewById(R.id.suface_camera);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Calls every registered callback, as the window system would.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        return preview;
    }

    @Test
    public void pictureThatCannotBeWrittenIsNoSuccess() {
        Dialog d = open("");
        surfaceCreated(d);
        click(d.findViewById(R.id.bt_done));
        // A directory at the target path makes the write fail. The next done must then report
        // nothing.
        assertTrue(new File(activity.getFilesDir(), "screenshot2cpp.jpg").mkdirs());
        click(d.findViewById(R.id.bt_done));
        assertTrue(paths.isEmpty());
    }

    @Test
    public void cancelClosesWithoutCallback() {
        Dialog d = open("");
        click(d.findViewById(R.id.bt_cancel));
        assertFalse(d.isShowing());
        assertTrue(paths.isEmpty());
    }

    @Test
    public void pinchScalesPopImageOnlyWhenEnabled() {
        // Built directly with no attributes and laid out at 400×400, outside any dialog.
        MatrixImageView v = new MatrixImageView(activity, null);
        v.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        v.layout(0, 0, 400, 400);
        v.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The pointer index sits in the bits above 8. The fingers start 100 px apart and end 200
        // px apart, so the scale doubles to 2.
        v.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 100, 100, 200, 100));
        v.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 100));
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        assertEquals(2f, m[Matrix.MSCALE_X], 0.01f);
        v.setEnabled(false);
        // A disabled view does not consume touches.
        assertFalse(v.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0)));
    }

    private static void camera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // Keyed by the facing constant, so back gets id 0 and front id 1.
        ShadowCamera.addCameraInfo(facing, info);
    }

    private static MotionEvent touch(int action, float... xy) {
        // Coordinates come as x,y pairs. An odd trailing value is dropped.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void click(View v) {
        // performClick is true only when a listener ran, so an unwired button fails here. The idle
        // lets posted work run.
        assertTrue(v.performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
