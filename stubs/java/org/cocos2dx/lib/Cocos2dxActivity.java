/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). No engine runs here:
 * onCreate shows a blank game view (tag and content description "Cocos2dxGameView") centred in the
 * content, sized to the display with the maker's ScreenSizeConvertUtils.convert (letterbox to 1.77 on
 * tall screens). Subclasses add their own views over it with addContentView.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Point size = new Point(dm.widthPixels, dm.heightPixels);
        ScreenSizeConvertUtils.convert(this, size);

        View gameView = new View(this);
        gameView.setTag("Cocos2dxGameView");
        gameView.setContentDescription("Cocos2dxGameView");
        gameView.setBackgroundColor(Color.BLACK);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(gameView, new FrameLayout.LayoutParams(size.x, size.y, Gravity.CENTER));
        setContentView(frame);
    }
}
