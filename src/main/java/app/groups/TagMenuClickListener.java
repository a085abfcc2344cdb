/*
 * Handles clicks on the groups fragment's tag menu buttons according to a fixed mode. One mode
 * flips the fragment's tag mode, refreshes its content and spins the clicked view. The other modes
 * start TagContactsActivity with a marker tag name instead of a real tag.
 */
package app.groups;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;

import ru.zenlalia.yasync.ui.tags.TagContactsActivity;

// mode 0 toggles tag mode, 1 opens all contacts, anything else opens contacts without tags
public final class TagMenuClickListener implements View.OnClickListener {
    public final GroupsFragment fragment;
    public final int mode;

    public TagMenuClickListener(GroupsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        GroupsFragment fragment = this.fragment;
        switch (this.mode) {
            case 0:
                // Flipped before refreshContent, so the refresh sees the new mode.
                fragment.tagMode = !fragment.tagMode;
                fragment.refreshContent();
                // A 0 to 360 degree turn ends at the starting angle, so after 300 ms the view
                // looks as it did.
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", new float[]{0f, 360f});
                animator.setDuration(300L);
                animator.start();
                return;
            case 1:
                Intent intent = new Intent(fragment.requireContext(), TagContactsActivity.class);
                // Passes the marker __all__ under the tag_name extra in place of a real tag name.
                intent.putExtra("tag_name", "__all__");
                fragment.startActivity(intent);
                return;
            default:
                Intent intent2 = new Intent(fragment.requireContext(), TagContactsActivity.class);
                // Uses the marker __no_tags__, so the activity can tell this case from mode 1.
                intent2.putExtra("tag_name", "__no_tags__");
                fragment.startActivity(intent2);
                return;
        }
    }
}
