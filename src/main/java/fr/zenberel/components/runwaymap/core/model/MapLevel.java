/*
 * Locates, checks and downloads a ski map's picture for each level. Every method builds one
 * relative path from the map's id and the level's name, so the asset, the downloaded file and the
 * CMS URL line up. A Hawk entry per map and level holds the version last downloaded: download
 * writes it and needUpdate reads it.
 */
package fr.zenberel.components.runwaymap.core.model;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.download.DownloadManager;
import fr.zenberel.modules.common.download.DownloadManager.DownloadListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * A definition of a map's picture: HD, or SD at half its size. A picture is shipped in the assets
 * (runwaymap/{mapId}/{level}.png) or downloaded from the CMS (slopemap/{mapId}/image/{level}.png)
 * into the app's files, under the same path. Way paths are in HD pixels: getScale turns them into
 * the level's.
 */
public enum MapLevel {

    HD(1f),
    SD(0.5f);

    private static final String FOLDER = "runwaymap";
    private static final String VERSION_KEY = "runwaymap_version_";

    private final float scale;

    MapLevel(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    private String getPath(MapData mapData) {
        // For map 12 at SD this gives "runwaymap/12/SD.png", used both as the asset name and as
        // the downloaded file's path.
        return FOLDER + "/" + mapData.getId() + "/" + name() + ".png";
    }

    private String getVersionKey(MapData mapData) {
        // For map 12 at HD the key is "runwaymap_version_12_HD", so each level keeps its own
        // version.
        return VERSION_KEY + mapData.getId() + "_" + name();
    }

    public boolean isMapDownloaded(Context context, MapData mapData) {
        return new DownloadManager(context).fileIsDownloaded(getPath(mapData));
    }

    /**
     * Downloaded, or shipped in the assets.
     */
    public boolean isMapAvailable(Context context, MapData mapData) {
        if (isMapDownloaded(context, mapData)) {
            return true;
        }
        // Opening the asset is the only check made; try-with-resources closes the stream at once,
        // and a missing asset throws IOException, read as not available.
        try (InputStream ignored = context.getAssets().open(getEmbeddedImagePath(context, mapData))) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public String getDownloadedImagePath(Context context, MapData mapData) {
        return new DownloadManager(context).getFile(getPath(mapData));
    }

    public String getEmbeddedImagePath(Context context, MapData mapData) {
        return getPath(mapData);
    }

    /**
     * Whether the downloaded picture is of an older version than the map's.
     */
    public boolean needUpdate(Context context, MapData mapData) {
        // A download with no stored version counts as version 0, so a map of version 3 then asks
        // for an update; a map not downloaded never does.
        return isMapDownloaded(context, mapData) && Hawk.get(getVersionKey(mapData), 0L) < mapData.getVersion();
    }

    /**
     * Downloads the picture of this level, then keeps the map's version as the picture's.
     */
    public void download(Context context, MapData mapData, DownloadListener listener) {
        DownloadManager downloadManager = new DownloadManager(context);
        downloadManager.setListener(new DownloadListener() {
            @Override
            public void downloadProgressPercent(int percent) {
                listener.downloadProgressPercent(percent);
            }

            @Override
            public void downloadFailed() {
                listener.downloadFailed();
            }

            @Override
            public void downloadEnded() {
                // The version is stored only once the download has ended, so a failed download
                // leaves the stored version as it was.
                Hawk.put(getVersionKey(mapData), mapData.getVersion());
                listener.downloadEnded();
            }
        });
        // With a root URL R, map 12 at SD is fetched from R/slopemap/12/image/SD.png and saved
        // under runwaymap/12/SD.png.
        downloadManager.startDownloading(ClientConfig.getInstance().rootUrl + "/slopemap/" + mapData.getId()
                + "/image/" + name() + ".png", getPath(mapData));
    }
}
