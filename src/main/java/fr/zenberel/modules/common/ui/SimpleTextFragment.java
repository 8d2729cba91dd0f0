/*
 * Shows a title and one block of text in a module screen. The title and content fields are filled
 * before the view exists. afterViews then fills the text view, and setupTopBarConfig puts the
 * title on the top bar.
 */
package fr.zenberel.modules.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.utils.StringUtils;

/**
 * A screen that shows one text under its title, such as terms of use; HTML content is shown
 * formatted, with its links working.
 */
public class SimpleTextFragment extends AbstractModuleFragment {

    String title;

    String content;

    TextView text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_common_simple_text_fragment);
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        // An empty or null title keeps whatever title the parent's config set.
        if (StringUtils.hasLength(title)) {
            getTopBarConfig().setTitle(title);
        }
    }

    void afterViews() {
        if (StringUtils.isHtml(content)) {
            // The movement method makes links in the text respond to taps; plain text skips it.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            StringUtils.loadHtmlIntoTextView(content, text);
        } else {
            // Null content leaves the text view empty.
            text.setText(content);
        }
    }
}
