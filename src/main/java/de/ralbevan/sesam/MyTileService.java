/*
 * A click on the quick-settings tile starts the reply-driven notification prompt, which asks for
 * the master password first.
 */
package de.ralbevan.sesam;

import android.service.quicksettings.TileService;

/**
 * Quick-settings tile: a click starts the notification flow with the master-password prompt.
 */
public class MyTileService extends TileService
{
    @Override
    public void onClick()
    {
        NotificationHandler.createInsertMasterPw(this);
    }
}
