/*
 * View helpers: RecyclerView dividers made from a drawn line or from a drawable resource, a
 * solid-colour background with a darker pressed state, and control of the soft keyboard. Keyboard
 * visibility is inferred on every global layout by comparing the window's visible frame with the
 * root view's height, and the listener is told only when that inference changes.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * View helpers: list dividers, pressed states, the soft keyboard.
 */
public class UiUtils {

    private static final int GRAY_DIVIDER_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);

    /**
     * The share of the screen's height above which a covered part is taken for the keyboard.
     */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    /**
     * Told when the soft keyboard shows or hides.
     */
    public interface OnKeyboardVisibilityListener {

        void onVisibilityChanged(boolean visible);
    }

    private UiUtils() {
    }

    /**
     * Draws a thin light gray line between the rows of a vertical list.
     */
    public static void addGrayDivider(RecyclerView recyclerView) {
        GradientDrawable line = new GradientDrawable();
        line.setColor(GRAY_DIVIDER_COLOR);
        // The line is one density-independent pixel thick, rounded and at least 1 px, e.g. 3 px at
        // density 2.75; DividerItemDecoration stretches it across the row, so the width of 1 does
        // not limit it.
        line.setSize(1, Math.max(1, Math.round(recyclerView.getResources().getDisplayMetrics().density)));
        DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(line);
        // Every call adds another decoration, so calling twice draws two lines.
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Draws the drawable between the rows of the list; the orientation is the list's,
     * RecyclerView.VERTICAL (1) or RecyclerView.HORIZONTAL (0).
     */
    public static void addDivider(RecyclerView recyclerView, int drawableRes, int orientation) {
        // DividerItemDecoration throws IllegalArgumentException for any orientation other than 0
        // or 1.
        DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), orientation);
        Drawable drawable = ContextCompat.getDrawable(recyclerView.getContext(), drawableRes);
        // When no drawable comes back, the decoration keeps its default divider, the theme's
        // listDivider.
        if (drawable != null) {
            decoration.setDrawable(drawable);
        }
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Gives the view a background of the colour that darkens while pressed.
     */
    public static void createSelector(View view, int color) {
        StateListDrawable selector = new StateListDrawable();
        // The pressed state has to be added before the empty state set, which matches every state,
        // because StateListDrawable uses the first entry that matches.
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ColorUtils.colorDarker(color, 0.2f)));
        selector.addState(new int[]{}, new ColorDrawable(color));
        view.setBackground(selector);
    }

    /**
     * Hides the soft keyboard open for the view's window.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // A flags value of 0 places no restriction on hiding, so the keyboard hides however it
            // was opened.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and shows the soft keyboard for it.
     */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested first because the input method only shows for the focused view.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // SHOW_IMPLICIT marks the request as not made directly by the user, so the system may
            // decline it.
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Tells the listener each time the soft keyboard shows or hides over the root view, judging
     * by how much of the root the window no longer shows.
     */
    public static void setKeyboardVisibilityListener(final View root, final OnKeyboardVisibilityListener listener) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // This starts as false, so a keyboard already open at the first layout is reported as
            // shown, while a closed one causes no call.
            private boolean visible;

            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                root.getWindowVisibleDisplayFrame(visibleFrame);
                int screenHeight = root.getRootView().getHeight();
                // The keyboard counts as shown when the part of the root below the visible frame
                // exceeds 15 % of the root's height; e.g. on a 2000 px root, a frame ending at
                // 1200 leaves 800 > 300, so it is shown. A height of zero before layout counts as
                // hidden.
                boolean nowVisible = screenHeight > 0
                        && screenHeight - visibleFrame.bottom > screenHeight * KEYBOARD_MIN_HEIGHT_RATIO;
                if (nowVisible != visible) {
                    visible = nowVisible;
                    listener.onVisibilityChanged(nowVisible);
                }
            }
        });
    }
}
