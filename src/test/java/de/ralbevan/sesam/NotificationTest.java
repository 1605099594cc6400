/*
 * Tests the notification side of the app. Tapping a derived password copies it and posts a
 * notification whose dismissal clears the clipboard. The quick-settings tile starts a reply-driven
 * prompt that takes the master password first and then any number of domains. Replies are
 * simulated by putting RemoteInput results into the action's intent.
 */
package de.ralbevan.sesam;

import static de.ralbevan.sesam.Fixtures.DOMAIN;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import de.ralbevan.sesam.model.JsonStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Test
    public void tappedPasswordIsCopiedUntilTheNotificationIsDismissed() throws Exception
    {
        Fixtures.storeDomain(app, DOMAIN);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((EditText) activity.findViewById(R.id.masterpwd)).setText(Fixtures.MASTER);
        activity.findViewById(R.id.button).performClick();
        TextView pwd = activity.findViewById(R.id.pwd);
        Fixtures.idleUntil(() -> !pwd.getText().toString().equals("please wait..."));
        // Tapping the derived password copies it and posts notification id 0.
        pwd.performClick();

        assertEquals(Fixtures.PASSWORD, clipboard());
        Notification copied = shadowOf(notifications).getNotification(0);
        assertEquals(DOMAIN, copied.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Password in clipboard!", copied.extras.getString(Notification.EXTRA_TEXT));

        // deleteIntent is what the system fires on dismissal. Here it reaches ClearClipboard,
        // which empties the clipboard.
        copied.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", clipboard());
    }

    @Test
    public void tileAsksForTheMasterPasswordThenDerivesEachDomainTyped() throws Exception
    {
        Fixtures.storeDomain(app, DOMAIN);
        // Only the tile's click is needed to post the first prompt.
        Robolectric.setupService(MyTileService.class).onClick();
        assertEquals("master password", prompt().title);

        reply(Fixtures.MASTER);
        assertEquals("domain", prompt().title);

        // A known domain puts its password on the clipboard and names the domain in notification
        // id 0.
        reply(DOMAIN);
        assertEquals(Fixtures.PASSWORD, clipboard());
        assertEquals(DOMAIN, shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
        // The prompt stays on domain, so further domains reuse the master password without asking
        // for it again.
        assertEquals("domain", prompt().title);

        reply("unknown.org");
        // An unknown domain empties the clipboard instead of leaving the previous password there.
        assertEquals("", clipboard());
        assertEquals("unknown.org does not exist", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TITLE));

        // Nor is a domain whose profile is gone.
        JsonStorage storage = JsonStorage.load(app);
        // The domain remains but no profile matches its id, and the reply reports this the same
        // way as an unknown domain.
        storage.getProfile().clear();
        storage.save(app);
        reply(DOMAIN);
        assertEquals(DOMAIN + " does not exist", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    private Notification.Action prompt()
    {
        // The prompt is posted under id 12345, and its first action carries the RemoteInput.
        return shadowOf(notifications).getNotification(12345).actions[0];
    }

    /**
     * Answers the posted prompt as the notification shade does: the typed text as a RemoteInput
     * result on the action's intent.
     */
    private void reply(String text) throws Exception
    {
        Notification.Action action = prompt();
        Intent results = new Intent();
        Bundle typed = new Bundle();
        typed.putCharSequence(NotificationHandler.KEY_REPLY, text);
        // Stores the typed text under the action's RemoteInput keys; KEY_REPLY must be the key the
        // handler reads.
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), results, typed);
        // The results intent is filled into the action's PendingIntent, as when the user sends a
        // reply.
        action.actionIntent.send(app, 0, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String clipboard()
    {
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }
}
