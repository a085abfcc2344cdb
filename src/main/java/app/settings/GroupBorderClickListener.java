/*
 * Handles a pick in a colour dialog for one group: the chosen index selects a colour, which is
 * stored in or removed from the shared preferences under that group's key. A short toast then
 * shows a fixed prefix followed by the chosen name.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import ru.zenlalia.yasync.settings.SettingsActivity;

public final class GroupBorderClickListener implements DialogInterface.OnClickListener {
    public final int[] colors;
    public final SettingsActivity activity;
    public final String[] names;
    public final SharedPreferences prefs;
    public final long groupId;

    public GroupBorderClickListener(int[] colors, SharedPreferences prefs, long groupId, SettingsActivity activity, String[] names) {
           this.colors = colors;
        this.prefs = prefs;
       this.groupId = groupId;
        this.activity = activity;
        this.names = names;
   }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
       // which indexes both colors and names, so the two arrays must line up and cover every
       // dialog entry, or this throws ArrayIndexOutOfBoundsException.
       int color = colors[which];
       // A colour of 0 clears the stored border colour
       if (color == 0) {
           // The key is built per group, e.g. groupId 42 gives group_border_42; apply saves
           // without blocking the caller.
           prefs.edit().remove("group_border_" + groupId).apply();
       } else {
           prefs.edit().putInt("group_border_" + groupId, color).apply();
       }
       String message = "\u0426\u0432\u0435\u0442 \u043e\u0431\u0432\u043e\u0434\u043a\u0438: " + names[which];
       Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
   }
}
