/*
 * Text field that keeps the caret at the end of its text. Any other selection is replaced by
 * setSelection at the end, which triggers this method again with both bounds at the end, so that
 * call is passed on.
 */
package fr.zenberel.skiplus.modules.tracking.core.model.rfid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SkiPassEditText extends EditText {

    public SkiPassEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onSelectionChanged(int selStart, int selEnd) {

        // Force le curseur à rester à la fin du texte.
        if (selStart == getText().length() && selEnd == getText().length()) {
            super.onSelectionChanged(selStart, selEnd);
        } else {
            setSelection(getText().length());
        }
    }
}
