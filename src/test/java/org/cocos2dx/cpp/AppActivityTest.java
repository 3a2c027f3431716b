/*
 * Robolectric tests of AppActivity as JniCom reaches it: self-registration, the two ad slots, the
 * photo pick that ends in tempAvatar.jpg, and the avatar upload. Native callbacks are recorded by
 * ShadowJniCom under its log tag, and lastNativeCall reads the newest one. Upload tests point
 * JniCom at a local UploadServer, or at a closed port, through the "upload.server.url" system
 * property.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.landerex.es.jni.JniCom;
import com.landerex.es.stubs.ShadowJniCom;
import com.landerex.es.stubs.UploadServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Gives the upload server a fresh folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    private AppActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private String lastNativeCall() {
        // Newest entry for the tag; this throws if nothing was logged, so call it only after a
        // callback is expected.
        return ShadowLog.getLogsForTag(ShadowJniCom.TAG).get(ShadowLog.getLogsForTag(ShadowJniCom.TAG).size() - 1).msg;
    }

    @Test
    public void startsAndHandsItselfToJniCom() {
        assertSame(activity, JniCom.activity);
        assertEquals("com.zennerel.mishishengdan", JniCom.getPageName());
    }

    @Test
    public void nativeAndCenterAdSlotsShowAndHide() {
        // The content view's only child is mFrameLayout, and its children follow addAdSlot order:
        // native slot at 0, center slot at 1.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View nativeSlot = frame.getChildAt(0);
        View centerSlot = frame.getChildAt(1);

        JniCom.showNativeAD(10, 20, 300, 100);
        JniCom.showCenterAD();
        // The show calls only post their work, so the looper is idled before checking visibility.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nativeSlot.getLayoutParams();
        assertEquals(View.VISIBLE, nativeSlot.getVisibility());
        // All four values come straight from the showNativeAD arguments.
        assertArrayEquals(new int[]{10, 20, 300, 100}, new int[]{params.leftMargin, params.topMargin, params.width, params.height});
        assertEquals(View.VISIBLE, centerSlot.getVisibility());

        JniCom.hideNativeAD();
        JniCom.hideCenterAD();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, nativeSlot.getVisibility());
        assertEquals(View.GONE, centerSlot.getVisibility());
    }

    @Test
    public void pickedAvatarIsSavedAsTempAvatar() throws Exception {
        byte[] picked = {(byte) 0xFF, (byte) 0xD8, 13, 10, 42, (byte) 0xFF, (byte) 0xD9};
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Makes openInputStream on this Uri return these bytes, so the copy in onActivityResult
        // has content to write.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(picked));

        JniCom.openPhotoLibary();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Code 1 is the only request code onActivityResult accepts.
        assertEquals(1, request.requestCode);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
        // Delivers the result to onActivityResult directly, so the file exists as soon as this
        // returns.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));

        // The saved file must match the picked bytes exactly, with no re-encoding.
        assertArrayEquals(picked, Files.readAllBytes(new File(activity.getFilesDir(), "dlc/tempAvatar.jpg").toPath()));
        assertEquals("onTempAvatarSavedSuccess", lastNativeCall());
    }

    @Test
    public void avatarIsUploadedAndTheReplyReachesTheGame() throws Exception {
        byte[] avatar = {(byte) 0xFF, (byte) 0xD8, 13, 10, 45, 45, 0, (byte) 0xFF, (byte) 0xD9};
        File dlc = new File(activity.getFilesDir(), "dlc");
        dlc.mkdirs();
        Files.write(new File(dlc, "tempAvatar.jpg").toPath(), avatar);
        // Port 0 lets the system pick a free port; the server stores the profile_image part under
        // the Device-Token header's value.
        HttpServer server = UploadServer.start(0, serverFolder.getRoot());
        // The shadowed getUploadServerUrl reads this property.
        System.setProperty("upload.server.url", "http://localhost:" + server.getAddress().getPort() + "/upload");
        try {
            JniCom.uploadFile();
        } finally {
            // The server stops right after the call, so the test relies on uploadFile finishing
            // its request before it returns.
            server.stop(0);
        }

        // The Device-Token header carries the getMac id, so both the stored file and the reply are
        // named after it.
        String token = JniCom.getMac();
        assertArrayEquals(avatar, Files.readAllBytes(new File(serverFolder.getRoot(), token).toPath()));
        // The server's JSON reply reaches the game unchanged; for these 9 bytes it reads
        // {"name":"<token>","bytes":9}.
        assertEquals("onAvatarUploadSuccess {\"name\":\"" + token + "\",\"bytes\":" + avatar.length + "}", lastNativeCall());
    }

    @Test
    public void failedUploadGivesTheGameNull() throws Exception {
        int closedPort;
        // Binding and then closing a socket leaves a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("upload.server.url", "http://localhost:" + closedPort + "/upload");
        JniCom.uploadFile();
        // A failed upload calls onAvatarUploadSuccess with null, which the shadow logs as "null".
        assertEquals("onAvatarUploadSuccess null", lastNativeCall());
    }
}
