/*
 * Coroutine body that shows tag chips on a GroupsFragment from a tag list and two counts, but only
 * while the fragment still has a binding and is in tag mode. invoke builds a fresh copy through
 * create and runs invokeSuspend on it at once, which returns Unit without suspending.
 */
package app.groups;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;


import databinding.GroupsBinding;

public final class TagChipsCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    /**
     * Raw list handed unchanged to showTagChips.
     */
    public final List tags;
    public final GroupsFragment fragment;
    public final int allCount;
    public final int noTagCount;

    /**
     * Keeps fragment, tags and counts so create can build a fresh copy for each run.
     */
    public TagChipsCoroutine(GroupsFragment fragment, List tags, int allCount, int noTagCount, Continuation<?> completion) {
        this.fragment = fragment;
        this.tags = tags;
        this.allCount = allCount;
        this.noTagCount = noTagCount;
    }

    /**
     * The scope argument is ignored; only the stored fields are copied.
     */
    public final TagChipsCoroutine create(Object obj, Continuation<?> completion) {
        return new TagChipsCoroutine(this.fragment, this.tags, this.allCount, this.noTagCount, completion);
    }

    @Override
    public final Object invoke(CoroutineScope obj, Continuation<? super Unit> obj2) {
        return create(obj, obj2).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        GroupsFragment fragment = this.fragment;
        GroupsBinding binding = fragment._binding;
        // Skips the update when the binding is null or tag mode was turned off before this ran, so
        // chips are never drawn on a missing view.
        if (binding != null && fragment.tagMode) {
            fragment.showTagChips(this.allCount, this.noTagCount, this.tags);
        }
        return Unit.INSTANCE;
    }
}
