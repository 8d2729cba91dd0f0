/*
 * Builds a widget's views from a server-defined layout in the loaded Config. It then wires each
 * created view into this object's fields by reflection. The path runs from the constructor to a
 * layout lookup (by key, or by numeric id), then to build, which makes a ConstraintLayout root and
 * calls addViews recursively over the ViewCfg tree. For each entry, addViews assigns an id, lets
 * the entry configure the view, and binds it to the field of the same name. boundFields records
 * what the last build set, so a rebuild first nulls those fields. When Config is not loaded or no
 * layout is found, the widget gets an empty root.
 */
package fr.zenberel.modules.common.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.model.GroupViewCfg;
import fr.zenberel.modules.common.widget.model.LayoutCfg;
import fr.zenberel.modules.common.widget.model.UiLayouts;
import fr.zenberel.modules.common.widget.model.ViewCfg;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A widget whose look the server defines: a layout of Config.getUiLayouts(), found by its key (and
 * the analytics tag of its variant) or by its numeric id, built from its ViewCfg entries. Each view
 * gets the resource id of the same name if there is one, and is assigned to the field of this
 * object (of the subclass or this class, whatever its visibility) whose name is the view's id in
 * the layout, when the field's type fits, e.g. a text view "name" to the field name. Views that
 * the layout lacks leave their fields null.
 */
public class StaticWidgetView extends BaseWidgetView {

    public TextView name;

    public ImageView icon;

    /**
     * Fixed at construction; configureLayout uses it for every later key.
     */
    private final String analytics;

    /**
     * Fields set by the last build, reset to null before the next one so none of them points into
     * a discarded tree.
     */
    private final List<Field> boundFields = new ArrayList<>();

    public StaticWidgetView(ViewGroup parent, String layoutKey) {
        this(parent, layoutKey, null);
    }

    /**
     * The layout of the key made for this analytics tag, else the key's general one.
     */
    public StaticWidgetView(ViewGroup parent, String layoutKey, String analytics) {
        // No widget holder yet; setWidgetHolder supplies it later.
        super(parent.getContext(), null);
        this.analytics = analytics;
        // Binding runs inside this superclass constructor, before any subclass field initialisers.
        // A subclass view field declared with an initialiser, even = null, is therefore
        // overwritten after binding, so such fields need no initialiser.
        configureLayout(layoutKey);
    }

    /**
     * The layout whose numeric id (LayoutCfg.getLayoutId) this is; none for 0.
     */
    public StaticWidgetView(ViewGroup parent, int layoutId) {
        super(parent.getContext(), null);
        this.analytics = null;
        UiLayouts layouts = uiLayouts();
        // Id 0, or a Config that is not loaded, builds an empty root.
        build(layouts != null && layoutId != 0 ? layouts.getLayout(layoutId) : null);
    }

    /**
     * Builds the layout of this key instead of the current one.
     */
    protected void configureLayout(String layoutKey) {
        UiLayouts layouts = uiLayouts();
        LayoutCfg layout = null;
        if (layouts != null && layoutKey != null) {
            // A non-null analytics tag always goes through the two-argument lookup.
            layout = analytics != null ? layouts.getLayout(layoutKey, analytics) : layouts.getLayout(layoutKey);
        }
        // A missing layout is logged only when a key was given; a null key quietly builds an empty
        // widget.
        if (layout == null && layoutKey != null) {
            Logger.warn("No widget layout %s", layoutKey);
        }
        build(layout);
    }

    /**
     * Shows a title and an icon (from the URL, else the tile's) in the tile's colours.
     */
    protected void init(String title, String iconUrl, TileView tileView) {
        // Either field is null when the layout lacks that view, so each one is checked.
        if (name != null) {
            name.setText(title);
            if (tileView != null) {
                name.setTextColor(tileView.getTextColor());
            }
        }
        if (icon != null) {
            RequestCreator creator = null;
            // A non-empty URL takes precedence over the tile's own icon.
            if (StringUtils.hasLength(iconUrl)) {
                creator = Picasso.get().load(iconUrl);
            } else if (tileView != null && tileView.getIcon() != null) {
                creator = tileView.getIcon().load(icon.getContext(), true);
            }
            if (creator != null) {
                creator.into(icon);
            }
        }
        if (tileView != null) {
            // Set on itemView, beneath the built root. It shows only where the root's layout
            // background is not opaque.
            itemView.setBackgroundColor(tileView.getBackgroundColor());
        }
    }

    private static UiLayouts uiLayouts() {
        // Before Config has loaded, every lookup behaves as if no layout exists.
        return Config.isLoaded() ? Config.getInstance().getUiLayouts() : null;
    }

    private void build(LayoutCfg layout) {
        for (Field field : boundFields) {
            setField(field, null);
        }
        boundFields.clear();

        Context context = itemView.getContext();
        ConstraintLayout root = new ConstraintLayout(context);
        if (layout != null) {
            // ViewCfg.convertSize returns a float, and the cast truncates it to whole pixels.
            int paddingLeft = (int) ViewCfg.convertSize(context, layout.getPaddingLeft());
            int paddingTop = (int) ViewCfg.convertSize(context, layout.getPaddingTop());
            int paddingRight = (int) ViewCfg.convertSize(context, layout.getPaddingRight());
            int paddingBottom = (int) ViewCfg.convertSize(context, layout.getPaddingBottom());
            root.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            root.setBackgroundColor(layout.getBackgroundColor());
            // Alpha on the root fades the whole tree, children included.
            root.setAlpha(layout.getAlpha());
            addViews(root, layout.getViews());
        }
        // Replaces the previous root, if any, and keeps the loading indicator on top.
        setContent(root);
    }

    private void addViews(ConstraintLayout parent, List<ViewCfg> views) {
        if (views == null) {
            return;
        }
        Context context = parent.getContext();
        for (ViewCfg viewCfg : views) {
            View view = viewCfg.createView(context);
            if (view == null) {
                // A plain "view" is a box, which code may fill (as the lifts widget fills its
                // slopesGroup).
                view = new FrameLayout(context);
            }
            // Set before configure and bind, so both receive the view with its final id.
            view.setId(viewId(context, viewCfg.getId()));
            viewCfg.configure(parent, view);
            bind(viewCfg.getId(), view);
            // Children are built only for group entries whose view really is a ConstraintLayout.
            // They are added after their parent has been configured and bound.
            if (viewCfg instanceof GroupViewCfg && view instanceof ConstraintLayout) {
                addViews((ConstraintLayout) view, ((GroupViewCfg) viewCfg).getViews());
            }
        }
    }

    /**
     * The resource id of this name, so that code finds the view with R.id; else a new id.
     */
    private static int viewId(Context context, String name) {
        // getIdentifier returns 0 when the package has no such id; names that are null or empty
        // skip the lookup.
        int id = StringUtils.hasLength(name) ? context.getResources().getIdentifier(name, "id", context.getPackageName()) : 0;
        // A view named "name" gets R.id.name if that resource exists; otherwise it gets a fresh
        // generated id.
        return id != 0 ? id : View.generateViewId();
    }

    private void bind(String viewName, View view) {
        if (!StringUtils.hasLength(viewName)) {
            return;
        }
        // Walks from the runtime class up to, but not including, BaseWidgetView, and does not stop
        // at the first match. A subclass field and a StaticWidgetView field with the same name,
        // such as name, both receive the view.
        for (Class<?> type = getClass(); type != null && type != BaseWidgetView.class; type = type.getSuperclass()) {
            Field field;
            try {
                field = type.getDeclaredField(viewName);
            } catch (NoSuchFieldException e) {
                continue;
            }
            // Static fields and fields that are not Views are skipped without a warning.
            if (Modifier.isStatic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType())) {
                continue;
            }
            // A TextViewCfg with id "icon" would not fit the ImageView field icon; the mismatch is
            // logged and the field is left unset.
            if (field.getType().isInstance(view)) {
                setField(field, view);
                boundFields.add(field);
            } else {
                Logger.warn("Widget view %s is a %s, not a %s", viewName, view.getClass().getSimpleName(), field.getType().getSimpleName());
            }
        }
    }

    private void setField(Field field, View view) {
        try {
            // setAccessible allows private fields in subclasses to be set. Any failure is logged,
            // and the field keeps its previous value.
            field.setAccessible(true);
            field.set(this, view);
        } catch (IllegalAccessException | RuntimeException e) {
            Logger.warn("Cannot set widget view " + field.getName(), e);
        }
    }
}
