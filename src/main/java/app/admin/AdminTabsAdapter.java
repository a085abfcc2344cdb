/*
 * Supplies ViewPager2 pages for two screens, and the constructor that ran decides which. The
 * activity form builds each page by invoking the factory of a TabInfo. The fragment form builds
 * one SubscriptionsFragment per SubTabInfo, tagged with that entry's type. ItemBinder treats its
 * lists with the same codes: 0 means TabInfo and any other value means SubTabInfo. Tab titles
 * therefore match pages only when both classes get the same list under matching codes.
 */
package app.admin;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;

import androidx.viewpager2.adapter.FragmentStateAdapter;
import ru.zenlalia.yasync.admin.AdminActivity;

public final class AdminTabsAdapter extends FragmentStateAdapter {
    /**
     * Set to 0 when built for the activity and 1 when built for a fragment; createFragment sends
     * every value other than 0 to the subscriptions branch.
     */
    public final int type;
    /**
     * Raw list indexed by page position; it holds TabInfo for type 0 and SubTabInfo otherwise, and
     * a mismatched element fails with ClassCastException in createFragment.
     */
    public final List items;

    public AdminTabsAdapter(AdminTabsFragment adminTabsFragment, List list) {
        // Using the fragment's child manager and lifecycle ties the pages to the hosting fragment
        // rather than to the activity.
        super(adminTabsFragment.getChildFragmentManager(), adminTabsFragment.getLifecycle());
        this.type = 1;
        this.items = list;
    }

    public AdminTabsAdapter(AdminActivity adminActivity, List list) {
        super(adminActivity);
        this.type = 0;
        this.items = list;
    }

    @Override
    public final int getItemCount() {
        switch (this.type) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final Fragment createFragment(int position) {
        switch (this.type) {
            case 0:
                // The factory's result is cast to Fragment, so a factory that returns any other
                // type throws here.
                return (Fragment) ((TabInfo) this.items.get(position)).factory.invoke();
            default:
                SubTabType subTabType = ((SubTabInfo) this.items.get(position)).type;
                SubscriptionsFragment subscriptionsFragment = new SubscriptionsFragment();
                Bundle bundle = new Bundle();
                // Only the enum constant's name is passed, under tab_type, so renaming a
                // SubTabType constant changes the value the fragment receives.
                bundle.putString("tab_type", subTabType.name());
                subscriptionsFragment.setArguments(bundle);
                return subscriptionsFragment;
        }
    }
}
