/*
 * Keeps the user's list of ski passes and, for each pass, its photo and video metadata, all stored
 * as JSON strings in a private SharedPreferences file named "SkiPassManager". One lazily created
 * instance loads the pass list and then both metadata caches when it is built. Bulk media fetching
 * runs one bolts task per pass through SkiPass.findMediaContent, joins them with Task.whenAll and
 * merges the results. Per-pass lookups go through getSkiPassMedia. It answers from the in-memory
 * cache unless told otherwise; if not, it downloads from a REST URL, writes the cache back to
 * preferences and broadcasts an update intent.
 */
package fr.zenberel.skiplus.modules.tracking.core.model.rfid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import bolts.Continuation;
import bolts.Task;

import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.skiplus.modules.tracking.core.model.media.CallbackMedia;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaObject;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaType;
import fr.zenberel.skiplus.modules.tracking.core.rest.TrackingRestService;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.SkiPlusConfiguration;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkiPassManager {
    /**
     * Created on the first getInstance call; the context given then is kept for the instance's
     * whole life, and contexts passed to later calls are ignored.
     */
    private static SkiPassManager ourInstance;

    private Context mContext;

    /**
     * Kept sorted by station name each time addSkiPass adds an entry; persisted under
     * "currentPasses" by saveCurrentSkiPasses.
     */
    private ArrayList<SkiPass> mCurrentSkiPasses = new ArrayList<>();

    public static final String UPDATE_METADATA_INTENT = "UPDATE_METADATA_INTENT";
    /**
     * Its action is the package name directly followed by UPDATE_METADATA_INTENT, with no
     * separator; it is sent after every metadata cache update.
     */
    private Intent metadataIntent;

    // Forfait.Id => MediaObject[]
    private HashMap<String,ArrayList<MediaObject>> mPhotosMetaData = new HashMap<>();
    /**
     * Both maps are keyed by getPassId in memory, while the persisted copies are keyed by
     * SkiPass.cacheMetadataKey.
     */
    private HashMap<String,ArrayList<MediaObject>> mVideosMetaData = new HashMap<>();

    /**
     * Lazy and unsynchronized: the first caller's context builds the instance, which then loads
     * stored passes and caches.
     */
    public static SkiPassManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new SkiPassManager(context);
        }
        return ourInstance;
    }

    private SkiPassManager(Context context) {
        this.mContext = context;
        metadataIntent = new Intent(context.getPackageName() + UPDATE_METADATA_INTENT);
        // Runs in the constructor so the pass list and both metadata caches are filled before
        // getInstance returns.
        loadCurrentSkiPasses();
    }

    /**
     * Removes the stored keys, then empties the live instance's collections instead of discarding
     * it, so code holding the singleton sees an empty state; mContext and metadataIntent are kept.
     */
    public static void resetSharedInstance(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SkiPassManager",
                                                            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("currentStation");
        editor.remove("currentPass");
        editor.remove("currentPasses");

        editor.remove(metaDataCacheKeyForType(MediaType.Photo));
        editor.remove(metaDataCacheKeyForType(MediaType.Video));

        editor.apply();

        if (ourInstance != null) {
            ourInstance.mCurrentSkiPasses = new ArrayList<>();
            ourInstance.mPhotosMetaData = new HashMap<>();
            ourInstance.mVideosMetaData = new HashMap<>();
        }
    }

    /**
     * Linear search comparing getUniqueId with passId; returns null when nothing matches.
     */
    public SkiPass getCurrentSkiPass(String passId) {
        if (mCurrentSkiPasses == null) {
            return null;
        }
        for (SkiPass ski:mCurrentSkiPasses) {
            if (ski.getUniqueId().equals(passId)) {
                return ski;
            }
        }
        return null;
    }

    public ArrayList<SkiPass> getCurrentSkiPasses() {
        if (mCurrentSkiPasses == null) {
            return new ArrayList<>();
        } else {
            // Returns the live list, not a copy, so changes made by the caller change the
            // manager's state.
            return mCurrentSkiPasses;
        }
    }

    private void loadCurrentSkiPasses() {
        SharedPreferences sp = mContext.getSharedPreferences("SkiPassManager",Context.MODE_PRIVATE);
        // With no stored key the list stays empty and the metadata caches are not loaded.
        if (sp.contains("currentPasses")) {
            try {
                // A JSONException on any element aborts the whole load; mCurrentSkiPasses is
                // assigned only after the loop, so a partial list is never kept and the caches are
                // skipped.
                JSONArray skiPasses = new JSONArray(sp.getString("currentPasses",null));
                ArrayList<SkiPass> array = new ArrayList<>();
                for (int index=0; index < skiPasses.length(); index++) {
                    JSONObject skiPass = skiPasses.getJSONObject(index);
                    // stationId and passId are required fields; a missing name becomes "".
                    SkiPass newSkiPass = new SkiPass(skiPass.getInt("stationId"),
                            skiPass.getString("passId"),
                            skiPass.optString("name", ""));
                    array.add(newSkiPass);
                }
                mCurrentSkiPasses = array;
                // The metadata caches are looked up per pass, so the pass list must be in place
                // first.
                loadAllCurrentSkiPassCaches();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false only when the server call throws IOException. It returns true otherwise,
     * including when the pass is not in the list or there is no user id above 0, in which case
     * nothing changes.
     */
    public boolean removeSkiPass(SkiPass skiPass, boolean save) {
        if (mCurrentSkiPasses == null) {
            return true;
        }
        int userId = UserHelper.getCurrentUserId(mContext);
        if (mCurrentSkiPasses.contains(skiPass) && userId > 0) {
            TrackingRestService manager = new TrackingRestService(this.mContext);
            try {
                manager.removeSkiPass(userId, skiPass.getPassId());
            } catch (IOException ioe) {
                return false;
            }

            // The pass leaves the local list and both maps only after the server call succeeds;
            // contains and remove rely on SkiPass.equals.
            mCurrentSkiPasses.remove(skiPass);
            mPhotosMetaData.remove(skiPass.getPassId());
            mVideosMetaData.remove(skiPass.getPassId());
            if (save) {
                saveCurrentSkiPasses();
            }
        }
        return true;
    }

    /**
     * Equality lookup: when an equal pass exists, only its name is copied and the list is saved,
     * with no re-sort; otherwise the pass is added, the list sorted and saved.
     */
    public void modifySkiPass(SkiPass skiPass) {
        int index = mCurrentSkiPasses == null? -1 : mCurrentSkiPasses.indexOf(skiPass);
        if (index>=0) {
            SkiPass oldSkiPass = mCurrentSkiPasses.get(index);
            oldSkiPass.setName(skiPass.getName());
            saveCurrentSkiPasses();
        } else {
            addSkiPass(skiPass);
        }
    }

    private void addSkiPass(SkiPass skiPass) {
        if (mCurrentSkiPasses == null) {
            mCurrentSkiPasses = new ArrayList<>();
        }
        mCurrentSkiPasses.add(skiPass);
        sortSkiPasses();
        saveCurrentSkiPasses();
    }

    /**
     * After adding, refreshes photo and then video media for all passes with forceRemote set and
     * no callback.
     */
    public void addSkiPassIfMissing(SkiPass skiPass) {
        if (mCurrentSkiPasses == null) {
            return;
        }
        if (!mCurrentSkiPasses.contains(skiPass)) {
            addSkiPass(skiPass);
            getSkiPasses(true, null);
        }
    }

    private void sortSkiPasses() {
        // Orders passes by station name, resolved through mContext and compared with
        // StringUtils.compare.
        class StationNameComparator implements Comparator<SkiPass> {
            @Override
            public int compare(SkiPass lhs, SkiPass rhs) {
                return StringUtils.compare(lhs.getStationName(mContext), rhs.getStationName(mContext));
            }
        }
        Collections.sort(mCurrentSkiPasses, new StationNameComparator());
    }

    /**
     * Rewrites the whole list under one key; on a JSONException nothing is applied, so the
     * previously stored value stays.
     */
    public void saveCurrentSkiPasses() {
        SharedPreferences sp = mContext.getSharedPreferences("SkiPassManager",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        try {
            JSONArray currentSkiPasses = new JSONArray();
            for (SkiPass skiPass : this.mCurrentSkiPasses) {
                JSONObject passObject = new JSONObject();
                passObject.put("stationId", skiPass.getStationId());
                passObject.put("passId", skiPass.getPassId());
                passObject.put("name", skiPass.getName());
                currentSkiPasses.put(passObject);
            }
            editor.putString("currentPasses", currentSkiPasses.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sequential: the video fetch starts only after the photo callback, whatever its outcome, and
     * the caller receives only the video call's arguments. Downloaded photo results still reach
     * the caches through updateMetadataCache.
     */
    public void getSkiPasses(final boolean forceRemote, final CallbackMedia callback) {
        getSkiPasses(MediaType.Photo, forceRemote, new CallbackMedia() {
            @Override
            public void done(Boolean success, ArrayList<MediaObject> object, Exception e) {
                getSkiPasses(MediaType.Video, forceRemote, new CallbackMedia() {
                    @Override
                    public void done(Boolean success, ArrayList<MediaObject> object, Exception e) {
                        if (callback != null) {
                            callback.done(success, object, e);
                        }
                    }
                });
            }
        });
    }

    public void getSkiPasses(MediaType type, boolean forceRemote, final CallbackMedia callback) {
        // One task per current pass; with no passes whenAll completes at once and the callback
        // gets an empty list.
        final ArrayList<Task<SkiPass.MediaContent>> tasks = new ArrayList<Task<SkiPass.MediaContent>>();
        for (SkiPass skiPass:mCurrentSkiPasses) {
            Task<SkiPass.MediaContent> task = skiPass.findMediaContent(mContext, type, forceRemote);
            tasks.add(task);
        }
        Task.whenAll(tasks).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                // If any pass task faulted, the callback gets false, null and a bare Exception;
                // the underlying error is not passed on.
                if (task.isFaulted()) {
                    if (callback != null) {
                        callback.done(false, null, new Exception());
                    }
                    return null;
                }
                ArrayList<MediaObject> result = new ArrayList<>();
                boolean local = false;
                for (Task<SkiPass.MediaContent> skiPassTask:tasks) {
                    SkiPass.MediaContent content = skiPassTask.getResult();
                    // Passes with null medias add nothing but still contribute their local flag.
                    if (content.medias != null) {
                        result.addAll(content.medias);
                    }
                    // The success flag is true when any pass reports local content; for example,
                    // with one pass reporting local and one not, it is true.
                    local |= content.local;
                }
                if (callback != null) {
                    callback.done(local, result, null);
                }
                return null;
            }
        });
    }

    /**
     * A cache hit reports true as the first argument; a download always reports false, with a null
     * list and the exception when it fails.
     */
    void getSkiPassMedia(final MediaType type, final SkiPass skiPass, Boolean forceRemote, final CallbackMedia completion) {
        // Any type other than Photo uses the video cache.
        HashMap<String,ArrayList<MediaObject>> metadataCache = (type == MediaType.Photo)?mPhotosMetaData:mVideosMetaData;
        ArrayList<MediaObject> metadata = metadataCache.get(skiPass.getPassId());
        // An empty cached list still counts as a hit; only a missing entry or forceRemote triggers
        // a download.
        if (!forceRemote && metadata != null) {
            Logger.debug("Loading " + type.getLabel() + " from local cache (" + metadata.size() + ")");
            completion.done(true, metadata, null);
        } else {
            downloadSkiPassMedia(skiPass, type, new CallbackMedia() {
                @Override
                public void done(Boolean success, ArrayList<MediaObject> object, Exception e) {
                    completion.done(false, object, e);
                }
            });
        }
    }

    public String getCurrentSkiPassMediaDisplayCount(MediaType type) {
        switch (type) {
            case Photo:
                return readableCountForMetaDatas(mPhotosMetaData);
            case Video:
                return readableCountForMetaDatas(mVideosMetaData);
            default:
                return "-";
        }
    }

    /**
     * Sums list sizes across all passes, so 3 photos on one pass and 2 on another give "5"; a
     * total of 0 or a null map gives "-".
     */
    private String readableCountForMetaDatas(HashMap<String,ArrayList<MediaObject>> metadatas) {
        int count = 0;
        if (metadatas != null) {
            for (ArrayList<MediaObject> medias:metadatas.values()) {
                count += medias.size();
            }
        }
        if (count > 0) {
            return count + "";
        } else {
            return "-";
        }
    }

    /**
     * Works synchronously: GET, parse, cache update with broadcast, then callback. Any exception,
     * parsing included, goes to the callback with a null list, and the cache is left as it was.
     */
    private void downloadSkiPassMedia(SkiPass skiPass, MediaType type, CallbackMedia media) {
        Logger.debug("Downloading " + type.getLabel() + " from the server");

        // Milliseconds since the epoch divided by 1000, giving whole seconds.
        long currentTimeInSecond =  new Date().getTime() / 1000;
        String urlMedia = requestForMedia(skiPass.getPassId(), skiPass.getStationId(), currentTimeInSecond, type.getLabel(), SkiPlusConfiguration.getInstance().getZoneId());

        TrackingRestService manager = new TrackingRestService(mContext);

        try {
            String mediaJson = manager.executeGet(urlMedia);
            JSONArray res = new JSONArray(mediaJson);

            ArrayList<MediaObject> medias = new ArrayList<>();
            for (int index = 0; index < res.length(); index++) {
                medias.add(new MediaObject(res.getJSONObject(index)));
            }
            Logger.debug(medias.size() + " " + type.getLabel() + " metadata downloaded");
            updateMetadataCache(type, medias, skiPass);
            media.done(false, medias, null);
        } catch (Exception e) {
            media.done(false, null, e);
        }

    }

    /**
     * Joins the parts with no encoding. With base B, user 7, pass P, station 3, time 1000, label L
     * and zone 2 it gives B/user/7/medias/forfait/P/station/3/timestamp/1000/L/zone/2.
     */
    private String requestForMedia(String passId, int stationId, long currentTimeInSecond, String type, int zoneId) {
        String urlString = ConfigHelper.getInstance(mContext).getURLWebService() + "/user/";
        urlString += UserHelper.getCurrentUserId(mContext);
        urlString += "/medias";
        urlString += "/forfait/"+passId;
        urlString += "/station/"+stationId;
        urlString += "/timestamp/"+currentTimeInSecond;
        urlString += "/"+type;
        urlString += "/zone/"+zoneId;

        return urlString;
    }

    private void loadAllCurrentSkiPassCaches() {
        loadCurrentSkiPassPhotosCache();
        loadCurrentSkiPassVideosCache();
    }

    private void loadCurrentSkiPassPhotosCache() {
        loadMetadataCache(MediaType.Photo);
    }

    private void loadCurrentSkiPassVideosCache() {
        loadMetadataCache(MediaType.Video);
    }

    /**
     * Reads only entries for passes currently in the list; stored entries under other keys stay in
     * preferences but are not loaded. An exception stops the remaining passes.
     */
    private void loadMetadataCache(MediaType type) {
        if (mCurrentSkiPasses == null) {
            return;
        }

        JSONObject metadata = metadataCache(mContext, type);
        if (metadata != null) {
            try {
                for (SkiPass skiPass:mCurrentSkiPasses) {
                    JSONArray array = metadata.optJSONArray(skiPass.cacheMetadataKey());
                    if (array != null) {
                        Logger.debug(array.length() + " " + type.getLabel() + "'s metadata found in the local cache");
                        switch (type) {
                            case Photo:
                                mPhotosMetaData.put(skiPass.getPassId(),unarchivedMediaObjectsArray(array));
                                break;
                            case Video:
                                mVideosMetaData.put(skiPass.getPassId(),unarchivedMediaObjectsArray(array));
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read-modify-write of the stored object: only this pass's entry is replaced, so the other
     * passes' entries survive. Then memory is updated and the broadcast sent.
     */
    private void updateMetadataCache(MediaType type, ArrayList<MediaObject> medias, SkiPass skiPass) {
        if (mCurrentSkiPasses == null) {
            return;
        }
        JSONObject metadata = metadataCache(mContext, type);
        if (metadata == null) {
            metadata = new JSONObject();
        }

        try {
            metadata.put(skiPass.cacheMetadataKey(), archivedMediaObjectsArray(medias));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveMetadataCache(mContext,type,metadata);
        Logger.debug(medias.size() + " " + type.getLabel() + " metadata saved to the local cache");

        switch (type) {
            case Photo:
                mPhotosMetaData.put(skiPass.getPassId(),medias);
                break;
            case Video:
                mVideosMetaData.put(skiPass.getPassId(),medias);
                break;
        }
        mContext.sendBroadcast(metadataIntent);
    }

    private JSONArray archivedMediaObjectsArray(ArrayList<MediaObject> array) {
        JSONArray result = new JSONArray();
        for (MediaObject mediaObject:array) {
            JSONObject jsonObject = mediaObject.extractJSONRepresentation();
            result.put(jsonObject);
        }
        return result;
    }

    /**
     * Malformed elements are skipped one by one, so a single bad item does not lose the rest.
     */
    private ArrayList<MediaObject> unarchivedMediaObjectsArray(JSONArray jsonArray) {
        ArrayList<MediaObject> result = new ArrayList<>();
        for (int k = 0; k < jsonArray.length(); ++k) {
            try {
                JSONObject json = jsonArray.getJSONObject(k);
                MediaObject obj = new MediaObject(json);
                result.add(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String metaDataCacheKeyForType(MediaType type) {
        return "metadataCache_" + type.getLabel();
    }

    /**
     * A missing key and unparsable JSON both give null, which callers treat as no cache.
     */
    private static JSONObject metadataCache(Context context, MediaType type) {
        SharedPreferences sp = context.getSharedPreferences("SkiPassManager",Context.MODE_PRIVATE);
        String data = sp.getString(metaDataCacheKeyForType(type),null);
        if (data != null) {
            try {
                return new JSONObject(data);
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    private static void saveMetadataCache(Context context, MediaType type, JSONObject metadataJSON) {
        SharedPreferences sp = context.getSharedPreferences("SkiPassManager",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(metaDataCacheKeyForType(type), metadataJSON.toString());
        editor.apply();
    }

    /**
     * Flattens every pass's list into a new list; its order follows HashMap iteration, not pass
     * order.
     */
    public ArrayList<MediaObject> getPhotosMetaData() {
        ArrayList<MediaObject> array = new ArrayList<>();
        for (ArrayList<MediaObject> medias:mPhotosMetaData.values()) {
            array.addAll(medias);
        }
        return array;
    }

    public ArrayList<MediaObject> getVideosMetaData() {
        ArrayList<MediaObject> array = new ArrayList<>();
        for (ArrayList<MediaObject> medias:mVideosMetaData.values()) {
            array.addAll(medias);
        }
        return array;
    }
}
