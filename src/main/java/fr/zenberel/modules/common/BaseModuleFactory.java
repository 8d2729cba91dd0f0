/*
 * getFactory makes one factory per ModuleType by reflection, from the class name the type gives,
 * and caches it, failures included. Callers use the public methods, which wrap hooks for
 * subclasses: getFragmentBuilder adds the common arguments to what buildFragmentBuilder gives, and
 * getDynamicWidgetView links the widget from buildDynamicWidgetView to its holder. Every other
 * hook answers null, the holder's item id or nothing until a module overrides it. The generic view
 * methods make and fill the cells of bar icons and standard menu entries.
 */
package fr.zenberel.modules.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;
import fr.zenberel.modules.common.menu.MenuModuleHolder;
import fr.zenberel.modules.common.menu.StaticMenuItemHolder;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.settings.SettingsItem;
import fr.zenberel.modules.common.ui.BaseWebViewFragment;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.TextViewDrawableTarget;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * A module's entry point: it builds the module's screens, dashboard widget, menu and bar cells and
 * settings, shows the content items it knows, reads its deep links and takes part in the app's
 * start. ModuleType names each module's factory, made once by reflection.
 */
public abstract class BaseModuleFactory {

    /**
     * Guarded by getFactory's lock; a null value records a type whose factory could not be made,
     * so the reflection is not tried again.
     */
    private static final Map<ModuleType, BaseModuleFactory> FACTORIES = new EnumMap<>(ModuleType.class);

    /**
     * The factory of a module type; null when the app does not hold that module.
     */
    public static synchronized BaseModuleFactory getFactory(ModuleType type) {
        // Uses containsKey rather than a null check on get, because types without a factory are
        // stored with null.
        if (!FACTORIES.containsKey(type)) {
            BaseModuleFactory factory = null;
            try {
                // Needs a public no-argument constructor on the class the type names.
                factory = (BaseModuleFactory) Class.forName(type.getFactoryClass()).newInstance();
            } catch (ClassNotFoundException e) {
                // Kept before the ReflectiveOperationException catch, its superclass, as Java
                // requires; the class is missing, so only the key is logged.
                Logger.warn("No factory for module %s", type.getKey());
            } catch (ReflectiveOperationException | ClassCastException e) {
                // Also covers a class that is not a BaseModuleFactory, an abstract one, or one
                // without an accessible no-argument constructor; these log the stack trace.
                Logger.warn("Cannot create the factory of " + type.getKey(), e);
            }
            // Stored even when null, so each failure is logged only once.
            FACTORIES.put(type, factory);
        }
        return FACTORIES.get(type);
    }

    public abstract ModuleType getType();

    /**
     * The builder of the module's first screen for a source; null when it has none.
     */
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        return null;
    }

    /**
     * The module's first screen for a source, with the arguments every module screen reads: the
     * source, its name as title, its analytics tag, theme, top image and message.
     */
    public FragmentBuilder<?, ? extends AbstractModuleFragment> getFragmentBuilder(Context context, Source source) {
        FragmentBuilder<?, ? extends AbstractModuleFragment> builder = buildFragmentBuilder(context, source);
        if (builder != null) {
            // Arguments are added only when the module has a first screen; null passes through.
            passArgs(builder, source);
        }
        return builder;
    }

    /**
     * Gives the screen the source's arguments: its id, name, analytics, theme, top image and
     * message.
     */
    protected void passArgs(FragmentBuilder<?, ?> builder, Source source) {
        // Bundle keys are matched by name when the screen reads its arguments, so a key changed
        // here must also change where it is read.
        builder.arg("sourceIdArg", source.getId());
        builder.arg("moduleTitleArg", source.getName());
        builder.arg("analytics", source.getAnalytics());
        builder.arg("themeId", source.getThemeId());
        // Optional values go in only when the source holds them; without them, the screen finds no
        // argument under these keys.
        if (source.contains("topImage")) {
            builder.arg("moduleTopImage", source.getString("topImage"));
        }
        if (source.contains("message")) {
            // The cast picks the Parcelable form of arg; the localized string must be Parcelable,
            // or this throws ClassCastException.
            builder.arg("moduleFragmentArg", (Parcelable) source.getLocalizedString("message"));
        }
    }

    /**
     * The module's dashboard widget; null when it has none.
     */
    protected BaseWidgetView buildDynamicWidgetView(WidgetHolder holder, ViewGroup parent) {
        return null;
    }

    /**
     * The module's dashboard widget for the holder, or null; the widget knows its holder.
     */
    public BaseWidgetView getDynamicWidgetView(WidgetHolder holder, ViewGroup parent) {
        BaseWidgetView widgetView = buildDynamicWidgetView(holder, parent);
        if (widgetView != null) {
            // Done here, so a module's buildDynamicWidgetView need not do it.
            widgetView.setWidgetHolder(holder);
        }
        return widgetView;
    }

    /**
     * What the user chose for one of the module's widgets, as sent with the user's preferences.
     */
    public String getWidgetCustomizationInformation(Context context, WidgetHolder holder) {
        // Returns the holder's item id unless a module overrides it.
        return holder.getItemId();
    }

    /**
     * The screen that shows an item for an action, as Config.showUi takes it, or null when the module
     * does not show that item.
     */
    public Object startModule(Context context, BaseItem item, Action action) {
        return null;
    }

    /**
     * The item that one of the module's own deep links points at, or null.
     */
    public BaseItem analyseDeeplink(Context context, Uri uri) {
        return null;
    }

    /**
     * The bridge the module offers to the pages of its web views, or null.
     */
    public BaseJavascriptInterface getJavascriptInterface(BaseWebViewFragment webViewFragment) {
        return null;
    }

    /**
     * Called once the configuration is loaded.
     */
    public void initialize(Context context) {
    }

    public void onAppCreate(Application application) {
    }

    public void onActivityResume(Activity activity) {
    }

    /**
     * The settings entries of one of the module's sources, or null.
     */
    public List<SettingsItem> getModuleSettings(Activity activity, Source source) {
        return null;
    }

    /**
     * The settings entries of the module as a whole, or null.
     */
    public List<SettingsItem> getModuleTypeSettings(Activity activity) {
        return null;
    }

    /**
     * The kind of cell that shows the module in a menu or a bar: 0 for the standard menu entry.
     */
    public int getGenericViewType(BaseViewConfig viewConfig, Object object) {
        // The layout id doubles as the view type, so createGenericViewHolder can inflate it
        // directly; any other object gets 0.
        return object instanceof Config.BarIcon ? R.layout.lp_common_bar_icon : 0;
    }

    public BaseClickableViewHolder createGenericViewHolder(ViewGroup parent, int viewType) {
        // Any other type, 0 included, gets a standard menu entry.
        if (viewType == R.layout.lp_common_bar_icon) {
            return new BaseClickableViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        }
        return new StaticMenuItemHolder(parent);
    }

    /**
     * Shows a bar icon's image, or a menu entry's title and icon in its colour for the entry's state.
     */
    public void bindGenericViewHolder(BaseClickableViewHolder holder, BaseViewConfig viewConfig, Object object) {
        if (object instanceof Config.BarIcon && holder.itemView instanceof ImageView) {
            // A null creator leaves the image as it was.
            RequestCreator creator = ((Config.BarIcon) object).getIcon().load(holder.itemView.getContext(), true);
            if (creator != null) {
                creator.into((ImageView) holder.itemView);
            }
        } else if (object instanceof MenuModuleHolder && holder instanceof StaticMenuItemHolder) {
            MenuModuleHolder item = (MenuModuleHolder) object;
            StaticMenuItemHolder menuItemHolder = (StaticMenuItemHolder) holder;
            menuItemHolder.title.setText(item.getTitle());
            RequestCreator creator = item.getIcon().load(menuItemHolder.title.getContext(), true);
            if (creator != null) {
                // The icon is set on the title as a compound drawable through
                // TextViewDrawableTarget.
                creator.into(new TextViewDrawableTarget(menuItemHolder.title, null));
            } else {
                // Clears an icon that a recycled holder may still show from an earlier entry.
                menuItemHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // The colour follows the selected state at bind time; a change of selection needs a
            // new bind to recolour.
            menuItemHolder.title.setTextColor(menuItemHolder.itemView.isSelected() ? item.getColorSelected() : item.getColorDefault());
        }
    }
}
