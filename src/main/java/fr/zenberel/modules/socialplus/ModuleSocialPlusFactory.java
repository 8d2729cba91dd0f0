/*
 * Turns the "networks" array of a module's Source configuration into Network objects, then uses
 * them to build either a full-screen fragment or a flipping widget. Both buildFragmentBuilder and
 * buildDynamicWidgetView go through buildNetworksFromArgs, which skips entries whose type can't be
 * parsed and, for widgets only, entries of type OTHER. When exactly one network is configured, the
 * fragment path asks getNetworkFragment for a per-network screen. Otherwise, or when no screen
 * comes back, a list fragment receives every parsed network.
 */
package fr.zenberel.modules.socialplus;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.config.ConfigArray;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.socialplus.core.model.Network;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworkFacebookFragment_;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworkInstragramFragment_;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworkOtherFragment_;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworkTwitterFragment_;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworksFragment_;
import fr.zenberel.modules.socialplus.ui.widget.SocialPlusWidgetAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleSocialPlusFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.SOCIAL_PLUS;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // Passing false keeps OTHER networks, so the list screen can include link-only entries
        // that the widget drops.
        ArrayList<Network> networks = buildNetworksFromArgs(source, false);

        // If there is only one network to display, delegate to the specialized fragment (if any)
        if (networks.size() == 1) {
            // Example: a config with a single FACEBOOK entry and no url yields the Facebook
            // fragment. With zero or two entries this branch is skipped, and the list fragment
            // gets the whole list, which may be empty.
            FragmentBuilder<?, ? extends AbstractModuleFragment> networkBuilder = getNetworkFragment(networks.get(0));
            if (networkBuilder != null) {
                return networkBuilder;
            }
        }
        return SocialPlusNetworksFragment_.builder().networks(networks);
    }

    @Override
    public BaseWidgetView buildDynamicWidgetView(WidgetHolder holder, ViewGroup root) {
        // Passing true drops OTHER networks, and the adapter gets whatever remains, which may be
        // an empty list.
        ArrayList<Network> networks = buildNetworksFromArgs(holder.getSource(), true);
        FlippingWidgetView widgetView = new FlippingWidgetView(root, holder);
        return widgetView.setAdapter(new SocialPlusWidgetAdapter(root.getContext(), widgetView, holder, networks));
    }

    private ArrayList<Network> buildNetworksFromArgs(Source source, boolean isWidget) {
        ArrayList<Network> networks = new ArrayList<>();

        // A null source or a missing "networks" array gives an empty list, never null.
        if (source != null) {
            List<ConfigArray> networksArgs = source.getArray("networks");
            if (networksArgs != null) {
                for (ConfigArray networkArgs : networksArgs) {
                    String strType = networkArgs.getString("type");
                    Network.Type type = Network.Type.fromName(strType);
                    // An unrecognised or missing type name is logged and skipped, so one bad entry
                    // does not discard the others.
                    if (type == null) {
                        Logger.warn("Couldn't parse network's type %s", strType);
                        continue;
                    }
                    if (isWidget && type == Network.Type.OTHER) continue;

                    // An absent id becomes 0.
                    Long id = networkArgs.getLong("id", 0L);
                    LocalizedString key = networkArgs.getLocalizedString("key");
                    LocalizedString name = networkArgs.getLocalizedString("name");
                    LocalizedString url = networkArgs.getLocalizedString("url");
                    // If the text colour string can't be parsed, black is used. The tile
                    // background uses the single-argument parse and whatever default that applies.
                    int textColor = ColorUtils.parseColor(networkArgs.getString("textColor"), Color.BLACK);
                    int tileBackgroundColor = ColorUtils.parseColor(networkArgs.getString("tileBackgroundColor"));
                    String tileIcon = networkArgs.getString("tileIcon");
                    String icon = networkArgs.getString("icon");

                    networks.add(new Network(type, key, id, name, url, textColor, tileBackgroundColor, tileIcon, icon));
                }
            }
        }
        return networks;
    }

    public static FragmentBuilder<?, ? extends AbstractModuleFragment> getNetworkFragment(Network network) {
        // Any network with a url opens the generic fragment whatever its type, so a FACEBOOK entry
        // that has a url never reaches the FACEBOOK case below.
        if (network.getUrl() != null || network.getType() == Network.Type.OTHER) {
            return SocialPlusNetworkOtherFragment_.builder().network(network);
        }

        switch (network.getType()) {
            case FACEBOOK:
                return SocialPlusNetworkFacebookFragment_.builder().network(network);

            case TWITTER:
                return SocialPlusNetworkTwitterFragment_.builder().network(network);

            case INSTAGRAM:
                return SocialPlusNetworkInstragramFragment_.builder().network(network);

            case OTHER:
                return SocialPlusNetworkOtherFragment_.builder().network(network);
        }
        // Reached only for a type that no case lists. buildFragmentBuilder treats this null as
        // "use the list fragment".
        return null;
    }
}
