/*
 * Broadcast receiver whose onReceive does nothing, so any delivered intent is ignored.
 */
package ru.zenlalia.yasync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class PackageChangedTrigger extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {}
}
