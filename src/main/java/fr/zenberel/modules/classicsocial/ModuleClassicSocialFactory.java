/*
 * Serves the WEB module type: a source's first screen is a builder of the generated
 * ModuleClassicSocialFragment_, filled with two of the source's string values;
 * BaseModuleFactory.getFragmentBuilder then adds the arguments every module screen gets.
 */
package fr.zenberel.modules.classicsocial;

import android.content.Context;

import fr.zenberel.modules.classicsocial.ui.ModuleClassicSocialFragment_;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Builds the web module: the page at the source's "url", or the offline pages of its "zipId".
 */
public class ModuleClassicSocialFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.WEB;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // Both keys are read, whichever of them the source actually holds.
        return ModuleClassicSocialFragment_.builder()
                .url(source.getString("url"))
                .zipId(source.getString("zipId"));
    }
}
