/*
 * Builds the action bar shown under an item: init finds five buttons in the layout, shows or hides
 * each one based on what the item carries, and attaches click handlers that act on the item and
 * then refresh the button's icon and text. setButton gives every shown button the same tinted icon
 * above its label. setAddToDashboardButton reads the dashboard interface that init stores, so the
 * two must share that field. At the end the layout is made visible if at least one counted button
 * is shown.
 */
package fr.zenberel.modules.common.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.AddToDashboardInterface;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.article.MapLink;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;

import org.joda.time.Interval;

public class ButtonBarDelegate {

	/**
	 * Set on every init call; setAddToDashboardButton reads it, and null means the dashboard
	 * button is hidden.
	 */
	private AddToDashboardInterface addToDashboardInterface;

	public void init(AbstractModuleFragment fragment, View layout, final BaseItem item, AddToDashboardInterface addToDashboardInterface) {
		this.addToDashboardInterface = addToDashboardInterface;

		Button favoriteButton = layout.findViewById(R.id.favorite_button);
		Button addToDashboardButton = layout.findViewById(R.id.add_to_dashboard_button);
		Button mapButton = layout.findViewById(R.id.map_button);
		Button navigateButton = layout.findViewById(R.id.navigate_to_button);
		Button calendarButton = layout.findViewById(R.id.add_to_calendar);

		// All five buttons must exist; if any is missing, nothing is configured and the layout's
		// visibility is left unchanged.
		if (favoriteButton == null || addToDashboardButton == null || mapButton == null || navigateButton == null || calendarButton == null) {
			return;
		}

		// An id of 0 hides the favorite button, the same as when favorites are unsupported.
		if (FavoriteManager.isSupported() && item.getId() != 0L) {
			setButton(favoriteButton, FavoriteManager.getActionIconDrawable(favoriteButton.getContext(), item, true));
			favoriteButton.setText(FavoriteManager.getActionText(favoriteButton.getContext(), item));
			favoriteButton.setOnClickListener(v -> {
				// Toggles first, then reads the icon and text back from FavoriteManager so the
				// button shows the new state.
				FavoriteManager.toggle(favoriteButton.getContext(), item);
				setButton(favoriteButton, FavoriteManager.getActionIconDrawable(favoriteButton.getContext(), item, true));
				favoriteButton.setText(FavoriteManager.getActionText(favoriteButton.getContext(), item));
			});
			favoriteButton.setVisibility(View.VISIBLE);
		} else {
			favoriteButton.setVisibility(View.GONE);
		}

		if (addToDashboardInterface != null) {
			setAddToDashboardButton(addToDashboardButton);
			addToDashboardButton.setOnClickListener(v -> {
				// Removal always shows the negative toast; adding refreshes the button and shows a
				// toast only when addToDashboard returns true.
				if (addToDashboardInterface.isInDashboard()) {
					addToDashboardInterface.removeFromDashboard();
					setAddToDashboardButton(addToDashboardButton);
					ToastManager.getInstance().showNegativeToast(addToDashboardButton.getContext(), R.string.lp_common_removed_from_dashboard);
				} else {
					if (addToDashboardInterface.addToDashboard()) {
						setAddToDashboardButton(addToDashboardButton);
						ToastManager.getInstance().showPositiveToast(addToDashboardButton.getContext(), R.string.lp_common_added_to_dashboard);
					}
				}
				setAddToDashboardButton(addToDashboardButton);
			});
		} else {
			addToDashboardButton.setVisibility(View.GONE);
		}

		// The map button needs geometry or a position or a filled address; GeoJSON alone opens the
		// map on the shape.
		if (StringUtils.hasLength(item.getGeoJson()) || item.hasPosition() || (item.getAddress() != null && item.getAddress().isFilled())) {
			// A click uses the best target: coordinates first, then the formatted address,
			// otherwise only the shape. The GeoJSON shape, when present, is passed along in every
			// case.
			setButton(mapButton, R.drawable.lp_common_circle_map);
			mapButton.setOnClickListener(v -> {
				String geojson = null;
				if (StringUtils.hasLength(item.getGeoJson())) {
					geojson = item.getGeoJson();
				}
				if (item.hasPosition()) {
					MapActivity_.intent(v.getContext()).latitude(item.getLatitude()).longitude(item.getLongitude()).geojson(geojson).title(item.getName()).start();
				} else if (item.getAddress() != null) {
					MapActivity_.intent(v.getContext()).address(item.getAddress().toFormattedString()).geojson(geojson).title(item.getName()).start();
				} else {
					MapActivity_.intent(v.getContext()).geojson(geojson).title(item.getName()).start();
				}
			});
		} else {
			mapButton.setVisibility(View.GONE);
		}

		// Navigation needs a point to route to, so GeoJSON alone does not enable it, unlike the
		// map button.
		if (item.hasPosition() || (item.getAddress() != null && item.getAddress().isFilled())) {
			setButton(navigateButton, R.drawable.lp_common_circle_navigate_to);
			navigateButton.setOnClickListener(v -> {
				if (item.hasPosition()) {
					IntentUtils.launchMap(v.getContext(), item.getName(), item.getLatitude(), item.getLongitude());
				} else if (item.getAddress() != null) {
					IntentUtils.launchMap(v.getContext(), item.getName(), item.getAddress().toFormattedString());
				}
			});
		} else {
			navigateButton.setVisibility(View.GONE);
		}

		if (item instanceof Article) {
			Article article = (Article) item;
			// The first non-null map link that the fragment can redirect wins. It shows the map
			// button again even if it was hidden above and replaces its listener, so the link
			// takes precedence over the location map.
			if (CollectionUtils.hasItems(article.getMapLinks())) {
				for (MapLink mapLink : article.getMapLinks()) {
					if (mapLink != null && fragment.canRedirectDataModel(mapLink)) {
						setButton(mapButton, R.drawable.lp_common_circle_map);
						mapButton.setVisibility(View.VISIBLE);
						mapButton.setOnClickListener(v -> fragment.redirectDataModel(mapLink));
						break;
					}
				}
			}

			// The calendar button is offered only for Articles outside kiosk mode that have a
			// one-day interval. The interval's start and end millis bound the agenda entry, and
			// the address is passed as null when absent.
			if (!ClientConfig.getInstance().isKiosk()) {
				Interval interval = article.computeOneDayEventInterval(calendarButton.getContext());
				if (interval != null) {
					setButton(calendarButton, R.drawable.lp_common_circle_calendar);
					calendarButton.setOnClickListener(v -> IntentUtils.addToAgenda(calendarButton.getContext(), article.getName(), article.getWebsite(), article.getAddress() == null ? null : article.getAddress().toFormattedString(), interval.getStart().getMillis(), interval.getEnd().getMillis()));
				} else {
					calendarButton.setVisibility(View.GONE);
				}
			} else {
				calendarButton.setVisibility(View.GONE);
			}
		} else {
			calendarButton.setVisibility(View.GONE);
		}

		// The dashboard button is not counted, so a bar where only that button is shown does not
		// make the layout visible here.
		if (favoriteButton.getVisibility() == View.VISIBLE || mapButton.getVisibility() == View.VISIBLE || navigateButton.getVisibility() == View.VISIBLE || calendarButton.getVisibility() == View.VISIBLE) {
			layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tints the drawable with the theme's primary color and puts it in the top slot (left, top,
	 * right, bottom order), so the icon sits above the text.
	 */
	private void setButton(Button button, int drawableResId) {
		Drawable drawable = ResourcesCompat.getDrawable(button.getResources(), drawableResId, null);
		button.setCompoundDrawablesWithIntrinsicBounds(null, DrawableUtils.getTintedDrawable(drawable, ResourceUtil.getColor(button.getContext(), R.attr.zenberel_color_primary)), null, null);
	}

	/**
	 * Does nothing without an interface. When the item is in the dashboard it shows the check icon
	 * with remove text; otherwise it shows the add icon with add text.
	 */
	private void setAddToDashboardButton(Button button) {
		if (addToDashboardInterface != null) {
			if (addToDashboardInterface.isInDashboard()) {
				setButton(button, R.drawable.lp_common_circle_check_full);
				button.setText(R.string.lp_common_remove_from_dashboard);
			} else {
				setButton(button, R.drawable.lp_common_circle_add);
				button.setText(R.string.lp_common_add_to_dashboard);
			}
		}
	}
}
