/*
 * Receives the inline replies to the prompts NotificationHandler posts and drives a two-step
 * exchange. A reply to the master password prompt posts the domain prompt carrying that password.
 * A reply to the domain prompt looks the domain up by name, derives the password with the Sesam
 * variant that takes no views, posts it through setPasswordNotification, and posts the domain
 * prompt again so further domains can be entered with the same master password.
 */
package de.ralbevan.sesam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import de.ralbevan.sesam.model.Domain;
import de.ralbevan.sesam.model.JsonStorage;

public class NotificationReplyReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if( NotificationHandler.MASTERPASSWD_ACTION.equals(intent.getAction()) )
        {
            // A master password was entered and now we need a domain:
            CharSequence masterPwd = getReplyMessage(intent);
            // getReplyMessage gives null when the intent holds no reply, and then nothing is
            // posted.
            if( masterPwd != null )
            {
                NotificationHandler.createInsertDomain(context, masterPwd.toString());
            }
        }
        else if( NotificationHandler.DOMAIN_ACTION.equals(intent.getAction()) )
        {
            System.out.println(NotificationHandler.DOMAIN_ACTION);
            String masterpassword = intent.getStringExtra(NotificationHandler.MASTERPASSWORD);
            CharSequence domain = getReplyMessage(intent);

            if( domain != null )
            {
                // A domain was entered and now we can generat a Password:
                final JsonStorage jsonStorage = JsonStorage.load(context);
                final String domainName = domain.toString();
                Domain d = null;

                // The comparison is exact and case-sensitive; the first domain with that name is
                // used.
                for( Domain x : jsonStorage.getDomains() )
                {
                    if( x.getName().equals(domainName) )
                    {
                        d = x;
                        break;
                    }
                }

                // The profile is looked up twice, here to check it and again as the argument
                // below.
                if( d != null && jsonStorage.getProfilById(d.getProfilID()) != null )
                {
                    NotificationHandler.setPasswordNotification(context,
                            domainName,
                            Sesam.getPasswordSesam(
                                    context,
                                    masterpassword,
                                    d,
                                    jsonStorage.getProfilById(d.getProfilID())
                            )
                    );
                    NotificationHandler.createInsertDomain(context, masterpassword);
                }
                else
                {
                    // For an unknown domain, or one whose profile is gone, the title carries the
                    // message and the clipboard is set to an empty string.
                    NotificationHandler.setPasswordNotification(context, domainName + " does not exist", "");
                    NotificationHandler.createInsertDomain(context, masterpassword);
                }
            }
        }
    }

    /**
     * The action set here is what onReceive compares to choose the step.
     */
    public static Intent getReplyMessageIntent(Context context, String action)
    {
        Intent intent = new Intent(context, NotificationReplyReceiver.class);
        intent.setAction(action);
        return intent;
    }

    /**
     * Null when the intent has no RemoteInput results or no text under KEY_REPLY.
     */
    private static CharSequence getReplyMessage(Intent intent)
    {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if( remoteInput != null )
        {
            return remoteInput.getCharSequence(NotificationHandler.KEY_REPLY);
        }
        return null;
    }
}
