package com.fenvabex.sdk.promo.shortcut;

import android.graphics.Bitmap;

/**
 * Holds one shortcut ad. The constructor and clear() set the same empty state: empty strings, id
 * -1 and no bitmap.
 */
public class LBShortcutData
{
    private String          mRecordId;

    private long            mShortcutId;
    private String          mShortcutName;

    private String          mImageURL;
    private String          mShortcutURL;
    private Bitmap          mBitmap;

    public LBShortcutData()
    {
        mRecordId = "";
        mShortcutId = -1;
        mShortcutName = "";

        mImageURL = "";
        mShortcutURL = "";

        mBitmap = null;
    }

    public String getRecordId()
    {
        return mRecordId;
    }

    public long getShortcutId()
    {
        return mShortcutId;
    }

    public String getShortcutName()
    {
        return mShortcutName;
    }

    public void setShortcutData(String recordId, long shortcutId, String name, String imageURL, String shortcutURL)
    {
        mRecordId = recordId;
        mShortcutId = shortcutId;
        mShortcutName = name;
        mImageURL = imageURL;
        mShortcutURL = shortcutURL;
    }

    public String getShortcutImageURL()
    {
        return mImageURL;
    }

    public String getShortcutURL()
    {
        return mShortcutURL;
    }

    public Bitmap getShortcutBitmap()
    {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap)
    {
        mBitmap = bitmap;
    }

    public void clear()
    {
        mRecordId = "";
        mShortcutId = -1;
        mShortcutName = "";

        mImageURL = "";
        mShortcutURL = "";

        mBitmap = null;
    }

    /**
     * Returns 2 whenever a bitmap is set, whatever the other fields hold. Returns 1 when the
     * record id and image URL are non-empty and the id is 0 or more; otherwise 0. An id of -1
     * therefore reads as "no data".
     */
    public int getStatus()
    {
        if(mBitmap != null)
        {
            return 2;
        }

        if(mRecordId.length() > 0 && mShortcutId >= 0 && mImageURL != null && mImageURL.length() > 0 && mBitmap == null)
        {
            return 1;
        }

        return 0;
    }
}
