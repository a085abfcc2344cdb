/*
 * Wraps a ContactBinding as a RecyclerView row holder, keeping the binding public so an adapter
 * can fill the row's views.
 */
package app.groups;

import cards.ContactBinding;

import com.google.android.material.card.MaterialCardView;

import androidx.recyclerview.widget.RecyclerView;

public final class CardViewHolder extends RecyclerView.ViewHolder {
    public final ContactBinding binding;

    public CardViewHolder(ContactBinding binding) {
        // The cast throws ClassCastException unless the binding's root is a MaterialCardView.
        super((MaterialCardView) binding.root);
        this.binding = binding;
    }
}
