/*
 * Plugs the ski tracking module into the shared module framework. The fragment builder and the
 * banner widget each first load the SkiPlusConfiguration instance from a Source, and only banner
 * mode yields a flipping widget. Deep links of the form data/tracking?date=yyyyMMdd become
 * TrackingDeepLink items, which startModule turns into a tracking fragment builder. initialize
 * subscribes the factory to the default EventBus so that a logout event reaches onMessageEvent,
 * which stops the tracking services and clears the local tracking data, the current user and the
 * sync timestamps.
 */
package fr.zenberel.modules.skiplus;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseJavascriptInterface;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.ui.BaseWebViewFragment;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.modules.skiplus.core.model.TrackingDeepLink;
import fr.zenberel.modules.skiplus.ui.SkiPlusFragment_;
import fr.zenberel.skiplus.modules.activity.ui.widget.SkiPlusWidgetAdapter;
import fr.zenberel.skiplus.modules.core.SkiPlusManager;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassManager;
import fr.zenberel.skiplus.modules.tracking.core.rest.TrackingRestService;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService_;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.SkiPlusConfiguration;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFileHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService_;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.api.builder.FragmentBuilder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class is responsible for
 * find module's fragment
 * create the widget of the module
 * initialize the module
 * provide an interface for the module communication with webview
 * create an object from the deeplink
 */
public class ModuleSkiPlusFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.SKI_PLUS;
    }

    /**
     * return the fragment build with source configuration
     */
    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // Module mode is set up before the configuration is loaded; this method and
        // buildDynamicWidgetView both call load on the same instance returned by getInstance.
        SkiPlusManager.initModuleMode(context);
        SkiPlusConfiguration config = SkiPlusConfiguration.getInstance();
        config.load(source);
        return SkiPlusFragment_.builder().configuration(config);
    }

    /**
     * Create the widget of the module
     */
    @Override
    protected BaseWidgetView buildDynamicWidgetView(WidgetHolder holder, ViewGroup parent) {
        SkiPlusConfiguration config = SkiPlusConfiguration.getInstance();
        config.load(holder.getSource());
        // Any mode other than BANNER returns null, so no dynamic widget is built for it.
        if (config.getMode().equals(SkiPlusConfiguration.Mode.BANNER)) {
            FlippingWidgetView widgetView = new FlippingWidgetView(parent, holder);
            return widgetView.setAdapter(new SkiPlusWidgetAdapter(parent.getContext(),widgetView, holder));
        } else {
            return null;
        }
    }

    @Override
    public BaseJavascriptInterface getJavascriptInterface(BaseWebViewFragment webViewFragment) {
        return new SkiPlusJavascriptInterface(webViewFragment, getType());
    }

    /**
     * Create a tracking deeplink object from the url
     * @param uri deeplink containing data/tracking?date=yyyyMMdd
     */
    @Override
    public BaseItem analyseDeeplink(Context context, Uri uri) {
        // find() searches anywhere in the URI string, so a prefix or extra parameters are allowed.
        // The first four digits become the year, the next two the month and the last two the day;
        // for example 12345678 gives year 1234, month 56, day 78, with no range check here.
        Pattern pattern = Pattern.compile("data/tracking\\?date=(\\d{4})(\\d{2})(\\d{2})");
        Matcher matcher = pattern.matcher(uri.toString());

        if(matcher.find() && matcher.groupCount() == 3) {
            try {
                int year = Integer.parseInt(matcher.group(1));
                int month = Integer.parseInt(matcher.group(2));
                int day = Integer.parseInt(matcher.group(3));
                return new TrackingDeepLink(year, month, day);
            } catch (Exception ignore) {}
        }
        return null;
    }

    /**
     * Return the tracking fragment
     */
    @Override
    public Object startModule(Context context, BaseItem data, Action action) {
        // Items other than a TrackingDeepLink are handled by the base factory.
        if (data instanceof TrackingDeepLink) {
            return SkiPlusFragment_.builder().tracking((TrackingDeepLink) data);
        } else {
            return super.startModule(context, data, action);
        }
    }

    /**
     * start the Bus
     */
    @Override
    public void initialize(Context context) {
        // The check avoids registering twice when initialize runs more than once, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * clear tracking data when user log out
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginManager.UserLogoutEvent event) {
        // Runs on the main thread because of ThreadMode.MAIN. The two tracking services are
        // stopped before the stored data below is removed.
        Context ctx = event.getContext();
        SkiPassManager.resetSharedInstance(ctx);
        TrackingSyncService_.intent(ctx).stop();
        TrackingService_.intent(ctx).stop();
        //Reinitialize timestamps
        ConfigHelper.getInstance(ctx).setTimestampForBadge(0);
        ConfigHelper.getInstance(ctx).setTimestampForChallenge(0);
        ConfigHelper.getInstance(ctx).setTimestampForStation(0);
        UserHelper.removeCurrentUser(ctx);
        TrackingDBHelper.getInstance(ctx).cleanTrackingData();
        // A failure to remove the files is only logged, so the temporary files are still erased. A
        // failure in the database cleanup above is not caught and would skip the remaining steps.
        try {
            TrackingFileHelper.removeAll(ctx);
        } catch (Exception e) {
            Logger.warn("TrackingFileHelper remove all", e);
        }
        new TrackingRestService(ctx).eraseTmpFiles();
    }
}
