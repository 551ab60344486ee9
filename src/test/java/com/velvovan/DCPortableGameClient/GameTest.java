/*
 * Base of the Robolectric tests: launch builds the activity, and the helpers read views by
 * resource name and log lines by tag. ShadowLog keeps lines for the whole test, across repeated
 * launches.
 */
package com.velvovan.DCPortableGameClient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Launches the game activity as Android does and reads what reached the native game. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<DCPortableGameClient> controller;
    protected DCPortableGameClient activity;

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Builds the launcher activity of the manifest; set up as Android starts it, visible. */
    protected DCPortableGameClient launch() {
        Intent start = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        controller = Robolectric.buildActivity(DCPortableGameClient.class, start);
        // setup runs create, start, postCreate, resume and visible in order; a second launch
        // replaces both fields with a fresh activity.
        activity = controller.setup().get();
        return activity;
    }

    protected View view(String name) {
        // The id is resolved by name at run time, so tests refer to views with plain strings.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    protected static void idle() {
        // Runs the tasks posted to the main looper, such as those queued through a Handler, before
        // the test reads their result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** What reached the native game, in order. */
    protected static List<String> game() {
        return logs("libmain");
    }

    protected static String lastToGame() {
        List<String> lines = game();
        // Throws IndexOutOfBoundsException if nothing has reached the game yet.
        return lines.get(lines.size() - 1);
    }
}
