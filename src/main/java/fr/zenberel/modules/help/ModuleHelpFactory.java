/*
 * Turns a help module's configuration Source into the help phone list screen and binds that
 * module's menu entry. buildFragmentBuilder reads the "phones" array into Phone objects through
 * buildPhonesFromArgs. It passes them, with the localized "description", to the HelpListFragment_
 * builder as fragment arguments. bindGenericViewHolder draws menu rows for MenuModuleHolder items
 * and hands every other object to the base factory.
 */
package fr.zenberel.modules.help;

import android.content.Context;

import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.BaseViewConfig;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.config.ConfigArray;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;
import fr.zenberel.modules.common.menu.MenuModuleHolder;
import fr.zenberel.modules.common.menu.StaticMenuItemHolder;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.utils.TextViewDrawableTarget;
import fr.zenberel.modules.help.core.model.Phone;
import fr.zenberel.modules.help.ui.HelpListFragment_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleHelpFactory extends BaseModuleFactory{

    @Override
    public ModuleType getType() {
        return ModuleType.HELP;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {

        // The list is never null, so the builder gets a list even when the source is null.
        ArrayList<Phone> phones = buildPhonesFromArgs(source);

        return HelpListFragment_.builder()
                .phones(phones)
                .description(source != null ? source.getLocalizedString("description") : null);
    }

    /**
     * Returns an empty list when the source is null or has no "phones" array; otherwise each array
     * entry becomes one Phone, in configuration order.
     */
    private ArrayList<Phone> buildPhonesFromArgs(Source source) {

        ArrayList<Phone> phones = new ArrayList<>();

        if (source != null) {
            List<ConfigArray> places = source.getArray("phones");

            if (places != null) {
                for (ConfigArray item : places) {

                    LocalizedString name = item.getLocalizedString("name");
                    String phone = item.getString("phone");
                    // Missing coordinates default to 0.0, and HelpListFragment.refreshList treats
                    // a phone whose latitude and longitude are both zero as having no position.
                    double lat = item.getDouble("lat", 0.0);
                    double lng = item.getDouble("lng", 0.0);
                    LocalizedString description = item.getLocalizedString("description");

                    phones.add(new Phone(name, description, phone, lat, lng));
                }
            }
        }
        return phones;
    }

    @Override
    public void bindGenericViewHolder(BaseClickableViewHolder holder, BaseViewConfig viewConfig, Object object) {
        if (object instanceof MenuModuleHolder) {
            final MenuModuleHolder item = (MenuModuleHolder) object;
            // The holder for a MenuModuleHolder is assumed to be a StaticMenuItemHolder; any other
            // holder type throws ClassCastException here.
            final StaticMenuItemHolder staticMenuItemHolder = (StaticMenuItemHolder) holder;

            staticMenuItemHolder.title.setText(item.getTitle());

            TextViewDrawableTarget viewTarget = new TextViewDrawableTarget(staticMenuItemHolder.title, null);

            RequestCreator iconCreator = item.getIcon().load(staticMenuItemHolder.title.getContext(), true);
            // When there is no icon request the drawables are cleared, so a recycled row does not
            // keep the icon of the item it showed before.
            if (iconCreator != null) {
                iconCreator.into(viewTarget);
            } else {
                staticMenuItemHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // The text color follows the row's selected state at bind time, taking the item's
            // selected or default color.
            if (staticMenuItemHolder.itemView.isSelected()) {
                staticMenuItemHolder.title.setTextColor(item.getColorSelected());
            } else {
                staticMenuItemHolder.title.setTextColor(item.getColorDefault());
            }
        } else {
            super.bindGenericViewHolder(holder, viewConfig, object);
        }
    }
}
