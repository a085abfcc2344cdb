package app.settings;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Set;

/**
 * Keeps selected in step with a multi-choice dialog; the set is shared and changed in place.
 */
public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final ArrayList items;
    public final Set selected;

    public MultiChoiceListener(ArrayList items, Set selected) {
       this.items = items;
       this.selected = selected;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
         // which indexes items, so items must hold a String at every position the dialog shows.
         String field = (String) items.get(which);
       // A checked entry is taken out of the set, an unchecked one is put in
       if (isChecked) {
           selected.remove(field);
       } else {
           selected.add(field);
       }
   }
}
