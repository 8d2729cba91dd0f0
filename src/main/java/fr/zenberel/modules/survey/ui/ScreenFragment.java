/*
 * Builds the view of one survey screen from a Screen handed in through setScreen, with one button
 * per answer. A tap writes the answer into the Screen's chosenAnswer first and only then tells the
 * ScreenListener, so the listener already sees the choice. setScreen has to be called before the
 * view is created, or the layout comes up without text or buttons.
 */
package fr.zenberel.modules.survey.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.zenberel.modules.survey.R;
import fr.zenberel.modules.survey.core.model.Answer;
import fr.zenberel.modules.survey.core.model.Screen;

/**
 * Shows one screen of a survey: its text and a button for each answer, in the screen's theme. A tap
 * keeps the answer on the screen, then leads to the next screen or completes the survey.
 */
public class ScreenFragment extends Fragment {

    /**
     * Told where an answer leads.
     */
    public interface ScreenListener {
        void onNextScreen(long id);

        void onComplete();
    }

    /**
     * Both are set only through setScreen; newInstance leaves them null.
     */
    private Screen screen;
    private ScreenListener listener;

    public static ScreenFragment newInstance() {
        return new ScreenFragment();
    }

    public void setScreen(Screen screen, ScreenListener listener) {
        this.screen = screen;
        this.listener = listener;
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * Always false: the back key returns to the previous screen.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_fragment_screen, container, false);
        if (screen == null) {
            return view;
        }
        ((TextView) view.findViewById(R.id.text)).setText(screen.getText());
        LinearLayout answers = view.findViewById(R.id.answers);
        // A null answer list gives a screen with text but no buttons.
        if (screen.getAnswers() != null) {
            for (final Answer answer : screen.getAnswers()) {
                Button button = new Button(inflater.getContext());
                button.setText(answer.getText());
                // Without a theme the button keeps the platform's default look; with one, its
                // background is tinted in the progress bar colour and its text is turned white.
                if (screen.getTheme() != null) {
                    button.setBackgroundTintList(ColorStateList.valueOf(screen.getTheme().getProgressBarColor()));
                    button.setTextColor(Color.WHITE);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        screen.setChosenAnswer(answer);
                        // A non-null next, e.g. 42, calls onNextScreen(42); a null next calls
                        // onComplete instead.
                        if (answer.getNext() != null) {
                            listener.onNextScreen(answer.getNext());
                        } else {
                            listener.onComplete();
                        }
                    }
                });
                answers.addView(button);
            }
        }
        return view;
    }
}
