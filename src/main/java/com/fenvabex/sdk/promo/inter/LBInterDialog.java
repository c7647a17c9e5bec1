/*
 * Shows one full-screen interstitial dialog holding a bitmap, a download button and a close
 * button, and reports show, click and close events for a campaign id. The static show method
 * dismisses any dialog still open, creates a new one and fires onInterstitialShow. onCreate sizes
 * the window to the screen and scales the image to fit the orientation. The image and the download
 * button accept taps only after a one-second delay, while the close button works at once. Every
 * dismissal runs through dismiss, which fires onInterstitialClose and clears the static reference.
 */
package com.fenvabex.sdk.promo.inter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvabex.lbpromosdk.R;
import com.fenvabex.utils.ScreenUtils;

public class LBInterDialog extends Dialog {

    public interface Callback {
        void onInterstitialShow(int campaignId);
        void onInterstitialClick(int campaignId);
        void onInterstitialClose(int campaignId);
    }

    /**
     * Milliseconds before the image and the download button accept taps.
     */
    private static final long DELAY_CLICK_TIME = 1000;

    /**
     * The image's share of screen width in portrait and of screen height in landscape; the 0.85
     * and 0.9 caps in onCreate bound the other side.
     */
    private static final float IMAGE_PORTRAIT_WIDHT_PERCENTAGE    = 0.80f;
    private static final float IMAGE_LANDSCAPE_HEIGHT_PERCENTAGE  = 0.75f;

    /**
     * The dialog currently shown, kept so that show can replace it and close can reach it without
     * a reference.
     */
    private static LBInterDialog sDialog = null;

    public static void show(Activity activity, Bitmap bitmap, int campaignId, Callback callback) {
        // When the activity is finishing, nothing is shown and no callback runs.
        if (!activity.isFinishing()) {
            // Closing a previous dialog calls its dismiss, so the old campaign receives
            // onInterstitialClose before the new one's onInterstitialShow.
            close();

            sDialog = new LBInterDialog(activity, bitmap, campaignId, callback);
            sDialog.show();

            callback.onInterstitialShow(campaignId);
        }
    }

    /**
     * Does nothing when no dialog is open.
     */
    public static void close() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    private Activity mActivity;
    private Bitmap   mBitmap;
    private int      mCampaignId;
    private Callback mCallback;

    public LBInterDialog(Activity activity, Bitmap bitmap, int campaignId, Callback callback) {
        super(activity, R.style.lbpromo_dialog_style);

        mActivity = activity;
        mBitmap = bitmap;
        mCampaignId = campaignId;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lbpromo_interstitial_layout);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // The window takes the full screen size measured for the activity, and the same size
        // drives the image scaling below.
        Point screenSize = ScreenUtils.getScreenMetrics(mActivity);
        layoutParams.width = screenSize.x;
        layoutParams.height = screenSize.y;

        window.setAttributes(layoutParams);

        ImageView imgView = (ImageView) findViewById(R.id.lbpromo_image);
        imgView.setImageBitmap(mBitmap);

        int imgWidth, imgHeight;

        // Portrait (width below height): the width starts at 80% of the screen and the height
        // follows the bitmap's aspect ratio, capped at 85% of screen height with the width shrunk
        // by the same factor. For example, a 1080x1920 screen and a 500x1000 bitmap give width 864
        // and height 1728; that exceeds 1632, so the size becomes 816x1632. A square screen takes
        // the landscape branch.
        if (screenSize.x < screenSize.y) {
            imgWidth = (int)(screenSize.x * IMAGE_PORTRAIT_WIDHT_PERCENTAGE);
            imgHeight = (int)(imgWidth * ((float)mBitmap.getHeight() / (float)mBitmap.getWidth()));

            if (imgHeight > screenSize.y * 0.85f) {
                imgWidth = (int)(imgWidth * ((screenSize.y * 0.85f) /imgHeight));
                imgHeight = (int)(screenSize.y * 0.85f);
            }
        } else {
            // Landscape: the height starts at 75% of the screen and the width follows the aspect
            // ratio, capped at 90% of screen width. For example, a 1920x1080 screen and a 1000x600
            // bitmap give height 810 and width 1350, which is under the 1728 cap, so the size is
            // unchanged.
            imgHeight = (int)(screenSize.y * IMAGE_LANDSCAPE_HEIGHT_PERCENTAGE);
            imgWidth = (int)(imgHeight * ((float)mBitmap.getWidth() / (float)mBitmap.getHeight()));

            if (imgWidth > screenSize.x * 0.9f) {
                imgHeight = (int)(imgHeight * ((screenSize.x * 0.9f) /imgWidth));
                imgWidth = (int)(screenSize.x * 0.9f);
            }
        }

        ViewGroup.LayoutParams imgLayoutParams = imgView.getLayoutParams();

        imgLayoutParams.width = imgWidth;
        imgLayoutParams.height = imgHeight;

        imgView.setLayoutParams(imgLayoutParams);

        // resize bottom layout to the image width
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.lbpromo_bottom_layout);
        ViewGroup.LayoutParams botLayoutParams = bottomLayout.getLayoutParams();

        // Only the width is set, so the bottom row spans exactly the scaled image width.
        botLayoutParams.width = imgWidth;
        bottomLayout.setLayoutParams(botLayoutParams);

        // Listeners are attached after DELAY_CLICK_TIME, so taps on the image during the first
        // second do nothing.
        imgView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView imgView = (ImageView) findViewById(R.id.lbpromo_image);
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is reported before dismiss, so the callback sees a click and
                        // then a close.
                        mCallback.onInterstitialClick(mCampaignId);
                        dismiss();
                    }
                });

                // Consumes every touch event, dims the view on press and fires the click itself on
                // ACTION_UP, wherever the finger is lifted.
                imgView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageView)v).setAlpha(150);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageView)v).setAlpha(255);
                            v.performClick();
                        }

                        return true;
                    }
                });
            }
        }, DELAY_CLICK_TIME);


        ImageButton downloadBtn = (ImageButton) findViewById(R.id.lbpromo_download_button);
        // Uses the same one-second delay and handlers as the image, so a tap here also reports a
        // click and closes the dialog.
        downloadBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageButton downloadBtn = (ImageButton) findViewById(R.id.lbpromo_download_button);
                downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onInterstitialClick(mCampaignId);
                    dismiss();
                }
                });

                downloadBtn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageButton)v).setAlpha(150);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageButton)v).setAlpha(255);
                            v.performClick();
                        }

                        return true;
                    }
                });
            }
        }, DELAY_CLICK_TIME);


        ImageButton closeBtn = (ImageButton)findViewById(R.id.lbpromo_close_button);
        // Attached immediately, so the dialog can be closed before the delayed handlers exist;
        // this path reports only onInterstitialClose.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        closeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton)v).setAlpha(150);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageButton)v).setAlpha(255);
                    v.performClick();
                }

                return true;
            }
        });
    }

    @Override
    public void dismiss() {
        // Runs for clicks, the close button, close() and replacement by show, so each of these
        // reports a close for this campaign.
        mCallback.onInterstitialClose(mCampaignId);
        super.dismiss();
        // Cleared even when this dialog was dismissed directly, so a later close() does not
        // dismiss it a second time.
        sDialog = null;
    }
}
