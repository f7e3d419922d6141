/*
 * Base for screens that show one text: it supplies the layout and sets the layout's text view once
 * the view exists.
 */
package com.brivivel.android.app.fragments.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivivel.confz9c0r4.R;

/**
 * The plainest screen: one text, from getContentText().
 */
public abstract class TextFragment extends BaseAppFragment {

    protected abstract CharSequence getContentText();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreate has filled the @Arg fields, so getContentText may read them; the
        // layout must contain a TextView with the id text.
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.text)).setText(getContentText());
    }
}
