package fr.zenberel.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.R;
import fr.zenberel.modules.menu.ui.MenuFragment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does and sees in the app under Robolectric: the start, the current screen, its texts,
 * a menu entry, a row of a list, a choice in a dialog, the next activity started.
 */
public final class Screens {

    private Screens() {
    }

    /** Starts the app (MainActivity_) with the intent and waits for its first screen. */
    public static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        RecordingCallback.await(() -> current(activity) != null);
        return activity;
    }

    /** The screen shown in the activity's container. */
    public static Fragment current(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The texts the view shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Opens the menu from the top bar's icon and taps the entry. */
    public static void openFromMenu(MainActivity activity, String entry) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        RecordingCallback.await(() -> menuButton(toolbar) != null);
        menuButton(toolbar).performClick();
        RecordingCallback.await(() -> current(activity) instanceof MenuFragment);
        RecyclerView menu = current(activity).requireView().findViewById(R.id.recyclerView);
        RecordingCallback.await(() -> texts(menu).contains(entry));
        row(menu, entry).performClick();
    }

    private static View menuButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /** The row of the list that shows the text. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text + " in " + texts(list));
    }

    /** Taps the option of the list dialog shown last. */
    public static void choose(String option) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> options = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            options.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        dialog.getListView().performItemClick(null, options.indexOf(option), options.indexOf(option));
    }

    /** Waits for the next activity the app starts, and takes it. */
    public static Intent nextStarted() {
        Application application = RuntimeEnvironment.getApplication();
        RecordingCallback.await(() -> shadowOf(application).peekNextStartedActivity() != null);
        return shadowOf(application).getNextStartedActivity();
    }
}
