package com.brivivel.android.app.fragments.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.confz9c0r4.R;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * The signup screen, opened through SignupFragmentBuilder.
 */
@FragmentWithArgs
public class SignupFragment extends BaseAppFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.text)).setText(R.string.sign_up);
    }
}
