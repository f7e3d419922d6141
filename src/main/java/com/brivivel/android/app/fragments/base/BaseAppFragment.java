package com.brivivel.android.app.fragments.base;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.hannesdorfmann.fragmentargs.FragmentArgs;

import butterknife.ButterKnife;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Reads its arguments, injects itself when it is an AppStageInjectable, inflates
 * getLayoutResId() and binds its views; the subscriptions added go with the view.
 */
public abstract class BaseAppFragment extends Fragment {

    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    protected abstract int getLayoutResId();

    /**
     * The action bar title while this fragment is shown, or null to keep the current one.
     */
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentArgs.inject(this);
        if (this instanceof AppStageInjectable) {
            ((AppStageInjectable) this).injectMembers(getBaseActivity().getComponent());
        }
    }

    /**
     * Views are bound here, so subclasses can use them from onViewCreated on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // clear() unsubscribes and keeps the composite usable for a re-created view
        mSubscriptions.clear();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    protected void addSubscription(Subscription subscription) {
        mSubscriptions.add(subscription);
    }

    public BaseAppActivity getBaseActivity() {
        return (BaseAppActivity) getActivity();
    }
}
