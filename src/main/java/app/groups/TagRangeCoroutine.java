package app.groups;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;


import databinding.GroupsBinding;

public final class TagRangeCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final List contacts;
    public final GroupsFragment fragment;
    public final int from;
    public final int to;

    /**
     * Keeps fragment, list and range so create can build a fresh copy for each run.
     */
    public TagRangeCoroutine(GroupsFragment fragment, List list, int from, int to, Continuation<?> completion) {
        this.fragment = fragment;
        this.contacts = list;
        this.from = from;
        this.to = to;
    }

    public final TagRangeCoroutine create(Object obj, Continuation<?> completion) {
        int iFrom = this.from;
        int iTo = this.to;
        return new TagRangeCoroutine(this.fragment, this.contacts, iFrom, iTo, completion);
    }

    @Override
    public final Object invoke(CoroutineScope obj, Continuation<? super Unit> obj2) {
        return create(obj, obj2).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        GroupsFragment fragment = this.fragment;
        GroupsBinding binding = fragment._binding;
        // The fragment may have lost its view or left tag mode before this runs; chips are drawn
        // only while the binding exists and tag mode is still on.
        if (binding != null && fragment.tagMode) {
            fragment.showTagChips(this.from, this.to, this.contacts);
        }
        // Always finishes without suspending, returning the unit value.
        return Unit.INSTANCE;
    }
}
