package fr.zenberel.modules.common.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dashboard widget's view, drawn by its module for its widget holder.
 */
public abstract class BaseWidgetView extends FrameLayout {

    protected WidgetHolder widgetHolder;

    protected BaseWidgetView(Context context, WidgetHolder widgetHolder) {
        super(context);
        this.widgetHolder = widgetHolder;
    }
}
