/*
 * Plugs the webcam module into the common module framework. It reports the WEBCAM type, opens the
 * webcam list as the module screen and shows a flipping widget fed by a webcam adapter. Starting a
 * Webcam item opens a single webcam image.
 */
package fr.zenberel.modules.webcam;

import android.content.Context;
import android.view.ViewGroup;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Webcam;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.webcam.ui.WebcamImageFragment_;
import fr.zenberel.modules.webcam.ui.WebcamListFragment_;
import fr.zenberel.modules.webcam.ui.widget.WebcamWidgetAdapter;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleWebcamFactory extends BaseModuleFactory {

    public ModuleType getType() {
        return ModuleType.WEBCAM;
    }

    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // The context and source are ignored, so every source gets the same list fragment builder
        // with no arguments set here.
        return WebcamListFragment_.builder();
    }

    protected BaseWidgetView buildDynamicWidgetView(WidgetHolder holder, ViewGroup parent) {
        FlippingWidgetView flippingWidgetView = new FlippingWidgetView(parent, holder);
        // The adapter needs the widget view, so the view is created first; whatever setAdapter
        // returns is the widget shown.
        return flippingWidgetView.setAdapter(new WebcamWidgetAdapter(parent.getContext(), flippingWidgetView, holder));
    }

    public Object startModule(Context context, BaseItem item, Action action) {
        // Returns the image fragment builder, not a built fragment, keyed by the item id as text
        // (id 42 becomes "42"); any other item type yields null.
        if (item instanceof Webcam) {
            return WebcamImageFragment_.builder().webcamId(String.valueOf(item.getId()));
        }
        return null;
    }
}
