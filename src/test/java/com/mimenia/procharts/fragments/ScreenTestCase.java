package com.mimenia.procharts.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mimenia.procharts.AppTestCase;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.model.AppDatabase;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** Taps, texts and dialogs of the settings, waypoint and track screens, opened from the drawer. */
public abstract class ScreenTestCase extends AppTestCase {
    protected MainActivity activity;

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in, starts MainActivity and taps a drawer row. */
    protected void open(int drawerRow) {
        activity = startMain().get();
        click(drawerRow);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The views' texts, joined by spaces. */
    protected String texts(int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) {
            all.append(all.length() == 0 ? "" : " ").append(text(id));
        }
        return all.toString();
    }

    protected void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected int screen() {
        return activity.navController.getCurrentDestination().getId();
    }

    /** The toolbar's up button. */
    protected void back() {
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) {
                activity.toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /** The first view of the type in the tree. */
    protected static <T extends View> T find(View v, Class<T> type) {
        T found = type.isInstance(v) ? type.cast(v) : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), type);
        }
        return found;
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the latest list dialog and returns its text. */
    protected static String pick(int which) {
        String item = String.valueOf(dialog().getListView().getAdapter().getItem(which));
        dialog().getListView().performItemClick(null, which, which);
        idle();
        return item;
    }

    protected static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    protected static String details() {
        return ((TextView) dialog().findViewById(com.mimenia.procharts.R.id.txv_details)).getText().toString();
    }

    /** Runs the settings screens' delayed return. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A database call off the main thread, as the app makes them (Room refuses the main thread). */
    protected <T> T db(Callable<T> call) {
        try {
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected AppDatabase data() {
        return AppDatabase.getInstance(app);
    }
}
