package com.brivivel.android.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivivel.confz9c0r4.R;

/**
 * Shows either its XML child (CONTENT), a spinner with the latest progress text (PROGRESS) or an
 * error message (ERROR). The spinner and the texts are added in code after inflation.
 */
public class ProgressLayout extends FrameLayout {

    public enum State { PROGRESS, ERROR, CONTENT }

    private View mContent;
    private LinearLayout mProgress;
    private TextView mProgressText;
    private TextView mErrorText;

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);

        mProgress = new LinearLayout(getContext());
        mProgress.setOrientation(LinearLayout.VERTICAL);
        mProgress.setGravity(Gravity.CENTER);
        mProgress.addView(new ProgressBar(getContext()));
        mProgressText = new TextView(getContext());
        mProgress.addView(mProgressText);
        addView(mProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mErrorText = new TextView(getContext());
        mErrorText.setGravity(Gravity.CENTER);
        addView(mErrorText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        switchState(State.CONTENT);
    }

    public void switchState(State state) {
        switchState(state, null);
    }

    /**
     * message is shown in the ERROR state; null shows the default error text.
     */
    public void switchState(State state, String message) {
        mContent.setVisibility(state == State.CONTENT ? VISIBLE : GONE);
        mProgress.setVisibility(state == State.PROGRESS ? VISIBLE : GONE);
        mErrorText.setVisibility(state == State.ERROR ? VISIBLE : GONE);
        mErrorText.setText(message != null ? message : getContext().getString(R.string.error_default));
    }

    public void setProgress(String text) {
        mProgressText.setText(text);
    }
}
