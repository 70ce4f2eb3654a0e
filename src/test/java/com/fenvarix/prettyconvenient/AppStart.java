package com.fenvarix.prettyconvenient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvarix.prettyconvenient.constants.Globals;
import com.squareup.picasso.PicassoProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start (README): does the host's part that Robolectric leaves undone, starts the launcher
 * entry named by -Dentry ("Shop", "Order History" or "Review Us") and prints its screen. Named so
 * that the normal test run skips it; the tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    static PausedExecutorService tasks;

    /** The shop server stand-in (once a JVM, Globals pointed at it), Picasso's provider, AsyncTask. */
    public static void host() throws Exception {
        if (System.getProperty("shop.server") == null) {
            final Process server = new ProcessBuilder("python3", new File("stubs/shop_server.py").getAbsolutePath(), "0")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            System.setProperty("shop.server",
                    new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
        }
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenvarix.prettyconvenient.com.squareup.picasso");
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        Globals.cartList.clear();
        Globals.savedActivities.clear();
    }

    /** Resolves the launcher entry with this label through the manifest and starts it. */
    public static Activity launch(String label) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo entry : pm.queryIntentActivities(main, 0)) {
            if (label.equals(entry.loadLabel(pm).toString())) {
                return start(new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name));
            }
        }
        throw new AssertionError("no launcher entry " + label);
    }

    /** Starts the activity the intent names and lets its loading finish. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the activity that this one started last. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return start(intent);
    }

    /** The class name of the activity that this one started last. */
    public static String startedClass(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Clicks the view and lets what it starts finish. */
    public static void click(View view) throws Exception {
        view.performClick();
        settle();
    }

    /** Runs the queued background tasks and the main looper until both are idle. */
    public static void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
    }

    /** The alert showing now. */
    public static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no alert showing");
        }
        return dialog;
    }

    public static String alertMessage() {
        return shadowOf(alert()).getMessage().toString();
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the alert showing now. */
    public static void press(int button) {
        alert().getButton(button).performClick();
        settle();
    }

    /** The visible texts under the view, top to bottom, and those of a dialog showing over it. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        host();
        Activity activity = launch(System.getProperty("entry", "Shop"));
        System.out.println("== " + ((TextView) activity.findViewById(R.id.header_title)).getText());
        for (String text : texts(activity.findViewById(android.R.id.content))) {
            System.out.println(text);
        }
    }
}
