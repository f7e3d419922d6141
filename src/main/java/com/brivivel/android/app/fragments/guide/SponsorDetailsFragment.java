package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.features.items.Sponsor;
import com.brivivel.confz9c0r4.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * Shows the sponsor's name.
 */
@FragmentWithArgs
public class SponsorDetailsFragment extends BaseAppFragment {

    @Arg
    Sponsor sponsor;

    public static SponsorDetailsFragment newInstance(Sponsor sponsor) {
        return new SponsorDetailsFragmentBuilder(sponsor).build();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.text)).setText(sponsor.name);
    }

    @Override
    public String getTitle(Context context) {
        return sponsor.name;
    }
}
