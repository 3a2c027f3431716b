/*
 * Stand-in for the game's native library (the C++ half of the game), which is not part of this project:
 * a Robolectric shadow of JniCom's native methods, registered in robolectric.properties.
 * Each callback logs what it got under the tag "NativeGame".
 */
package com.landerex.es.stubs;

import android.util.Log;

import com.landerex.es.jni.JniCom;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

@Implements(JniCom.class)
public class ShadowJniCom {

    public static final String TAG = "NativeGame";

    @Implementation
    protected static void onTempAvatarSavedSuccess() {
        Log.i(TAG, "onTempAvatarSavedSuccess");
    }

    @Implementation
    protected static void onAvatarUploadSuccess(byte[] data) {
        Log.i(TAG, "onAvatarUploadSuccess " + (data == null ? null : new String(data, StandardCharsets.UTF_8)));
    }

    @Implementation
    protected static String getUploadServerUrl() {
        return System.getProperty("upload.server.url");
    }

    @Implementation
    protected static String getNetDecodeSignature(String bundle, String macAddress) {
        return UUID.nameUUIDFromBytes((bundle + macAddress).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Implementation
    protected static void setVideoIsReady(boolean ready) {
        Log.i(TAG, "setVideoIsReady " + ready);
    }

    @Implementation
    protected static void onVideoADFinished(int result) {
        Log.i(TAG, "onVideoADFinished " + result);
    }
}
