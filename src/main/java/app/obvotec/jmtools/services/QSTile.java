/*
 * Adds a quick settings tile whose click opens ADBShellActivity in a new task and collapses the
 * notification shade.
 */
package app.obvotec.jmtools.services;

import android.content.Intent;
import android.service.quicksettings.TileService;

import app.obvotec.jmtools.activity.ADBShellActivity;

public final class QSTile extends TileService {
    @Override
    public void onClick() {
        super.onClick();
        Intent intent = new Intent(getApplicationContext(), ADBShellActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityAndCollapse(intent);
    }
}
