/*
 * Game activity that hands itself to JniCom as activity and context, then lays two hidden ad
 * placeholder views over the game frame. JniCom drives them through showNativeAD, hideNativeAD and
 * showCenterAD. onActivityResult takes a picked image, copies it into the app's private "dlc"
 * folder as tempAvatar.jpg, and tells the game only when the copy succeeded.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.landerex.es.jni.JniCom;
import com.zennerel.mishishengdan.R;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AppActivity extends Cocos2dxActivity {

    private View nativeAdView;
    private View centerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the parent creates mFrameLayout, and addAdSlot adds views to it.
        super.onCreate(savedInstanceState);
        JniCom.setActivity(this);
        JniCom.setContext(this);
        // The native slot starts at 0x0 and gets its real position and size later from
        // showNativeAD. It is added before the center slot, so it is child 0 of the frame and the
        // center slot is child 1.
        nativeAdView = addAdSlot(new FrameLayout.LayoutParams(0, 0), R.drawable.native_ad_slot);
        centerAdView = addAdSlot(new FrameLayout.LayoutParams(300, 250, Gravity.CENTER), R.drawable.center_ad_slot);
    }

    private View addAdSlot(FrameLayout.LayoutParams params, int background) {
        View slot = new View(this);
        slot.setBackgroundResource(background);
        // GONE rather than INVISIBLE, so a slot takes no layout space until it is shown.
        slot.setVisibility(View.GONE);
        mFrameLayout.addView(slot, params);
        return slot;
    }

    public void showVideoAD() {
        JniCom.showVideoAD();
    }

    public void showNativeAD(int x, int y, int w, int h) {
        // New params replace the old ones on each call. With default gravity the margins count
        // from the top-left, so (10, 20, 300, 100) places a 300x100 box 10 px from the left and 20
        // px from the top.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.leftMargin = x;
        params.topMargin = y;
        nativeAdView.setLayoutParams(params);
        nativeAdView.setVisibility(View.VISIBLE);
    }

    public void hideNativeAD() {
        nativeAdView.setVisibility(View.GONE);
    }

    public void showCenterAD(boolean show) {
        centerAdView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the photo-library pick. Any other request, or a cancelled pick, leaves
        // the saved avatar alone.
        if (requestCode != 1 || resultCode != RESULT_OK) {
            return;
        }
        File dlc = new File(getFilesDir(), "dlc");
        // mkdirs does nothing when the folder already exists.
        dlc.mkdirs();
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            // REPLACE_EXISTING overwrites the avatar picked earlier instead of failing on the
            // existing file.
            Files.copy(in, new File(dlc, "tempAvatar.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here means a failed copy never sends the success callback to the game.
            return;
        }
        JniCom.onTempAvatarSavedSuccess();
    }
}
