/*
 * Click handler bound to one SubscriptionsFragment, with its effect chosen by an action code fixed
 * at construction. Code 0 reloads the fragment's items. Any other code only shows a short fixed
 * toast.
 */
package app.admin;

import android.view.View;
import android.widget.Toast;

public final class ClickActionListener implements View.OnClickListener {
    public final int action;
    public final SubscriptionsFragment fragment;

    public ClickActionListener(int action, SubscriptionsFragment subscriptionsFragment) {
        this.action = action;
        this.fragment = subscriptionsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // The reload is requested with a null argument.
                this.fragment.loadItems(null);
                return;
            default:
                SubscriptionsFragment subscriptionsFragment = this.fragment;
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached when the click arrives.
                Toast.makeText(subscriptionsFragment.requireContext(),
                        "\u041d\u0435 \u0440\u0435\u0430\u043b\u0438\u0437\u043e\u0432\u0430\u043d\u043e", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
