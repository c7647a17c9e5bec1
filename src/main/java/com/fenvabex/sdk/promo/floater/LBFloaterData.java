/*
 * Holds a single ad's record id, ad id, image URL, link and downloaded bitmap, and reports how far
 * loading has progressed through getStatus. clear() restores the empty values "" and -1, which
 * getStatus reads as missing.
 */
package com.fenvabex.sdk.promo.floater;

import android.graphics.Bitmap;

public class LBFloaterData {

    private String mRecordId = "";
    /**
     * -1 marks no ad, and getStatus accepts any value of 0 or more as valid.
     */
    private long mFloaterId = -1;

    private String mImageURL = "";
    private String mAdURL = "";

    private Bitmap mBitmap = null;

    public LBFloaterData(){}

    public String getRecordId() {
        return mRecordId;
    }

    public long getFloaterId() {
        return mFloaterId;
    }

    public void setFloaterData(String recordId, long floaterId, String imageURL, String adURL) {
        mRecordId = recordId;
        mFloaterId = floaterId;

        mImageURL = imageURL;
        mAdURL = adURL;
    }

    public String getFloaterImageURL() {
        return mImageURL;
    }

    public String getFloaterAdURL() {
        return mAdURL;
    }

    public Bitmap getFloaterBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void clear() {
        mRecordId = "";
        mFloaterId = -1;

        mImageURL = "";
        mAdURL = "";

        mBitmap = null;
    }

    /**
     * Returns 2 whenever a bitmap is present, whatever the other fields hold. Otherwise it returns
     * 1 when the record id and image URL are non-empty and the id is at least 0; the link is not
     * checked. After clear() the result is 0.
     */
    public int getStatus() {
        if (mBitmap != null) {
            // Floater image is ready to display.
            return 2;
        } else if (mRecordId.length() > 0 && mFloaterId >= 0 &&
                mImageURL != null && mImageURL.length() > 0 &&
                mBitmap == null) {
            // Floater information is ready, about to get the floater Image.
            return 1;
        }

        // Floater information is missing.
        return 0;
    }
}
