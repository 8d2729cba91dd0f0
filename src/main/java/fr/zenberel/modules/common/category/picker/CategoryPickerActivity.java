/*
 * Shows the category picker's screen: it inflates the layout, sets up the toolbar and gives the
 * screen its title.
 */
package fr.zenberel.modules.common.category.picker;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.category.CategoryUserPreferenceManager;
import fr.zenberel.modules.common.ui.ToolbarDelegate;

/**
 * The screen where the user is to choose the categories that a dashboard widget (widgetId) of a
 * module (sourceId) shows. Nothing opens it yet and its preference manager keeps no choice, so it
 * shows only its title bar, with the module's name.
 */
public class CategoryPickerActivity extends AbstractActivity {

    CategoryUserPreferenceManager categoryUserPreferenceManager;

    int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the toolbar lookup would give null.
        setContentView(R.layout.lp_common_category_picker);
        Toolbar toolbar = findViewById(R.id.toolbar);
        new ToolbarDelegate(toolbar).init(this);
        // overidedTitle is inherited from AbstractActivity; when it is null the title becomes
        // empty rather than the activity label.
        setTitle(overidedTitle != null ? overidedTitle : "");
    }
}
