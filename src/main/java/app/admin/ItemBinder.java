/*
 * Sets each tab's text for a TabLayoutMediator from a list of tab descriptors. The kind code picks
 * the element type: 0 casts elements to TabInfo and any other value casts them to SubTabInfo. This
 * mirrors the codes AdminTabsAdapter uses, so a position indexes the same entry that built the
 * page.
 */
package app.admin;

import java.util.List;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class ItemBinder implements TabLayoutMediator.TabConfigurationStrategy {
    public final int kind;
    public final List items;

    public ItemBinder(int kind, List list) {
        this.kind = kind;
        this.items = list;
    }

    @Override // TabLayoutMediator.TabConfigurationStrategy
    public final void onConfigureTab(TabLayout.Tab holder, int position) {
        List items = this.items;
        switch (this.kind) {
            case 0:
                // The mediator supplies positions up to the adapter's item count, so this list
                // must be at least that long or get throws.
                holder.setText(((TabInfo) items.get(position)).getTitle());
                break;
            default:
                holder.setText(((SubTabInfo) items.get(position)).getTitle());
                break;
        }
    }
}
