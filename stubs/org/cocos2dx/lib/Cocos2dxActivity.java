/*
 * Stand-in for the Cocos2d-x engine's activity, which is not part of this project:
 * a plain Activity whose content is one FrameLayout where the game's view would be.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    protected FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Cocos2d-x, which puts its game view in this frame, this stub adds no view.
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }
}
