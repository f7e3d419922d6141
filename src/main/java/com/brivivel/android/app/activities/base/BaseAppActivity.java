package com.brivivel.android.app.activities.base;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brivivel.android.app.AppStageApplication;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;

public class BaseAppActivity extends AppCompatActivity {

    /**
     * The shown fragment's title also comes back after Back and after recreation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().addOnBackStackChangedListener(this::showContentTitle);
        showContentTitle();
    }

    /**
     * Shows fragment as the content; the one shown before stays on the back stack. The action
     * bar takes the fragment's title when it has one.
     */
    public void switchContent(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        if (getFragmentManager().findFragmentById(android.R.id.content) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        getFragmentManager().executePendingTransactions();
        showContentTitle();
    }

    private void showContentTitle() {
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        String title = fragment instanceof BaseAppFragment ? ((BaseAppFragment) fragment).getTitle(this) : null;
        if (title != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) super.onBackPressed();
    }

    public AppStageComponent getComponent() {
        return ((AppStageApplication) getApplication()).getComponent();
    }
}
