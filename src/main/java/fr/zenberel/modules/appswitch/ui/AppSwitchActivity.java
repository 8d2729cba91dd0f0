/*
 * Hosts one module screen. afterViews looks up the configured source by sourceId, asks that
 * source's factory for a fragment builder, gives it the source's theme and name, and puts the
 * built fragment into the container view. It then colors the status bar with the theme's primary
 * color. A successful app switch closes the activity.
 */
package fr.zenberel.modules.appswitch.ui;

import android.content.res.TypedArray;
import android.graphics.Color;

import fr.zenberel.modules.appswitch.AppSwitchNavigationInterface;
import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.navigation.topbar.TopBarDelegate;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Activity hosting the app switch module.
 */
public class AppSwitchActivity extends AbstractActivity implements AppSwitchNavigationInterface {
    /**
     * Called through AppSwitchActivity_.onViewChanged once the layout is set, so R.id.container
     * exists. If the source is unknown or its factory gives no builder, the container stays empty,
     * but the status bar is still colored.
     */
    protected void afterViews() {
        final Source source = Config.getInstance().getSource(sourceId);

        if (source != null) {
            final FragmentBuilder fragment = source.getFactory().getFragmentBuilder(this, source);

            if (fragment != null) {
                fragment.arg("themeId", source.getThemeId());
                // The title argument is the source's name, not the overidedTitle extra, even
                // though both use the "moduleTitleArg" key.
                fragment.arg("moduleTitleArg", source.getName());
                // The cast requires the factory's builder to produce an AbstractModuleFragment;
                // any other type throws ClassCastException here.
                final AbstractModuleFragment moduleFragment = (AbstractModuleFragment) fragment.build();
                // replace rather than add, so running afterViews again swaps out the fragment
                // instead of stacking a second one.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, moduleFragment).commit();
            }
        }
        setStatusBarColor();
    }

    @Override
    public void onAppSwitch(final App app) {
        // Closing this activity returns the user to whatever screen started the switch.
        finish();
    }

    @Override
    public void onAppSwitchFailed() {

    }

    private void setStatusBarColor() {
        // The attribute is resolved against this activity's theme. White is the fallback when the
        // theme does not define it.
        final TypedArray a = this.obtainStyledAttributes(new int[]{fr.zenberel.modules.common.R.attr.zenberel_color_primary});
        final int primaryColor = a.getColor(0, Color.WHITE);
        // Recycling releases the TypedArray, so the array must not be read after this line.
        a.recycle();
        TopBarDelegate.setStatusBarColor(this, primaryColor);
        TopBarDelegate.setStatusBarText(this, false);
    }
}
