/*
 * Static helpers connect the native game code to Android, alongside native callbacks declared
 * here. They report device and app details, keep small flags in shared preferences, upload an
 * avatar, and launch share, store, email and ad actions. UI work goes through one Handler created
 * in setActivity: the public poster methods send a message with a numeric what code, and the
 * Handler's switch runs the matching private helper or AppActivity method on the Looper thread
 * that called setActivity. setActivity must run before any method that posts a message or reads
 * activity, since both static fields start null.
 */
package com.landerex.es.jni;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.zennerel.mishishengdan.R;
import com.landerex.xyj.tools.DeviceTool;
import com.landerex.xyj.tools.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.cocos2dx.cpp.AppActivity;

public class JniCom{

    private static Context context;
    /**
     * Target of the UI, package manager, preference and system service calls here; set only by
     * setActivity, so calls made before it throw NullPointerException.
     */
    public static Activity activity;
    private static View slideView;

    public static void setContext(Context context){
        JniCom.context = context;
    }

    /**
     * Lazy caches where null means not yet loaded. A failed name or version lookup leaves its
     * field null, so the next call retries; IMEI and ANDROID_ID are overwritten on every call
     * instead.
     */
    private static String APP_NAME = null;
    private static String APP_VERSION_NAME = null;
    private static String PACKAGE_NAME = null;
    private static String MAC_ADDRESS = null;
    private static String ANDROID_ID = null;
    private static String IMEI = null;


    /**
     * The Handler is built before the activity is stored, but handleMessage reads the static field
     * only when a message is processed, so it sees the new activity. The no-argument Handler binds
     * to the calling thread's Looper, so this must run on a thread that has one (normally the UI
     * thread), and every dispatched helper then runs there.
     */
    public static void setActivity(Activity newActivity){
        myHandler = new Handler() {
             @Override
                public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Codes match the poster methods below: 1 to 3 share text, 6 video ad, 8 rate
                // prompt, 9 more games, 11 store page, 12 and 13 native ad, 14 and 15 center ad.
                switch (msg.what) {
                    case 1: {
                        String shareText = (String) msg.obj;
                        // When the target app is absent, an alert with only an OK button is shown
                        // and no intent is sent.
                        boolean installed = DeviceTool.getInstance().apkInstalled(activity, "com.facebook.katana");
                        if (!installed) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("");
                            builder.setMessage("facebook not install");
                            builder.setPositiveButton("OK", null);
                            builder.create().show();
                        } else {
                            // The text goes only to the clipboard; the SEND intent carries no
                            // EXTRA_TEXT, so the chooser opens the target app without content.
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(shareText);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.setPackage("com.facebook.katana");
                            activity.startActivity(Intent.createChooser(intent, ""));
                        }
                        break;
                    }

                    case 2: {
                        String shareText = (String) msg.obj;
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                            // URLEncoder.encode(String) applies form encoding with the platform
                            // default charset, so spaces become '+'; for example "hi there" gives
                            // text=hi+there.
                            Uri content_url = Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(shareText));
                        intent.setData(content_url);
                        activity.startActivity(intent);
                        break;
                    }

                    case 3: {
                        String shareText = (String) msg.obj;
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse("http://line.naver.jp/R/msg/text/?" + URLEncoder.encode(shareText));
                        intent.setData(content_url);
                        activity.startActivity(intent);
                        break;
                    }

                    case 6: {
                        // These casts assume setActivity was given an AppActivity; any other
                        // Activity throws ClassCastException when the message is handled.
                        AppActivity appActivity = (AppActivity) activity;
                        appActivity.showVideoAD();
                        break;
                    }
                    case 4:
                    {
                        break;
                    }
                    case 5:
                    {
                        break;
                    }
                    case 8:{
                        _gotoComment();
                        break;
                    }
                    case 9:{
                        _showMoreGame();
                        break;
                    }
                    case 11:
                    {
                        String appID = (String)msg.obj;
                        _jumpToGPWithID(appID);
                        break;
                    }
                    case 12:
                    {
                        AppActivity appActivity = (AppActivity) activity;
                        // The array is built by showNativeAD in x, y, w, h order.
                        int[] pos = (int[])msg.obj;
                        appActivity.showNativeAD(pos[0], pos[1], pos[2], pos[3]);
                        break;
                    }
                    case 13:
                    {
                        AppActivity appActivity = (AppActivity) activity;
                        appActivity.hideNativeAD();
                        break;
                    }
                    case 14:
                    {
                        AppActivity appActivity = (AppActivity) activity;
                        appActivity.showCenterAD(true);
                        break;
                    }
                    case 15:
                    {
                        AppActivity appActivity = (AppActivity) activity;
                        appActivity.showCenterAD(false);
                        break;
                    }
                    default:
                }
            }
        };
        activity = newActivity;
    }



    public static native void onTempAvatarSavedSuccess();

    public static native void onAvatarUploadSuccess(byte[] data);

    public static native String getUploadServerUrl();
    public static native String getNetDecodeSignature(String bundle, String macAddress);

    public static native void onIABCallBack(int code, String arg1, String arg2, String arg3);

    /**
     * Reads the label from the package manager for this app's own package. On
     * NameNotFoundException it returns "" without caching, so later calls look it up again.
     */
    public static String getAppName() {
        if (APP_NAME == null) {
            try {
                PackageManager packagemanager = activity.getPackageManager();
                ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(getPageName(), PackageManager.GET_META_DATA);
                APP_NAME = packagemanager.getApplicationLabel(applicationInfo).toString();
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "";
            }
        }
        return APP_NAME;
    }

    public static String getAppVersionName() {
        if (APP_VERSION_NAME == null) {
            try {
                // Only versionName is used, so the GET_ACTIVITIES flag adds nothing to the result.
                APP_VERSION_NAME = activity.getPackageManager().getPackageInfo(getPageName(), PackageManager.GET_ACTIVITIES).versionName;
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "";
            }
        }
        return APP_VERSION_NAME;
    }

    /**
     * Caches the application's package name; getAppName, getAppVersionName and uploadFile all go
     * through this. The null check means callers get "" rather than null.
     */
    public static String getPageName() {
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = activity.getApplication().getPackageName();
        }
        return (PACKAGE_NAME != null) ? PACKAGE_NAME : "";
    }

    /**
     * Returns a persistent install identifier, not a hardware address. It uses the UUID FileUtil
     * has stored, or, if none is stored or it is empty, a new random UUID saved through FileUtil,
     * then caches it for the process. uploadFile sends it as the Device-Token header.
     */
    public static String getMac() {
        if (MAC_ADDRESS == null) {
            String identity = FileUtil.getUuid();
            if(identity == null || identity.length() == 0){
                identity = UUID.randomUUID().toString();
                FileUtil.saveUuid(identity);
            }
             MAC_ADDRESS = identity;
        }
        return MAC_ADDRESS;
    }



    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return Locale.getDefault().toString();
    }

    public static String getLocale() {
        return Locale.getDefault().getCountry();
    }


    /**
     * Queries again on every call. Any exception, such as the SecurityException thrown without the
     * phone state permission, yields "". If tm is null, the field keeps its earlier value and that
     * is returned.
     */
    public static String getIMEI()
    {
        String result;
        try{
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null){
                IMEI = tm.getDeviceId();
            }
            result = (IMEI != null && IMEI.length() != 0) ? IMEI : "";
        }catch(Exception e){
            e.printStackTrace();
            result = "";
        }

        return result;
    }



    /**
     * Read again on every call; a null or empty value becomes "".
     */
    public static String getAndroidId(){
        ANDROID_ID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(ANDROID_ID == null || ANDROID_ID.length() == 0){
            ANDROID_ID = "";
        }
        return ANDROID_ID;
    }


    /**
     * Looks msgID up in the string set stored under kInviteMsgs in the same preferences file used
     * by saveInviteMsgIds and _gotoComment. If no set is stored, it returns false.
     */
    public static boolean checkHasDealedInvite(String msgID){

        String KInviteMsgsKey = "kInviteMsgs";
        SharedPreferences mSharedPreferences = JniCom.activity.getSharedPreferences("MJSharedPreferences", Context.MODE_APPEND);

        Set<String> msgSet = mSharedPreferences.getStringSet(KInviteMsgsKey, null);
        if(msgSet != null){
            Log.i("LJ", msgSet.toString());
        }
        else{
            return false;
        }

        for (String temMsgID:msgSet) {
            if(msgID.equals(temMsgID)){
                return true;
            }
        }
        return false;

    }

    /**
     * Copies the stored set before adding. The set returned by getStringSet must not be modified,
     * and putting back the same instance may not be seen as a change, so the new ID could be lost.
     * Adding an ID that is already present leaves the set unchanged.
     */
    public static void saveInviteMsgIds(String msgID){
        String KInviteMsgsKey = "kInviteMsgs";
        SharedPreferences mSharedPreferences = JniCom.activity.getSharedPreferences("MJSharedPreferences", Context.MODE_APPEND);
        Set<String> msgSet = mSharedPreferences.getStringSet(KInviteMsgsKey, null);
        if(msgSet == null){
            msgSet = new HashSet<String>();
        }
        else{
            msgSet = new HashSet<String>(msgSet);
        }

        msgSet.add(msgID);
        SharedPreferences.Editor et = mSharedPreferences.edit();
        et.putStringSet(KInviteMsgsKey, msgSet);
        et.apply();
    }

    /**
     * The picked image comes back through the activity's onActivityResult with request code 1.
     */
    public static void openPhotoLibary()
    {
        Intent intent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 1);
    }


    /**
     * Runs blocking network I/O on the calling thread, so it must not be called on the UI thread,
     * where Android throws NetworkOnMainThreadException. It sends the saved avatar as one
     * multipart part and passes the raw response body to onAvatarUploadSuccess, or null after any
     * exception.
     */
    public static void uploadFile(){
        String end = "\r\n";
        String Hyphens = "--";
        String boundary = "*****";
        URL url = null;
        try {
            url = new URL(getUploadServerUrl());
            HttpURLConnection conn=(HttpURLConnection)url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // The body opens with "--" plus this boundary and closes with "--" plus the boundary
            // plus "--", so the header and the delimiters written below must use the same string.
            conn.setRequestProperty("Content-Type", "multipart/form-data;"+"boundary="+boundary);
            String bundle_id = getPageName();
            String device_token = getMac();
            conn.setRequestProperty("Bundle-Identifier", bundle_id);
            conn.setRequestProperty("Device-Token", device_token);
            // The signature is computed natively from the same bundle id and device token sent in
            // the headers above, so all three stay consistent for the server.
            String signature = getNetDecodeSignature(bundle_id, device_token);
            conn.setRequestProperty("Api-Signature", signature);
            // Only a 3-second read timeout is set; connecting uses the default timeout.
            conn.setReadTimeout(3*1000);
            DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
            ds.writeBytes(Hyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"profile_image\";" + "filename=\"profile_image.jpg\"" + end);
            ds.writeBytes(end);
            // The avatar must already exist at files/dlc/tempAvatar.jpg. If it is absent,
            // FileInputStream throws and the catch reports null.
            String path = activity.getFilesDir().getPath() + "/dlc/tempAvatar.jpg";
            FileInputStream fStream = new FileInputStream(path);
            int bufferSize = 8*1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            // Copies the file in 8 KB chunks; the last read may fill less than the buffer, hence
            // length.
            while((length = fStream.read(buffer)) != -1){
               ds.write(buffer, 0, length);
            }

            ds.writeBytes(end);
            ds.writeBytes(Hyphens + boundary + Hyphens + end);
            fStream.close();
            ds.close();


            // For an HTTP error status (400 or above) getInputStream throws IOException, which
            // takes the catch path and reports null.
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = is.read(b)) != -1)
            {
                baos.write(b, 0, n);
            }
            onAvatarUploadSuccess(baos.toByteArray());
        } catch (Exception e) {
            System.out.println(e);
            onAvatarUploadSuccess(null);
        }

    }

    public static void sendCrashReport(String info){

    }

    /**
     * Shows the rate prompt only until the user accepts once. kAppRateState is written only after
     * startActivity succeeds, so if no store app handles the intent, the exception is swallowed
     * and the prompt can appear again on the next call.
     */
    private static void _gotoComment(){
        String KAppRateStateKey = "kAppRateState";
        SharedPreferences mSharedPreferences = activity.getSharedPreferences("MJSharedPreferences", Context.MODE_APPEND);
        boolean hasRated = mSharedPreferences.getBoolean(KAppRateStateKey, false);
        if(!hasRated){
            String msg = activity.getResources().getString(R.string.review_content);
            String okstring = activity.getResources().getString(R.string.ok);
            String cancelstring = activity.getResources().getString(R.string.cancel);
            new AlertDialog.Builder(activity).setTitle("")
                    .setMessage(msg)
                    .setNegativeButton(cancelstring,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    )
                    .setPositiveButton(okstring,
                            new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    try {
                                        System.out.println("BuildConfig.APPLICATION_ID : com.zennerel.escapesummer2019");
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=com.zennerel.escapesummer2019"));
                                        goToMarket.setPackage("com.android.vending");
                                        activity.startActivity(goToMarket);
                                        SharedPreferences.Editor et = mSharedPreferences.edit();
                                        et.putBoolean(KAppRateStateKey, true);
                                        et.apply();
                                    } catch (ActivityNotFoundException anfe) {
                                    }

                                }
                            }
                    )
                    .create().show();
        }

    }

    /**
     * Posts to the Handler so the dialog is built on its Looper thread; the other poster methods
     * follow the same pattern with their own what codes.
     */
    public static void gotoComment(){
        Message message = myHandler.obtainMessage();
        message.what = 8;
        myHandler.sendMessage(message);
    }

    /**
     * Opens a store search for a fixed publisher query; it throws ActivityNotFoundException if no
     * store app is installed.
     */
    private static void _showMoreGame(){
        System.out.println("BuildConfig.APPLICATION_ID : com.zennerel.escapesummer2019");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:Example+Publisher"));
        goToMarket.setPackage("com.android.vending");
        activity.startActivity(goToMarket);
    }

    public static void showMoreGame(){
        Message message = myHandler.obtainMessage();
        message.what = 9;
        myHandler.sendMessage(message);
    }

    /**
     * Formats in 24-hour HH:mm with the default locale and time zone; for example 2:05 PM gives
     * "14:05".
     */
    public static String getCurrentTime(){
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * The text travels as Message.obj and is cast back to String in case 1.
     */
    public static void shareMessageToFaceBook(String msg) {

        Message message = myHandler.obtainMessage();
        message.what = 1;
        message.obj = msg;
        myHandler.sendMessage(message);
    }

    public static void shareMessageToTwitter(String msg) {
        Message message = myHandler.obtainMessage();
        message.what = 2;
        message.obj = msg;
        myHandler.sendMessage(message);
    }

    public static void shareMessageToLine(String msg) {
        Message message = myHandler.obtainMessage();
        message.what = 3;
        message.obj = msg;
        myHandler.sendMessage(message);
    }

    public static native void setVideoIsReady(boolean ready);

    public static void showVideoAD() {
        setVideoIsReady(true);
        onVideoADFinished(1);
    }

    public static void showScreenAD() {
        Message message = myHandler.obtainMessage();
        message.what = 7;
        message.obj = "";
        myHandler.sendMessage(message);
    }

    public static boolean isVideoADReay() {
        return true;
    }

    public static native void onVideoADFinished(int result);

    public static native void onScreenADFinished(int result);

    /**
     * Builds a mailto intent whose body lists the OS release, brand and model joined without a
     * separator, and the app version. If no app handles SENDTO, startActivity throws
     * ActivityNotFoundException.
     */
    public static void sendEmail() {
        Intent data = new Intent(Intent.ACTION_SENDTO);
        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        data.setData(Uri.parse("mailto:support@mail.example"));
        data.putExtra(Intent.EXTRA_SUBJECT, "お問い合わせ");
        String mainContent = "ご使用のOSバージョン: android " + Build.VERSION.RELEASE + "\n";
        mainContent+= "ご使用の機種:" + Build.BRAND + Build.MODEL + "\n";
        mainContent+= "アプリのバージョン:" + version + "\n";
        mainContent+= "お問合わせ内容を以下に記載下さい:";
        data.putExtra(Intent.EXTRA_TEXT, mainContent);
        activity.startActivity(data);
    }

    /**
     * The pattern alternates off and on durations in milliseconds (wait 100, vibrate 400, wait
     * 100, vibrate 400); a repeat index of -1 plays it once.
     */
    public static void playVibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = { 100, 400, 100, 400};// 停止 開啟 停止 開啟
        vibrator.vibrate(pattern, -1);
    }

    public static void showSlideAd() {
        Message message = myHandler.obtainMessage();
        message.what = 4;
        message.obj = "";
        myHandler.sendMessage(message);
    }

    public static void hideSlideAd() {
        Message message = myHandler.obtainMessage();
        message.what = 5;
        message.obj = "";
        myHandler.sendMessage(message);
    }

    public static void jumpToGPWithID(String appID) {
        Message message = myHandler.obtainMessage();
        message.what = 11;
        message.obj = appID;
        myHandler.sendMessage(message);
    }


    private static void _jumpToGPWithID(String appId){
        System.out.println("BuildConfig.APPLICATION_ID : " + appId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + appId));
        goToMarket.setPackage("com.android.vending");
        activity.startActivity(goToMarket);
    }

    /**
     * Packs the rectangle into an int[4], because Message.obj holds only one object; case 12
     * unpacks it.
     */
    public static void showNativeAD(int x, int y, int w, int h)
    {
        Message message = myHandler.obtainMessage();
        message.what = 12;
        int[] pos = new int[4];
        pos[0] = x;
        pos[1] = y;
        pos[2] = w;
        pos[3] = h;
        message.obj = pos;
        myHandler.sendMessage(message);
    }

    public static void hideNativeAD()
    {
        Message message = myHandler.obtainMessage();
        message.what = 13;
        myHandler.sendMessage(message);
    }


    public static void showCenterAD(){
        Message message = myHandler.obtainMessage();
        message.what = 14;
        myHandler.sendMessage(message);
    }

    public static void hideCenterAD()
    {
        Message message = myHandler.obtainMessage();
        message.what = 15;
        myHandler.sendMessage(message);
    }


    /**
     * Assigned in setActivity; every poster method dereferences it, so they throw
     * NullPointerException if called before setActivity.
     */
    private static Handler myHandler;
}
