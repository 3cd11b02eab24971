/*
 * Receives Firebase Cloud Messaging callbacks. Notification messages are logged, data messages
 * become a localized local notification while the app is not in the foreground, and each new
 * registration token is stored through AccountUtils. For data messages, onMessageReceived reads
 * the loc-key and loc-args fields, getMsgBody formats them into text in the app's chosen locale,
 * and sendNotification posts the text if it is not empty.
 */
package com.tortatix.pwrdsdk_lib.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;
import com.tortatix.pwrdsdk_lib.utils.AppUtils;
import com.tortatix.pwrdsdk_lib.utils.LanguageUtil;

import java.util.Random;

public class FMPushService extends FirebaseMessagingService {
    /**
     * Supplies notification ids and PendingIntent request codes; distinct random values keep one
     * notification from replacing another.
     */
    private static final Random mRandom = new Random(System.currentTimeMillis());
    public static final String TAG = "---FMPushService---";

    /**
     * 将vector矢量图转换成bitmap格式
     */
    private Bitmap drawableToBitmap(int id) {
        // Up to API 21 the icon resource is decoded directly. Later versions draw the drawable,
        // which may be a vector, onto an ARGB_8888 bitmap at its intrinsic size.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
            return BitmapFactory.decodeResource(getResources(), id);
        }
        Drawable drawable = getDrawable(id);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * loc_key names a format string resource and loc_args is a JSON string array. For example, the
     * format "Level %s reached" with loc_args ["42"] gives "Level 42 reached". Any exception is
     * caught and yields an empty string, which stops the notification.
     */
    private String getMsgBody(String loc_key, String loc_args) {
        String msg = "";
        try {
            // Formats with a context set to the app's selected locale, so the text follows the
            // in-app language rather than the device language.
            Context context = LanguageUtil.applyLocale(this, LanguageUtil.getAppLocale(this));
            Gson gson = new Gson();
            String args[] = gson.fromJson(loc_args, String[].class);
            msg = String.format(ResourceUtils.getFormatString(context, loc_key), args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    private void sendNotification(String body) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Tapping the notification opens the app's launch activity; FLAG_ACTIVITY_CLEAR_TOP
        // removes any activities above it when it is already in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A random request code gives each notification its own PendingIntent instead of updating
        // a shared one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, mRandom.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "notification";
        // The small icon is game_notification_icon when that drawable exists (an id of 0 means it
        // is missing), otherwise the app icon; the large icon is the app icon converted to a
        // bitmap.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(ResourceUtils.getDrawableId(this, "game_notification_icon") == 0 ? getApplicationInfo().icon : ResourceUtils.getDrawableId(this, "game_notification_icon"))
                .setLargeIcon(drawableToBitmap(getApplicationInfo().icon))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))//显示多行内容
                .setContentText(body)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);

        //Android 8.0 需要设置 channelId
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification must belong to a channel; creating a channel with an
            // existing id keeps the existing one, so this runs on every notification.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(mRandom.nextInt(), notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Notification messages are only logged here; data messages are handled only when the app
        // is not in the foreground.
        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            FileLogger.debug(TAG + "通知消息: title=" + notification.getTitle() + " ;body=" + notification.getBody());
        } else {
            //数据消息：App不在前台时自行弹出通知
            if (!AppUtils.isForeground(this)) {
                FileLogger.debug(TAG + "RemoteMessage.getData(): " + remoteMessage.getData());
                String loc_key = remoteMessage.getData().get("loc-key");
                String loc_args = remoteMessage.getData().get("loc-args");
                FileLogger.debug(TAG + "数据消息: loc_key=" + loc_key + " ;loc_args=" + loc_args);

                String body = getMsgBody(loc_key, loc_args);
                if (!TextUtils.isEmpty(body)) {
                    sendNotification(body);
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is saved only when it is present; a null token is logged as an error.
        if (token != null) {
            FileLogger.debug(TAG + token);
            AccountUtils.saveFcmToken(this, token);
        } else {
            FileLogger.error(TAG + "Firebase token is null");
        }
    }
}
