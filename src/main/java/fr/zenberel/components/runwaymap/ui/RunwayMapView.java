/*
 * Displays a ski-resort map image in a tile view, overlays markers on it, and reports one combined
 * UI state. init picks the HD or SD image level from what is available, offers downloads, and
 * starts fetching the slope map. Image events set one state and slope-map callbacks set another,
 * and mergeStates folds both into the shared state delegate. Download listeners reload the level
 * from disk once a download finishes. The view fields must be bound before init is called, which
 * the subclass does when inflation finishes.
 */
package fr.zenberel.components.runwaymap.ui;

import static fr.zenberel.modules.common.ui.UIStateDelegate.UIState.DATA;
import static fr.zenberel.modules.common.ui.UIStateDelegate.UIState.EMPTY;
import static fr.zenberel.modules.common.ui.UIStateDelegate.UIState.ERROR;
import static fr.zenberel.modules.common.ui.UIStateDelegate.UIState.LOADING;
import static fr.zenberel.modules.common.ui.UIStateDelegate.UIState.PERMISSIONS;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.DefaultOnStateChangedListener;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.OnImageEventListener;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.components.runwaymap.core.SlopeMapManager;
import fr.zenberel.components.runwaymap.core.model.MapData;
import fr.zenberel.components.runwaymap.core.model.MapLevel;
import fr.zenberel.components.runwaymap.core.model.SlopeMap;
import fr.zenberel.components.runwaymap.core.model.SlopePathPoint;
import fr.zenberel.components.runwaymap.ui.TileView.MarkerType;
import fr.zenberel.modules.common.cache.ApiCache.Callback;
import fr.zenberel.modules.common.download.DownloadManager.DownloadListener;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.ui.UIStateDelegate.OnStateChangeListener;
import fr.zenberel.modules.common.ui.UIStateDelegate.UIState;
import fr.zenberel.modules.common.utils.DialogUtils;
import fr.zenberel.modules.common.utils.LocationUtils;

import java.io.File;

import org.joda.time.DateTime;

/**
 * Runway map component for ski resorts.
 * 
 */
public class RunwayMapView extends FrameLayout {

	// Views

	View loading;

	/**
	 * Passed to the state delegate in init; bound by the subclass along with the other view
	 * fields.
	 */
	View downloading;

	/**
	 * Opens the SD download dialog when clicked; the click handler is set at the end of init.
	 */
	View button;

	/**
	 * Shows SD download progress; it stays indeterminate until the first percent update arrives.
	 */
	ProgressBar progressBar;

	/**
	 * Passed to the state delegate; EMPTY is set when the SD download is declined, cancelled or
	 * fails.
	 */
	View empty;

	/**
	 * Hosts the map image and markers; nearly every public method delegates to it, so it must be
	 * bound before any call.
	 */
	TileView tileView;

	// State delegate

	private UIState backgroundState;

	/**
	 * Slope-map load state: LOADING while fetching, then DATA or ERROR. backgroundState, set by
	 * image events, stays null until the image reports.
	 */
	private UIState slopeMapState;

	/**
	 * Created in init, so getState throws a NullPointerException if it is called before init.
	 */
	private UIStateDelegate stateDelegate;

	/**
	 * Caller's listener from downloadHd; receives forwarded HD download events and may be null.
	 */
	private DownloadListener downloadCallback;

	/**
	 * Current user-position marker, or null when none is shown; each displayUserMarker call
	 * replaces it.
	 */
	private ImageView gpsMarker;

	SlopeMapManager slopeMapManager;

	/**
	 * Stays null until slope-map retrieval succeeds, and is still null if the retrieved result is
	 * itself null.
	 */
	protected SlopeMap slopeMap = null;

	/**
	 * Set true on successful retrieval and never reset.
	 */
	private boolean slopeParsed;

	private MapData mapData;

	/**
	 * Kept in a field so the scale callback can check that it is still set when invoked.
	 */
	private ZoomListener zoomListener;

	public RunwayMapView(Context context) {
		super(context);
	}

	public RunwayMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RunwayMapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public RunwayMapView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Configure this view with a map data.
	 * @param mapData a map config.
	 */
	public void init(MapData mapData) {
		// Same as init with no state listener.
		init(mapData, null);
	}

	/**
	 * @param mapData a map config;
	 * @param listener a listener for listening to the state of the view.
	 */
	public void init(MapData mapData, OnStateChangeListener listener) {
		this.slopeMapManager = new SlopeMapManager();
		this.mapData = mapData;

		// Only the downloading and empty views go to the delegate; the state starts as PERMISSIONS
		// until a load or dialog changes it.
		this.stateDelegate = new UIStateDelegate(downloading, null, empty,
				null, null);
		stateDelegate.setListener(listener);
		stateDelegate.setState(PERMISSIONS);
		// Both ready and loaded events mark the background as DATA and re-center the image; any
		// preview, image or tile load error marks it ERROR.
		tileView.getImage().setOnImageEventListener(
				new OnImageEventListener() {

					@Override
					public void onReady() {
						backgroundState = DATA;
						mergeStates();
						// Posted so the reset runs after the current UI message instead of inside
						// the image callback.
						tileView.post(() -> tileView.getImage()
								.resetScaleAndCenter());
					}

					@Override
					public void onImageLoaded() {
						backgroundState = DATA;
						mergeStates();
						tileView.post(() -> tileView.getImage()
								.resetScaleAndCenter());
					}

					@Override
					public void onPreviewLoadError(Exception e) {
						backgroundState = ERROR;
						mergeStates();
					}

					@Override
					public void onImageLoadError(Exception e) {
						backgroundState = ERROR;
						mergeStates();
					}

					@Override
					public void onTileLoadError(Exception e) {
						backgroundState = ERROR;
						mergeStates();
					}

					@Override
					public void onPreviewReleased() {
						// Ignore;
					}
				});

		// Set when an HD or SD level is already available; if neither is, the SD download dialog
		// is shown.
		boolean displayDialog = false;
		MapLevel hd = MapLevel.HD;
		MapLevel sd = MapLevel.SD;

		// HD takes precedence over SD; the chosen level is loaded from disk when downloaded,
		// otherwise from the embedded asset, and is then checked for an update.
		if (hd.isMapAvailable(getContext(), mapData)) {
			loadLevel(hd, hd.isMapDownloaded(getContext(), mapData));
			checkForUpdate(hd);
			displayDialog = true;

		} else if (sd.isMapAvailable(getContext(), mapData)) {
			loadLevel(sd, sd.isMapDownloaded(getContext(), mapData));
			checkForUpdate(sd);
			displayDialog = true;

		} else {
			// With no level available, an HD download starts only if HD is reported as downloaded;
			// the SD dialog is shown either way.
			if (hd.isMapDownloaded(getContext(), mapData)) {
				download(hd);
			}
		}

		if (!displayDialog) {
			displayDownloadSDLevelDialog();
		}

		// The button reopens the same SD download dialog at any time.
		button.setOnClickListener(view -> this.displayDownloadSDLevelDialog());
		// Slope-map fetching starts whichever image level was chosen.
		loadSlopeMap();
	}

	private void checkForUpdate(MapLevel level) {
		// Asks before downloading; declining leaves the current level in place.
		if (level.needUpdate(getContext(), mapData)) {
			DialogUtils.confirmDialog(
					getContext(),
					R.string.lp_runway_need_to_download_map_title,
					R.string.lp_runway_update_message,
					(dialog, which) -> download(level)).show();
		}
	}

	void loadSlopeMap() {
		Context context = this.getContext();
		// Reset to LOADING before the fetch so mergeStates cannot report DATA from an earlier
		// result.
		slopeMapState = LOADING;

		// Without a context nothing is fetched and the slope state stays LOADING.
		if (context != null) {
			slopeMapManager.retrieveSlopeMap(mapData.getId(),
					new Callback<SlopeMap>() {

						@Override
						public void onDataRetrieved(SlopeMap result, DateTime expiration,
								boolean fromCache, Exception error) {
							// Every call here counts as success, whatever the error argument
							// holds: the result is stored, drawing settings applied, and the slope
							// state set to DATA.
							slopeMap = result;
							setTileViewConfig(slopeMap);
							slopeParsed = true;
							slopeMapState = DATA;

							mergeStates();
						}

						@Override
						public void onDataNotRetrieved(Exception error) {
							slopeMapState = ERROR;

							mergeStates();
						}
					});
		}
	}

	/**
	 * DATA needs both sources at DATA, while one ERROR is enough for ERROR. Otherwise nothing
	 * changes, so background DATA with slope LOADING keeps the prior state. Updates are posted
	 * because callbacks may arrive off the UI thread.
	 */
	void mergeStates() {
		if (backgroundState == DATA && slopeMapState == DATA) {
			post(() -> stateDelegate.setState(DATA));
		} else if (backgroundState == ERROR || slopeMapState == ERROR) {
			post(() -> stateDelegate.setState(ERROR));
		}
	}

	/**
	 * A null slope map leaves the tile view's drawing settings unchanged.
	 */
	protected void setTileViewConfig(SlopeMap slopeMap) {
		if (slopeMap != null) {
			tileView.setDrawingConfig(slopeMap.getWayWidth(),
					slopeMap.getWayNameSize());
		}
	}

	/**
	 * fromDisk chooses the downloaded file path over the embedded asset path for the same level.
	 */
	protected void loadLevel(MapLevel level, boolean fromDisk) {
		if (fromDisk) {
			tileView.setImageUri(level.getDownloadedImagePath(getContext(), mapData),
					level);
		} else {
			tileView.setImageAsset(level.getEmbeddedImagePath(getContext(), mapData),
					level);
		}
	}

	/**
	 * Confirming starts the SD download; declining or cancelling the dialog sets EMPTY.
	 */
	private void displayDownloadSDLevelDialog() {
		Dialog dialog = DialogUtils
				.confirmDialog(
						getContext(),
						getContext().getString(
								R.string.lp_runway_need_to_download_map_title),
						getContext().getString(
								R.string.lp_runway_need_to_download_map_message),
								(dialog1, which) -> downloadSDLevel(),
								(dialog2, which) -> stateDelegate.setState(EMPTY));
		dialog.setOnCancelListener(d -> stateDelegate.setState(EMPTY));
		dialog.show();
	}

	private void downloadSDLevel() {
		// Progress is reset to indeterminate at 0 of 100 until the first percent update.
		stateDelegate.setState(LOADING);
		progressBar.setMax(100);
		progressBar.setIndeterminate(true);
		progressBar.setProgress(0);
		download(MapLevel.SD);
	}

	private void download(MapLevel level) {
		// HD events go to hdDownloadListener, which forwards them to the caller; every other level
		// uses sdDownloadListener, which drives this view's own progress bar.
		level.download(getContext(), mapData, level == MapLevel.HD ? hdDownloadListener
				: sdDownloadListener);
	}

	/**
	 * Handles the SD download started from the dialog or the button.
	 */
	private final DownloadListener sdDownloadListener = new DownloadListener() {

		public void downloadProgressPercent(int progress) {
			// The bar switches to determinate only here, so it stays indeterminate if no percent
			// ever arrives.
			progressBar.setIndeterminate(false);
			progressBar.setProgress(progress);
		}

		@Override
		public void downloadFailed() {
			Toast.makeText(
					getContext(),
					getContext().getString(R.string.lp_runway_download_map_failed),
					Toast.LENGTH_SHORT).show();
			stateDelegate.setState(EMPTY);
		}

		@Override
		public void downloadEnded() {
			// Delete the downloaded HD image file
			new File(MapLevel.HD.getDownloadedImagePath(getContext(), mapData))
					.delete();

			// The SD image is reloaded from disk only while the view still has a parent; the file
			// removal above happens either way.
			if (getParent() != null) {
				post(() -> loadLevel(MapLevel.SD, true));
			}
		}
	};

	/**
	 * Forwards HD download events to the downloadHd caller, if any, and reloads HD from disk when
	 * done.
	 */
	private final DownloadListener hdDownloadListener = new DownloadListener() {

		@Override
		public void downloadProgressPercent(int percent) {
			if (downloadCallback != null) {
				downloadCallback.downloadProgressPercent(percent);
			}
		}

		@Override
		public void downloadFailed() {
			if (downloadCallback != null) {
				downloadCallback.downloadFailed();
			}
		}

		@Override
		public void downloadEnded() {
			// When the view has no parent, completion is skipped entirely: neither the caller nor
			// the reload is notified.
			if (getParent() != null) {
				// Posted so the caller's callback and the HD load both run on the UI thread, in
				// that order.
				post(() -> {
					if (downloadCallback != null) {
						downloadCallback.downloadEnded();
					}
					loadLevel(MapLevel.HD, true);

				});
			}
		}
	};

	public void displayUserMarker(float x, float y) {
		// Only one user marker exists at a time; the old one is removed before the new one is
		// inflated.
		if (gpsMarker != null) {
			tileView.removeMarker(gpsMarker);
		}

		gpsMarker = (ImageView) LayoutInflater.from(getContext()).inflate(
				R.layout.lp_runway_map_user_position, this, false);
		// Anchor offsets are -0.5 and -1 here, unlike the -0.5 and -0.5 used by addMarker.
		tileView.addMarker(gpsMarker, x, y, -0.5f, -1f, MarkerType.OTHER);
	}

	public void hideUserMarker() {
		if (gpsMarker != null) {
			tileView.removeMarker(gpsMarker);
			gpsMarker = null;
		}
	}

	public PointF getCoordinatesOnImage(double latitude, double longitude) {
		// Null until a slope map is retrieved; the conversion itself is left to the slope map.
		return slopeMap == null ? null : slopeMap.getCoordinatesOnImage(
				latitude, longitude);
	}

	public float getDistance(SlopePathPoint point, double latitude, double longitude) {
		// Zero counts as a missing coordinate: any zero latitude or longitude on either side, or a
		// null point or location, yields Float.MAX_VALUE, so such points sort as farthest.
		if (latitude != 0 && longitude != 0 && point != null
				&& point.getLocation() != null && point.getLocation().getLat() != 0
				&& point.getLocation().getLng() != 0) {
			return LocationUtils.distance(latitude, longitude,
					point.getLocation().getLat(), point.getLocation().getLng());
		}

		return Float.MAX_VALUE;
	}

	public void addMarker(View marker, float x, float y, MarkerType type) {
		tileView.addMarker(marker, x, y, -0.5f, -0.5f, type);
	}

	public void removeMarker(View marker) {
		tileView.removeMarker(marker);
	}

	public void removeAllMarkers() {
		tileView.removeAllMarkers();
	}

	public void slideToAndCenter(float x, float y) {
		// Runs 200 ms later rather than immediately.
		tileView.postDelayed(() -> tileView.slideToAndCenter(x, y), 200);
	}

	public void animateToCenter() {
		this.slideToAndCenter(.5f, .5f);
	}

	public TileView getTileView() {
		return tileView;
	}

	public MapData getMapData() {
		return mapData;
	}

	public UIState getState() {
		return stateDelegate.getState();
	}

	public SlopeMap getSlopeMap() {
		return slopeMap;
	}

	public boolean isSlopeParsed() {
		return slopeParsed;
	}

	public void downloadHd(DownloadListener downloadListener) {
		// Stored before the download starts so every forwarded event reaches this listener; a
		// later call replaces it.
		this.downloadCallback = downloadListener;
		download(MapLevel.HD);
	}

	public boolean showHdButton() {
		// True while the HD level is not available for this map.
		return !MapLevel.HD.isMapAvailable(getContext(), mapData);
	}

	public interface ZoomListener {

		void onZoomChanged(float zoomPercentageEstimation);
	}

	public void setZoomListener(ZoomListener listener) {
		this.zoomListener = listener;
		if (listener != null) {
			// A listener is attached only for a non-null argument; passing null detaches the tile
			// view's state listener.
			tileView.setOnStateChangedListener(new DefaultOnStateChangedListener() {
				@Override
				public void onScaleChanged(float zoom, int origin) {
					if (zoomListener != null) {
						// Reports the min scale as a percentage of the current scale: a min of 0.5
						// at scale 2 gives 25, and full zoom-out gives 100.
						zoomListener.onZoomChanged(tileView.getMinScale() * 100 / zoom);
					}
				}
			});
		} else {
			tileView.setOnStateChangedListener(null);
		}
	}

	public float getZoom() {
		// Same formula as the zoom callback, read on demand.
		return tileView.getMinScale() * 100 / tileView.getScale();
	}
}
