package app.admin;

import java.util.List;

import ru.zenlalia.yasync.admin.AdminActivity;
import tabs.TabConfigurator;
import tabs.TabEntry;

/**
 * Sets a tab's title from the item at the position; kind picks the element type.
 */
public final class ItemBinder implements TabConfigurator {
    public final int kind;
    public final List items;

    public ItemBinder(int kind, List list) {
        this.kind = kind;
        this.items = list;
    }

    @Override // tabs.TabConfigurator
    public final void bind(TabEntry holder, int position) {
        List items = this.items;
        switch (this.kind) {
            case 0:
                int defaultValue = AdminActivity.defaultValue;
                // Kind 0 expects TabInfo elements; any other element type throws
                // ClassCastException here.
                holder.setText(((TabInfo) items.get(position)).title);
                break;
            default:
                // Every kind other than 0 expects SubTabInfo elements.
                holder.setText(((SubTabInfo) items.get(position)).title);
                break;
        }
    }
}
