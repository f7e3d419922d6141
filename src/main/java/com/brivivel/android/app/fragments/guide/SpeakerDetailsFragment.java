package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.features.items.Speaker;
import com.brivivel.confz9c0r4.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * Shows the speaker's name.
 */
@FragmentWithArgs
public class SpeakerDetailsFragment extends BaseAppFragment {

    @Arg
    Speaker speaker;

    public static SpeakerDetailsFragment newInstance(Speaker speaker) {
        return new SpeakerDetailsFragmentBuilder(speaker).build();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.text)).setText(speaker.name);
    }

    @Override
    public String getTitle(Context context) {
        return speaker.name;
    }
}
