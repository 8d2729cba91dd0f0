/*
 * Fills the top of an article screen: title, a swipeable photo strip with a page indicator, an
 * optional rating, a lite map and the button bar. init must be called first; it stores the
 * fragment and article that loadPhotos and the map callback read later. When the article has a
 * position or GeoJSON, a map fragment is added and this object receives onMapReady. That callback
 * places the camera and a marker or shapes, then reveals the map container.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.article.ui.adapter.ImageAdapter;
import fr.zenberel.modules.common.AddToDashboardInterface;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.article.ArticlePicture;
import fr.zenberel.modules.common.ui.ButtonBarDelegate;
import fr.zenberel.modules.common.ui.ImagesPagerActivity_;
import fr.zenberel.modules.common.ui.pageindicator.Indicator;
import fr.zenberel.modules.common.utils.MapUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.geojson.GeoJsonParser;

import java.util.ArrayList;
import java.util.List;

public class HeaderDelegate implements OnMapReadyCallback {

    private Article article;
    private RecyclerView images;
    private View mapContainer;
    /**
     * Null until onMapReady; setupMapLocation does nothing while it is unset.
     */
    private GoogleMap map;
    private ArticleFragment fragment;
    private Indicator indicator;

    public void init(final ArticleFragment fragment, ViewGroup view, final Article article, AddToDashboardInterface addToDashboard) {
        this.fragment = fragment;
        this.article = article;
        TextView title = view.findViewById(R.id.title);

        if (StringUtils.hasLength(article.getName())) {
            title.setText(article.getName());
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        View headerContainer = view.findViewById(R.id.header_container);
        images = view.findViewById(R.id.images);
        indicator = view.findViewById(R.id.indicator);

        // The snap helper makes the horizontal strip stop on one photo at a time, so the first
        // visible position matches the indicator page.
        new PagerSnapHelper().attachToRecyclerView(images);

        mapContainer = view.findViewById(R.id.map_container);
        images.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                indicator.setPosition(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            }
        });

        // Either a coordinate pair or a GeoJSON string is enough to request the map.
        boolean mapNeeded = article.hasPosition() || StringUtils.hasLength(article.getGeoJson());

        if (mapNeeded) {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().liteMode(true).mapToolbarEnabled(false));
            // An IllegalStateException from committing the map fragment is swallowed, and the
            // async map request below is still made.
            try {
                fragment.getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
            } catch (IllegalStateException illegalStateException) {
                // do nothing
            }
            mapFragment.getMapAsync(this);
        }

        // Photo sources in order of preference: every picture with a non-empty URL; otherwise the
        // article image URL; and later, if still empty, the placeholder URL.
        ArrayList<String> photos = new ArrayList<>();
        List<ArticlePicture> articlePictures = article.getPictures();
        if (articlePictures != null) {
            for (ArticlePicture articlePicture : articlePictures) {
                if (StringUtils.hasLength(articlePicture.getUrl())) {
                    photos.add(articlePicture.getUrl());
                }
            }
        }

        if (photos.isEmpty() && StringUtils.hasLength(article.getImageURL())) {
            photos.add(article.getImageURL());
        }

        // The count is taken before the placeholder fallback, so an article showing only its
        // placeholder keeps an indicator count of zero. The indicator is hidden for fewer than two
        // photos anyway.
        indicator.setNumberOfIndicator(photos.size());
        indicator.setColor(Color.WHITE);

        Integer ranking = article.getRankingValue();
        // Only rankings 1 to 5 show the bar; 0, 6 or null leave it as the layout defines it.
        if (ranking != null && ranking > 0 && ranking < 6) {
            RatingBar ratingBar = view.findViewById(R.id.rating_bar);
            if (ratingBar != null) {
                ratingBar.setRating(ranking);
                ratingBar.setVisibility(View.VISIBLE);
                DrawableCompat.setTint(ratingBar.getProgressDrawable(),
                        ResourceUtil.getColor(ratingBar.getContext(), R.attr.zenberel_color_primary));
            }
        }

        if (photos.isEmpty() && article.getPlaceholderUrl() != null) {
            photos.add(article.getPlaceholderUrl());
        }

        if (photos.isEmpty()) {
            images.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        } else {
            images.setVisibility(View.VISIBLE);
            // Photos take the header slot, so the map container is hidden here; onMapReady sets it
            // visible again whenever it fires.
            mapContainer.setVisibility(View.GONE);
            indicator.setVisibility(photos.size() > 1 ? View.VISIBLE : View.GONE);
            loadPhotos(photos, article.getPlaceholderUrl());
        }

        // The container is only ever made visible here, never hidden, and only when there is a map
        // or at least one photo.
        if (headerContainer != null && (mapNeeded || !photos.isEmpty())) {
            headerContainer.setVisibility(View.VISIBLE);
        }

        View buttonBar = view.findViewById(R.id.button_bar);
        // The button bar is set up last, with the same fragment, article and dashboard callback.
        new ButtonBarDelegate().init(fragment, buttonBar, article, addToDashboard);
    }


    private void loadPhotos(final ArrayList<String> photos, String placeholderUrl) {
        ImageAdapter adapter = new ImageAdapter(placeholderUrl);
        adapter.addAll(photos);
        images.setAdapter(adapter);
        // indexOf returns the first match, so if the same URL appears twice, the viewer opens at
        // its first occurrence.
        adapter.setOnClickListener((position, item) -> ImagesPagerActivity_.intent(fragment.getContext())
                .urls(photos)
                .clickedPosition(photos.indexOf(item))
                .menuShareIsPresent(true)
                .start());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapUtils.fakePosition(googleMap);
        this.map = googleMap;

        // An empty click listener takes map taps, so they do nothing here.
        googleMap.setOnMapClickListener(latLng -> {
        });
        setupMapLocation();
        mapContainer.setVisibility(View.VISIBLE);
    }

    private void setupMapLocation() {
        if (map != null && article != null) {
            // GeoJSON wins over plain coordinates when both exist. Shapes are framed by their
            // bounding box, while a single point gets a fixed closer zoom of 16 and one marker.
            if (article.hasPosition() || StringUtils.hasLength(article.getGeoJson())) {
                if (StringUtils.hasLength(article.getGeoJson())) {
                    GeoJsonParser geoJsonParser = new GeoJsonParser(article.getGeoJson());
                    geoJsonParser.styleWithColor(ResourceUtil.getColor(mapContainer.getContext(), R.attr.zenberel_color_primary));
                    geoJsonParser.setMarkerIcon(MapUtils.getPrimaryColoredLocationIcon(mapContainer.getContext()));
                    map.moveCamera(MapUtils.zoomOn(geoJsonParser.getBoundingBox(), 10));
                    geoJsonParser.addToMap(map, null, null);
                } else {
                    LatLng coordinates = new LatLng(article.getLatitude(), article.getLongitude());
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 16f));

                    Context context = mapContainer.getContext();
                    map.addMarker(new MarkerOptions()
                            .position(coordinates)
                            .icon(MapUtils.getPrimaryColoredLocationIcon(context)));
                }
            }
        }
    }
}
