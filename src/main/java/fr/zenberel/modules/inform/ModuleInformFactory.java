/*
 * Registers the report module and builds its list fragment, telling the fragment whether the user
 * is logged in.
 */
package fr.zenberel.modules.inform;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.modules.moduleLogin.LoginInterface;
import fr.zenberel.modules.inform.ui.InformListFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Builds the report module: its categories to report in and the user's reports. A user connected
 * through the app's login module reports under that profile; anyone else gives a contact.
 */
public class ModuleInformFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.INFORM;
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // Takes the first configured source whose factory implements LoginInterface; with no such
        // source, the user counts as not authenticated.
        Source login = Config.getInstance().getFirstSourceWithInterface(LoginInterface.class);
        // The login state is read once, when the fragment is built.
        return InformListFragment_.builder()
                .authenticated(login != null && ((LoginInterface) login.getFactory()).isConnected());
    }
}
