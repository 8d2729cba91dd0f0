/*
 * Subclasses keep the article and a weakly held stub, and do their work in init with a context;
 * the two helpers give every block the same section title style and clickable HTML text.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.StringRes;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;

import java.lang.ref.WeakReference;

/**
 * A block of the article screen: it inflates its stub, only when the article has data for it.
 */
public abstract class BlockDelegate {

    protected Article article;
    protected WeakReference<ViewStub> viewStub;

    public BlockDelegate(Article article, ViewStub viewStub) {
        this.article = article;
        // Held weakly, so a delegate that outlives the screen does not keep the stub alive; get()
        // may then give null.
        this.viewStub = new WeakReference<>(viewStub);
    }

    public abstract void init(Context context);

    /**
     * Shows a section title in the theme's primary colour.
     */
    protected void applySectionStyle(TextView textView, @StringRes int title) {
        textView.setText(title);
        textView.setTextColor(ResourceUtil.getColor(textView.getContext(), R.attr.zenberel_color_primary));
    }

    /**
     * Shows HTML text whose links can be followed.
     */
    protected void applyHTML(TextView textView, String html) {
        textView.setText(StringUtils.fromHtml(html));
        // Without it the links are drawn, but taps on them do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
