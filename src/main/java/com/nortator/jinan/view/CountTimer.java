package com.nortator.jinan.view;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.nortator.jinan.R;

/**
 * 60 s count-down on a "get code" button: while it runs the button is disabled and shows the
 * seconds left; at the end it shows its own text again and can be pressed.
 */
public class CountTimer extends CountDownTimer {
    private final TextView textView;
    private final CharSequence text;

    public CountTimer(TextView textView) {
        super(60 * 1000, 1000);
        this.textView = textView;
        this.text = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setText(textView.getContext().getString(R.string.ui_count_timer_text, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        textView.setText(text);
        textView.setEnabled(true);
    }
}
