package app.groups;

import X1.w_2;

import d2.i;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import l2.p_2;

import b2.d_2;

import bindings.GroupsBinding;

public final class TagRangeCoroutine extends i implements p_2 {
    public final List contacts;
    public final GroupsFragment fragment;
    public final int from;
    public final int to;

    /**
     * Keeps fragment, list and range so create can build a fresh copy for each run.
     */
    public TagRangeCoroutine(GroupsFragment fragment, List list, int from, int to, d_2 completion) {
        super(2, completion);
        this.fragment = fragment;
        this.contacts = list;
        this.from = from;
        this.to = to;
    }

    @Override
    public final d_2 create(Object obj, d_2 completion) {
        int iFrom = this.from;
        int iTo = this.to;
        return new TagRangeCoroutine(this.fragment, this.contacts, iFrom, iTo, completion);
    }

    @Override // l2.p_2
    public final Object invoke(Object obj, Object obj2) {
        return ((TagRangeCoroutine) create((CoroutineScope) obj, (d_2) obj2)).invokeSuspend(w_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        c2.a_2 coroutineSuspended = c2.a_2.COROUTINE_SUSPENDED;
        a.a_2.A(obj);
        GroupsFragment fragment = this.fragment;
        GroupsBinding binding = fragment.binding;
        w_2 unit = w_2.a;
        // The fragment may have lost its view or left tag mode before this runs; chips are drawn
        // only while the binding exists and tag mode is still on.
        if (binding != null && fragment.tagMode) {
            fragment.showTagChips(this.from, this.to, this.contacts);
        }
        // Always finishes without suspending, returning the unit value.
        return unit;
    }
}
