// Stand-in for ProgressWheel (com.todddavies.components.progressbar.ProgressWheel, not served by Maven
// Central): the members LBMoreGameDownloadButton calls. It draws a rim circle with its contours, the
// progress arc (progress in degrees, 0-360) or, while spinning, a bar turning round, and a centred text.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ProgressWheel extends View {
    private static final int BAR_LENGTH = 60;
    private static final int DELAY_MILLIS = 16;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mContourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircle = new RectF();
    private int mRimColor = 0xAADDDDDD;
    private int mRimWidth = 20;
    private int mBarWidth = 20;
    private int mSpinSpeed = 2;
    private int mProgress = 0;
    private boolean mSpinning = false;
    private String mText = "";

    public ProgressWheel(Context context) {
        super(context);
        for (Paint paint : new Paint[]{mRimPaint, mBarPaint, mContourPaint})
            paint.setStyle(Paint.Style.STROKE);
        mRimPaint.setColor(mRimColor);
        mRimPaint.setStrokeWidth(mRimWidth);
        mBarPaint.setColor(0xAA000000);
        mBarPaint.setStrokeWidth(mBarWidth);
        mContourPaint.setColor(0xAA000000);
        mContourPaint.setStrokeWidth(1);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(20);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = Math.max(mRimWidth, mBarWidth) / 2f + 1;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mCircle.set(left + inset, top + inset, left + size - inset, top + size - inset);

        float radius = mCircle.width() / 2;
        float half = mRimWidth / 2f;
        canvas.drawCircle(mCircle.centerX(), mCircle.centerY(), radius, mRimPaint);
        canvas.drawCircle(mCircle.centerX(), mCircle.centerY(), radius + half, mContourPaint);
        canvas.drawCircle(mCircle.centerX(), mCircle.centerY(), radius - half, mContourPaint);
        if (mSpinning) {
            canvas.drawArc(mCircle, mProgress - 90, BAR_LENGTH, false, mBarPaint);
            mProgress = (mProgress + mSpinSpeed) % 360;
            postInvalidateDelayed(DELAY_MILLIS);
        } else {
            canvas.drawArc(mCircle, -90, mProgress, false, mBarPaint);
        }
        float textY = mCircle.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, mCircle.centerX(), textY, mTextPaint);
    }

    public boolean isSpinning() {
        return mSpinning;
    }

    public void startSpinning() {
        mSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        mSpinning = false;
        mProgress = 0;
        invalidate();
    }

    /** Degrees of the arc, 0-360. */
    public void setProgress(int progress) {
        mSpinning = false;
        mProgress = progress;
        invalidate();
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    public int getRimColor() {
        return mRimColor;
    }

    public void setRimWidth(int width) {
        mRimWidth = width;
        mRimPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBarWidth(int width) {
        mBarWidth = width;
        mBarPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    public void setContourColor(int color) {
        mContourPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(int size) {
        mTextPaint.setTextSize(size);
        invalidate();
    }

    public void setSpinSpeed(int speed) {
        mSpinSpeed = speed;
    }
}
