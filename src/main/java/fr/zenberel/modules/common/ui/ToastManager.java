/*
 * Builds a custom-styled toast from one layout and a background drawable, and keeps the last toast
 * so that showing another cancels it first. The public methods only resolve the string and pick
 * the drawable; show does the work.
 */
package fr.zenberel.modules.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import fr.zenberel.modules.common.R;

/**
 * Shows short messages that confirm an action (positive, in green) or report that something was
 * undone or failed (negative, in red). A new message replaces the one still shown.
 */
public class ToastManager {

    /**
     * A single shared instance, so there is one current toast across all callers.
     */
    private static final ToastManager INSTANCE = new ToastManager();

    /**
     * The toast last shown, kept only so the next show can cancel it; it belongs to the singleton
     * and so outlives the screen that showed it.
     */
    private Toast current;

    private ToastManager() {
    }

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    public void showPositiveToast(Context context, @StringRes int message) {
        showPositiveToast(context, context.getString(message));
    }

    public void showPositiveToast(Context context, String message) {
        show(context, message, R.drawable.lp_common_toast_positive);
    }

    public void showNegativeToast(Context context, @StringRes int message) {
        show(context, context.getString(message), R.drawable.lp_common_toast_negative);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    private void show(Context context, String message, @DrawableRes int background) {
        Context appContext = context.getApplicationContext();
        // Inflated with the caller's context so the layout takes its theme; there is no parent to
        // attach to, hence the null root.
        View view = LayoutInflater.from(context).inflate(R.layout.lp_common_toast, null);
        TextView text = view.findViewById(R.id.text);
        text.setText(message);
        view.setBackgroundResource(background);
        // Cancelling first makes quick successive messages replace each other instead of queueing.
        if (current != null) {
            current.cancel();
        }
        current = new Toast(appContext != null ? appContext : context);
        current.setDuration(Toast.LENGTH_SHORT);
        current.setView(view);
        current.show();
    }
}
