/*
 * Converts dp to pixels with the application context's display density, which requires
 * UtilsManager to be initialised.
 */
package com.fenvabex.utils;

/**
 * Desc: 单位转换
 */
public final class ConvertUtils {

    /**
     * [dp 转 px]
     */
    public static int dip2px(float dpValue) {
        UtilsManager.getInstance().checkInitFinishThrowException();

        float scale = UtilsManager.getInstance().getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
