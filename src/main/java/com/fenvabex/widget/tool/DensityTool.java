/*
 * Converts dp to pixels, rounding half up: 11 dp at density 1.5 gives 16.5 + 0.5 = 17.
 */
package com.fenvabex.widget.tool;

import android.content.Context;

public class DensityTool {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, int dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
