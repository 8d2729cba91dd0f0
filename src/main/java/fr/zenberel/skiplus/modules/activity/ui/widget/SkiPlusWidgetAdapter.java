/*
 * Fills a flipping widget with the root challenges, read from the local tracking database when the
 * adapter is built, one static page per challenge. Each page shows the challenge name in the
 * tile's text color. Its image is loaded by Picasso from the web service base address followed by
 * the challenge's image path.
 */
package fr.zenberel.skiplus.modules.activity.ui.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.widget.BaseWidgetRecyclerAdapter;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

/**
 * The pages of a Ski+ banner widget, one a root challenge of the local database, each with its
 * name and image in the server's "SKI_PLUS" layout.
 */
public class SkiPlusWidgetAdapter extends BaseWidgetRecyclerAdapter<Challenge, StaticWidgetView> {

    private final Context context;

    public SkiPlusWidgetAdapter(Context context, FlippingWidgetView parentView, WidgetHolder widgetHolder) {
        super(parentView, widgetHolder);
        this.context = context;
        // The list is read here, on the calling thread, before the constructor returns, so loading
        // is switched off straight after.
        replaceAll(TrackingDBHelper.getInstance(context).getRootChallengeList());
        setLoadingState(false);
    }

    @Override
    public StaticWidgetView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StaticWidgetView(parent, "SKI_PLUS");
    }

    @Override
    public void onBindViewHolder(StaticWidgetView holder, int position) {
        Challenge challenge = getItem(position);
        if (holder.name != null) {
            holder.name.setText(challenge.getName());
            holder.name.setTextColor(widgetHolder.getTileView().getTextColor());
        }
        // The image path is appended to the web service base as it is, so it has to be relative to
        // that base.
        if (holder.icon != null && challenge.getImage() != null) {
            Picasso.get().load(ConfigHelper.getInstance(context).getURLWebService() + challenge.getImage()).into(holder.icon);
        }
    }
}
