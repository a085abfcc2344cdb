package app.groups;

import cards.ContactBinding;

import com.google.android.material.card.MaterialCardView;

import app.scroll.e0_2;

/**
 * Holds the card binding so the adapter can reach its views; the root is cast to MaterialCardView.
 */
public final class CardViewHolder extends e0_2 {
    public final ContactBinding binding;

    public CardViewHolder(ContactBinding binding) {
        super((MaterialCardView) binding.root);
        this.binding = binding;
    }
}
