package com.nortator.jinan.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.jinan.R;

/**
 * The app's dialogs, all built on R.layout.custom_dialog: an optional icon or spinner, a title,
 * the message R.id.dialog_msg, a second message R.id.dialog_seceond_msg and up to two buttons.
 * The factories only build the dialog; callers show it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
    }

    /**
     * An empty or null text hides the view.
     */
    private CustomDialog text(int id, String text) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * An empty or null text hides the button; a null listener makes it just close the dialog.
     */
    private CustomDialog button(int id, String text, View.OnClickListener listener) {
        Button button = (Button) findViewById(id);
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return this;
    }

    private CustomDialog progress() {
        findViewById(R.id.dialog_progress).setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Title, message and one confirm button.
     */
    public static CustomDialog createErrorDialog(Context context, String title, String msg,
                                                 View.OnClickListener listener) {
        return new CustomDialog(context).text(R.id.dialog_title, title).text(R.id.dialog_msg, msg)
                .button(R.id.dialog_btn1, context.getString(R.string.definite_text), listener);
    }

    public static CustomDialog createErrorDialog(Context context, String title, String msg,
                                                 String btn1, View.OnClickListener listener1,
                                                 String btn2, View.OnClickListener listener2) {
        return new CustomDialog(context).text(R.id.dialog_title, title).text(R.id.dialog_msg, msg)
                .button(R.id.dialog_btn1, btn1, listener1).button(R.id.dialog_btn2, btn2, listener2);
    }

    public static CustomDialog createProgressDialog(Context context, String msg) {
        return new CustomDialog(context).progress().text(R.id.dialog_msg, msg);
    }

    public static CustomDialog createProgressDialog(Context context, String title, String tips) {
        return new CustomDialog(context).progress().text(R.id.dialog_title, title).text(R.id.dialog_msg, tips);
    }

    /**
     * A spinner alone.
     */
    public static CustomDialog createLoadingDialog(Context context) {
        return new CustomDialog(context).progress();
    }

    /**
     * A spinner, the message in R.id.dialog_msg and one button.
     */
    public static CustomDialog createNetProgressDialog(Context context, String msg, String btn,
                                                       View.OnClickListener listener) {
        return new CustomDialog(context).progress().text(R.id.dialog_msg, msg)
                .button(R.id.dialog_btn1, btn, listener);
    }

    /**
     * An icon, the title in R.id.dialog_msg, the message in R.id.dialog_seceond_msg and up to two
     * buttons.
     */
    public static CustomDialog createNetProgressDialog(Context context, int icon, String title, String msg,
                                                       String btn1, View.OnClickListener listener1,
                                                       String btn2, View.OnClickListener listener2) {
        CustomDialog dialog = new CustomDialog(context).text(R.id.dialog_msg, title)
                .text(R.id.dialog_seceond_msg, msg)
                .button(R.id.dialog_btn1, btn1, listener1).button(R.id.dialog_btn2, btn2, listener2);
        ImageView iconView = (ImageView) dialog.findViewById(R.id.dialog_icon);
        iconView.setImageResource(icon);
        iconView.setVisibility(View.VISIBLE);
        return dialog;
    }
}
