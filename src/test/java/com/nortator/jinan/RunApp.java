package com.nortator.jinan;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app in its host from the launcher activity and prints what the screen shows; with
 * run.email and run.password it logs in and prints the main screen too. Not part of the test run:
 * see README.
 */
public class RunApp extends AppHarness {

    @Test
    public void run() throws Exception {
        Activity screen = launch();
        print(screen);
        String email = System.getProperty("run.email");
        if (email != null) {
            screen = login(email, System.getProperty("run.password", ""));
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                idle();
            }
            print(screen);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
