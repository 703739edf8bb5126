/*
 * Builds the activity class from -Dscreen, which defaults to JuzListActivity, and turns -Dextras
 * into intent extras. It then starts StandInServer, binds the player service, sets up the activity
 * and lets the main looper run for -Dwait milliseconds, 1500 by default. Finally it walks the view
 * tree depth-first and prints each shown TextView's text. The server is stopped in finally even
 * when setup throws.
 */
package com.zenvitor.async.digital.masbaha.start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The start command: opens the activity named by -Dscreen with the intent extras of -Dextras
 * ("id=2;name=Al-Baqara;url=http://..."; whole numbers are int extras), with the stand-in server
 * answering the network and AudioPlayerService bound, then prints the title and the texts on screen.
 * It asserts nothing; the plain test command does not run it (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenStart {

    @Test
    public void start() throws Exception {
        Class<? extends Activity> screen = Class.forName("com.zenvitor.async.digital.masbaha.activity."
                + System.getProperty("screen", "JuzListActivity")).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (String extra : System.getProperty("extras", "").split(";")) {
            // The split is at the first = only, so a value that itself contains = keeps it.
            // Entries with no =, including the empty default, are skipped.
            String[] pair = extra.split("=", 2);
            if (pair.length < 2) {
                continue;
            }
            // An optional minus and digits make an int extra: id=2 becomes int 2, name=Al-Baqara a
            // String. A number too large for int throws.
            if (pair[1].matches("-?\\d+")) {
                intent.putExtra(pair[0], Integer.parseInt(pair[1]));
            } else {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        StandInServer server = AppHost.startStandIn();
        try {
            AppHost.bindPlayerService();
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // The condition is never true, so this always waits the full time.
            AppHost.idleUntil(() -> false, Long.getLong("wait", 1500));
            System.out.println("== " + activity.getTitle());
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
