/*
 * Robolectric tests of the JniCom static bridge, run against a freshly created AppActivity that
 * registers itself with JniCom. UI work that JniCom posts to the main looper runs only when
 * runHandler idles it. Started intents are popped from the activity's shadow to check share, store
 * and mail targets. Native callbacks go to ShadowJniCom, which logs each one under its TAG, so the
 * tests read that log to see what the game received.
 */
package com.landerex.es.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.QueuedWork;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.landerex.es.stubs.ShadowJniCom;
import com.landerex.xyj.tools.FileUtil;
import com.zennerel.mishishengdan.R;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class JniComTest {

    private AppActivity activity;

    @Before
    public void startGame() {
        // setup() runs onCreate through onResume, so JniCom already holds this activity when each
        // test starts.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void runHandler() {
        // Runs every task queued on the main looper now; assertions about dialogs or intents
        // started from posted work need this first.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Pops the oldest started intent, so repeated calls return later ones in turn, and null
        // once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Store links must be VIEW intents pinned to the Play Store package.
     */
    private void assertStoreOpens(String url) {
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void appFactsComeFromTheManifestAndStrings() {
        // Expected values are the app label, versionName and application id.
        assertEquals("密室のクリスマス", JniCom.getAppName());
        assertEquals("1.0.0", JniCom.getAppVersionName());
        assertEquals("com.zennerel.mishishengdan", JniCom.getPageName());
    }

    @Test
    public void deviceIdIsMadeOnceAndReadBack() {
        // Clearing the cached id forces getMac to look at the .uuid file or make a new id instead
        // of returning the cached one.
        ReflectionHelpers.setStaticField(JniCom.class, "MAC_ADDRESS", null);
        String id = JniCom.getMac();
        // Parsing and reprinting the id proves it is a canonical lowercase UUID.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, FileUtil.getUuid());

        // Clearing the cache a second time makes getMac read the id saved in the file, so it must
        // match the first id.
        ReflectionHelpers.setStaticField(JniCom.class, "MAC_ADDRESS", null);
        assertEquals(id, JniCom.getMac());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void deviceFactsComeFromTheDevice() {
        // Before the device reports anything, both values come back as empty strings rather than
        // null.
        assertEquals("", JniCom.getIMEI());
        assertEquals("", JniCom.getAndroidId());

        ShadowBuild.setProduct("oriole");
        ShadowBuild.setModel("Pixel 6");
        ShadowBuild.setVersionRelease("15");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("oriole", JniCom.getProduct());
        assertEquals("Pixel 6", JniCom.getModel());
        assertEquals("15", JniCom.getSysVersion());
        // The ja-rJP qualifier gives language "ja_JP" (language plus country) and locale "JP"
        // (country only).
        assertEquals("ja_JP", JniCom.getLanguage());
        assertEquals("JP", JniCom.getLocale());
        assertEquals("356938035643809", JniCom.getIMEI());
        assertEquals("9774d56d682e549c", JniCom.getAndroidId());
        // Only the HH:mm shape is checked, because the clock value changes from run to run.
        assertTrue(JniCom.getCurrentTime().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void savedInvitesAreFoundAgain() throws IOException {
        JniCom.saveInviteMsgIds("invite-1");
        JniCom.saveInviteMsgIds("invite-2");
        assertTrue(JniCom.checkHasDealedInvite("invite-1"));
        assertTrue(JniCom.checkHasDealedInvite("invite-2"));
        // Waits for queued SharedPreferences disk writes, so the file read below sees both ids.
        QueuedWork.waitToFinish();
        String saved = new String(Files.readAllBytes(new File(activity.getDataDir(), "shared_prefs/MJSharedPreferences.xml").toPath()));
        assertTrue(saved.contains("invite-1") && saved.contains("invite-2"));
    }

    @Test
    public void unknownInvitesAreNotFound() {
        assertFalse(JniCom.checkHasDealedInvite("invite-1"));
        JniCom.saveInviteMsgIds("invite-1");
        // After invite-1 is saved, invite-9 is still unknown, so the lookup checks the exact id
        // and not just whether any id is stored.
        assertFalse(JniCom.checkHasDealedInvite("invite-9"));
    }

    /**
     * Robolectric's PackageManager has no Facebook package unless a test installs one, so the
     * not-installed alert appears and no intent is started.
     */
    @Test
    public void facebookNotInstalledShowsDialog() {
        JniCom.shareMessageToFaceBook("脱出成功!");
        runHandler();
        assertEquals("facebook not install", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(nextStarted());
    }

    @Test
    public void facebookInstalledGetsTheTextOnTheClipboardAndAChooser() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registering the package makes a package-info lookup for it succeed, so the installed
        // path runs.
        shadowOf(activity.getPackageManager()).installPackage(facebook);

        JniCom.shareMessageToFaceBook("脱出成功!");
        runHandler();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("脱出成功!", clipboard.getText().toString());
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real SEND intent in EXTRA_INTENT, pinned to the Facebook
        // package.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.katana", send.getPackage());
    }

    @Test
    public void twitterAndLineOpenWithTheTextEncoded() {
        JniCom.shareMessageToTwitter("脱出 成功!");
        runHandler();
        // The text is form-encoded: each character becomes its UTF-8 bytes in percent escapes (脱 →
        // %E8%84%B1), the space becomes "+" and "!" becomes "%21".
        assertEquals("https://twitter.com/intent/tweet?text=%E8%84%B1%E5%87%BA+%E6%88%90%E5%8A%9F%21", nextStarted().getDataString());
        JniCom.shareMessageToLine("脱出 成功!");
        runHandler();
        assertEquals("http://line.naver.jp/R/msg/text/?%E8%84%B1%E5%87%BA+%E6%88%90%E5%8A%9F%21", nextStarted().getDataString());
    }

    @Test
    public void ratingAsksOnceThenOpensTheStore() {
        // An invite is saved first, so the assertion after OK can show that rating leaves invite
        // records in place.
        JniCom.saveInviteMsgIds("invite-1");
        JniCom.gotoComment();
        runHandler();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.review_content), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Clicking OK posts the store launch, so the looper is idled again before checking.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runHandler();
        assertStoreOpens("market://details?id=com.zennerel.escapesummer2019");
        assertTrue(JniCom.checkHasDealedInvite("invite-1"));

        JniCom.saveInviteMsgIds("invite-2");
        JniCom.gotoComment();
        runHandler();
        // The second gotoComment shows no new dialog, so only the first dialog exists: the rating
        // prompt is shown once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void storeOpensAtThePublisherOrTheGivenGame() {
        JniCom.showMoreGame();
        runHandler();
        assertStoreOpens("market://search?q=pub:Example+Publisher");
        JniCom.jumpToGPWithID("com.example.nextgame");
        runHandler();
        assertStoreOpens("market://details?id=com.example.nextgame");
    }

    @Test
    public void videoAdReportsReadyAndFinished() {
        assertTrue(JniCom.isVideoADReay());
        JniCom.showVideoAD();
        // Index 0 and 1 rely on Robolectric clearing ShadowLog between tests, and on readiness
        // being reported before the finish result.
        assertEquals("setVideoIsReady true", ShadowLog.getLogsForTag(ShadowJniCom.TAG).get(0).msg);
        assertEquals("onVideoADFinished 1", ShadowLog.getLogsForTag(ShadowJniCom.TAG).get(1).msg);
    }

    @Test
    public void supportMailNamesOsModelAndVersion() {
        ShadowBuild.setModel("Pixel 6");
        ShadowBuild.setVersionRelease("15");
        JniCom.sendEmail();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("お問い合わせ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is passed as the failure message, so a mismatch prints the whole mail text.
        assertTrue(body, body.contains("android 15") && body.contains("Pixel 6") && body.contains("バージョン:1.0.0"));
    }

    @Test
    public void vibrationRunsThePattern() {
        JniCom.playVibrate();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrator patterns alternate wait and vibrate durations: wait 100 ms, buzz 400 ms, pause
        // 100 ms, buzz 400 ms.
        assertArrayEquals(new long[]{100, 400, 100, 400}, shadowOf(vibrator).getPattern());
    }
}
