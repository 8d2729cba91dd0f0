/*
 * Reports the SURVEY module type and hands back a new builder of the survey list fragment for each
 * request.
 */
package fr.zenberel.modules.survey;

import android.content.Context;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.survey.ui.SurveyListFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Builds the survey module: the list of a source's surveys, each opened in the survey runner.
 */
public class ModuleSurveyFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.SURVEY;
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // A new builder on every call, with no arguments of its own; context and source are not
        // used here, so any arguments come from the caller.
        return SurveyListFragment_.builder();
    }
}
