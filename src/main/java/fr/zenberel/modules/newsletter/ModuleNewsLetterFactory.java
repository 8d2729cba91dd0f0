/*
 * Declares the newsletter module type and, whatever context and source it is given, returns a new
 * builder for NewsLetterFragment_, the subclass that performs injection and view binding.
 */
package fr.zenberel.modules.newsletter;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleNewsLetterFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.NEWSLETTER;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        return NewsLetterFragment_.builder();
    }
}
