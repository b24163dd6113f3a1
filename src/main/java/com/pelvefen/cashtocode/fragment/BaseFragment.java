/*
 * Base fragment that stores a trace object handed over through TraceFieldInterface, reports each
 * start and stop to the ApplicationStateMonitor singleton, and offers typed findView helpers that
 * search a given parent or, when the parent is null, the hosting activity.
 */
package com.pelvefen.cashtocode.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import java.util.Locale;

@Instrumented
public class BaseFragment extends Fragment implements TraceFieldInterface {

    public Trace _nr_trace = null;
    private Locale mLocale = null;

    public BaseFragment() {
        super();
    }

    /**
     * Stores the trace handed over by the New Relic agent.
     */
    @Override
    public void _nr_setTrace(Trace trace) {
        _nr_trace = trace;
    }

    <E extends View> E findView(View viewParent, int id) {
        // With a null parent the lookup goes through getActivity(), so the fragment must be
        // attached; the result is an unchecked cast to the caller's type.
        return viewParent != null
                ? (E) viewParent.findViewById(id) : (E) getActivity().findViewById(id);
    }

    <E extends View> E findView(View viewParent, int id, Class<E> type) {
        // A non-null type checks the cast with Class.cast, so a wrong type throws
        // ClassCastException here; a null type falls back to the unchecked overload.
        return type != null
                ? viewParent != null ? type.cast(viewParent.findViewById(id))
                : type.cast(getActivity().findViewById(id)) : findView(viewParent, id);
    }

    <E extends View> E findView(int id) {
        return findView(null, id);
    }

    protected <E extends View> E findView(int id, Class<E> type) {
        return findView(null, id, type);
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
