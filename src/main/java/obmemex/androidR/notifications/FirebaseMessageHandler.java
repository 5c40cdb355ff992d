/*
 * Turns incoming Firebase data messages into a tappable system notification, and sends refreshed
 * registration tokens to the backend. onMessageReceived takes the alertTitle, alertBody and
 * alertID entries from the data map and passes them to sendNotification, which puts them as extras
 * on an intent that opens NewsStoryNotificationPage. On Android O and later, prepareChannel runs
 * before the builder is created so that the channel already exists. onNewToken stores the token
 * under GCM_ID and then uploads it with UploadDeviceToken.
 */
package obmemex.androidR.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import obmemex.android.R;
import obmemex.androidR.Properties;
import obmemex.androidR.news.NewsStoryNotificationPage;

public class FirebaseMessageHandler extends FirebaseMessagingService
{
    /**
     * Every alert is posted under this one ID, so a new alert replaces the one still showing
     * instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.d("Firebase", "From: " + remoteMessage.getFrom());
        Log.d("Firebase", "Message payload: " + remoteMessage.getData());

        Map<String, String> data = remoteMessage.getData();
        // A key missing from the payload arrives as null, and a null alertID makes
        // sendNotification end in its catch with no notification shown.
        sendNotification(data.get("alertTitle"), data.get("alertBody"), data.get("alertID"));
    }

    @Override
    public void onNewToken(String refreshedToken)
    {
        Log.d("Firebase", "Token is " + refreshedToken);
        // Saved before the upload, so the token is kept on the device even when the network call
        // fails.
        new Properties().set("GCM_ID", refreshedToken);
        new UploadDeviceToken(refreshedToken).uploadToken();
    }

    private void sendNotification(String newsT, String newsB, String newsI)
    {
        try
        {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, NewsStoryNotificationPage.class);
            intent.putExtra("newsT", newsT);
            intent.putExtra("newsB", newsB);
            // Integer.valueOf throws NumberFormatException for null or non-numeric text, which
            // jumps straight to the catch block.
            intent.putExtra("newsI", Integer.valueOf(newsI));
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Request code 0 is shared by every alert; FLAG_UPDATE_CURRENT gives the existing
            // PendingIntent this alert's extras, and Android 12 and later require a mutability
            // flag such as FLAG_IMMUTABLE.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String summaryText = (newsB.length()>30?newsB.substring(0, 29)+"...":newsB);
            NotificationCompat.Builder notificationBuilder;

            // Channels exist only from API 26, so older versions build without a channel ID.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                prepareChannel(this, "obmemex.android.NewsChannelPopup", NotificationManager.IMPORTANCE_HIGH);
                notificationBuilder = new NotificationCompat.Builder(this, "obmemex.android.NewsChannelPopup");
            }
            else notificationBuilder = new NotificationCompat.Builder(this);

            notificationBuilder
                    .setSmallIcon(R.drawable.android_icon)
                    .setContentTitle(newsT)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(newsB))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentText(newsB)
                    .setSubText("News & Alerts")
                    .setLights(Color.BLUE,1500,1500)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            Log.d("Firebase", "Notification sent successfully.");
        }
        catch(Exception e)
        {
            // Any exception is only logged, so a malformed message is dropped without notice.
            Log.e("Firebase", "Notification failed");
        }
    }

    private static void prepareChannel(Context context, String id, int importance)
    {
        String appName = context.getString(R.string.app_name);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creation is skipped when a channel with this ID already exists or the manager is null.
        if(notificationManager != null && notificationManager.getNotificationChannel(id) == null)
        {
            NotificationChannel channel = new NotificationChannel(id, appName, importance);
            channel.setDescription("OBMEMEX News & Alerts");
            notificationManager.createNotificationChannel(channel);
        }
    }
}
