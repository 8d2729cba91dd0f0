/*
 * Shows a list of apps in a RecyclerView. Each row reads its favourite and subscription states
 * from AppSwitchManager when bound and reports taps to an AppListener. Setting the location, the
 * subscription switch or a new list redraws every row, so distance, bell and star follow the
 * latest values.
 */
package fr.zenberel.modules.appswitch.ui.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.AppSwitchManager;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.common.utils.LocationUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of apps to switch to: logo, name, distance from the user, a star for the favourites and,
 * when notifications are allowed, a bell for a favourite's notifications.
 */
public class AppVersionAdapter extends RecyclerView.Adapter<AppVersionAdapter.ViewHolder> {

    /**
     * What the user does on a row.
     */
    public interface AppListener {
        void onAppClicked(AppVersion app);

        void onUpdateFavorite(AppVersion app, boolean isFavorite);

        void onUpdateNotification(AppVersion app, boolean subscribe);
    }

    private final Context context;
    private final AppSwitchManager manager;
    private final AppListener listener;
    private final List<AppVersion> apps = new ArrayList<>();
    /**
     * False until setAllowSubscription turns it on; while false, no row shows its bell.
     */
    private boolean allowSubscription;
    /**
     * While null, rows hide their distance.
     */
    private Location userLocation;

    public AppVersionAdapter(Context context, AppSwitchManager manager, AppListener listener) {
        this.context = context;
        this.manager = manager;
        this.listener = listener;
    }

    public void setAllowSubscription(boolean allowSubscription) {
        this.allowSubscription = allowSubscription;
        notifyDataSetChanged();
    }

    public void setUserLocation(Location userLocation) {
        this.userLocation = userLocation;
        notifyDataSetChanged();
    }

    public void replaceAll(List<AppVersion> apps) {
        this.apps.clear();
        // The apps are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the rows until the next replaceAll.
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.lp_appswitch_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppVersion app = apps.get(position);
        // Both states come from the manager at each bind, not from the row, so a change there
        // shows only once the row is bound again, for example after a setter calls
        // notifyDataSetChanged.
        boolean favorite = manager.isInFavorite(app);
        boolean subscribed = manager.isSubscriptionEnabled(app);
        holder.name.setText(app.getName());
        if (StringUtils.hasLength(app.getLogoURL())) {
            Picasso.get().load(StringUtils.getTransformedUri(app.getLogoURL())).into(holder.logo);
        } else {
            // Rows are recycled, so an app without a logo must clear the picture left by the app
            // shown there before.
            holder.logo.setImageDrawable(null);
        }
        if (userLocation != null) {
            // Computed again at each bind from the latest user location.
            float meters = LocationUtils.distance(userLocation.getLatitude(), userLocation.getLongitude(), app.getLatitude(), app.getLongitude());
            holder.distance.setText(LocationUtils.formattedDistanceFromUser(context, meters));
            holder.distance.setVisibility(View.VISIBLE);
        } else {
            holder.distance.setVisibility(View.GONE);
        }
        holder.favorite.setImageResource(favorite ? R.drawable.lp_common_favorite_full : R.drawable.lp_common_favorite_empty);
        holder.notification.setImageResource(subscribed ? R.drawable.lp_common_circle_subscribe_full : R.drawable.lp_common_circle_subscribe_empty);
        // The bell is shown only for favourites and only while subscriptions are allowed; its
        // image is set first either way.
        holder.notification.setVisibility(allowSubscription && favorite ? View.VISIBLE : View.GONE);
        // Listeners are set at every bind because a recycled row still holds those of the app it
        // showed before.
        holder.itemView.setOnClickListener(v -> listener.onAppClicked(app));
        // The listeners capture the states read at bind time and send their opposites: tapping a
        // full star sends false, an empty one true.
        holder.favorite.setOnClickListener(v -> listener.onUpdateFavorite(app, !favorite));
        holder.notification.setOnClickListener(v -> listener.onUpdateNotification(app, !subscribed));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Finds the row's views once, when the row is created, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;
        final TextView distance;
        final ImageView favorite;
        final ImageView notification;

        ViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.logo);
            name = itemView.findViewById(R.id.name);
            distance = itemView.findViewById(R.id.distance);
            favorite = itemView.findViewById(R.id.favorite);
            notification = itemView.findViewById(R.id.notification);
        }
    }
}
