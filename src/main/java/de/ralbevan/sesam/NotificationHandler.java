/*
 * Builds the app's notifications. createInsertMasterPw and createInsertDomain post a prompt with
 * an inline reply box whose answer is broadcast to NotificationReplyReceiver under the given
 * action; for the domain prompt the master password travels along as an intent extra. Both prompts
 * share one notification id, so the domain prompt takes the place of the master password prompt.
 * setPasswordNotification copies a password to the clipboard and posts a separate notification
 * whose dismissal broadcasts to ClearClipboard.
 */
package de.ralbevan.sesam;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

public class NotificationHandler
{
    /**
     * Key under which the typed reply is stored and read back by NotificationReplyReceiver.
     */
    public static final String KEY_REPLY = "keyReply";
    public static final String MASTERPASSWD_ACTION = "de.ralbevan.sesam.MASTERPW";
    public static final String DOMAIN_ACTION = "de.ralbevan.sesam.DOMAIN";
    /**
     * Extra carrying the master password from the domain prompt to the receiver; it is null for
     * the master password prompt.
     */
    public static final String MASTERPASSWORD = "masterpassword";

    private static final int NOTIFICATION_ID = 12345;

    public static void createInsertMasterPw(Context context)
    {
        createNotification(context, "master password", MASTERPASSWD_ACTION, null);
    }

    public static void createInsertDomain(Context context, String masterpw)
    {
        createNotification(context, "domain", DOMAIN_ACTION, masterpw);
    }

    private static void createNotification(Context context, String question, String action, String masterpw)
    {
        String CHANNEL_ID = "quick_settings_channel";
        String CHANNEL_NAME = "Quick Settings Channel";

        NotificationChannel chan = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(chan);

        RemoteInput remoteInput = new RemoteInput.Builder(KEY_REPLY)
                .setLabel(question)
                .build();

        // The reply action carries the RemoteInput, so the typed text arrives in the broadcast
        // intent under KEY_REPLY.
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(
                R.drawable.tile_icon, question, getReplyPendingIntent(context, action, masterpw))
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(true)
                .build();

        Notification newMessageNotification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.tile_icon)
                .setShowWhen(true)
                .addAction(replyAction)
                .build();

        notificationManager.notify(NOTIFICATION_ID, newMessageNotification);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static PendingIntent getReplyPendingIntent(Context context, String action, String masterpw)
    {

        // Inline replies need Android N; on older versions null is returned and no PendingIntent
        // is made.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
        {
            Intent intent = NotificationReplyReceiver.getReplyMessageIntent(context, action);
            intent.putExtra(MASTERPASSWORD, masterpw);
            // Both prompts use request code 100 but differ in action, so each gets its own
            // PendingIntent; FLAG_UPDATE_CURRENT puts the latest master password extra into it
            // when the same action is posted again.
            return PendingIntent.getBroadcast(context.getApplicationContext(),
                    100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else
        {
            return null;
        }
    }

    public static void setPasswordNotification(Context context, String domainName, String pwd)
    {
        Clipboard.save(context, pwd);

        Intent startIntent = new Intent(context, ClearClipboard.class);
        startIntent.setAction("de.ralbevan.sesam.noti");
        // The delete intent fires when the user dismisses the notification; FLAG_CANCEL_CURRENT
        // drops any earlier PendingIntent for this intent and request code 0 and makes a new one.
        PendingIntent startPendingIntent =
                PendingIntent.getBroadcast(context, 0, startIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String CHANNEL_ID = "passwort_channel";
        String CHANNEL_NAME = "Passwort Channel";

        NotificationChannel chan = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(domainName)
                .setContentText("Password in clipboard!")
                .setDeleteIntent(startPendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(chan);
        // Id 0 differs from NOTIFICATION_ID, so the password notice shows beside the reply prompt,
        // and each new one replaces the last.
        notificationManager.notify(0, builder.build());
    }
}
