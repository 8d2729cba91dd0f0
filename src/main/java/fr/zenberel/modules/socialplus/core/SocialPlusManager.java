/*
 * Fetches social feed items, account details, comments and picture URLs through
 * SocialPlusRepository and converts the returned DTOs into app models before passing them to the
 * caller's ApiCache.Callback. Each public retrieve method dispatches on the network type: Facebook
 * and Twitter go to the repository, Instagram fails at once, and OTHER returns without ever
 * calling the callback. Facebook feeds take an extra step: once the list arrives, photo items are
 * enriched one after another by chained detail requests, and the caller is answered only once,
 * with the whole list. The converters and the repository are per-instance fields that every call
 * shares.
 */
package fr.zenberel.modules.socialplus.core;

import android.view.ViewGroup.LayoutParams;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.socialplus.core.model.Comment;
import fr.zenberel.modules.socialplus.core.model.FacebookItem;
import fr.zenberel.modules.socialplus.core.model.Item;
import fr.zenberel.modules.socialplus.core.model.Network;
import fr.zenberel.modules.socialplus.core.model.NetworkInfos;
import fr.zenberel.modules.socialplus.core.rest.SocialPlusRepository;
import fr.zenberel.modules.socialplus.core.rest.converter.FacebookCommentsConverter;
import fr.zenberel.modules.socialplus.core.rest.converter.FacebookConverter;
import fr.zenberel.modules.socialplus.core.rest.converter.FacebookPageConverter;
import fr.zenberel.modules.socialplus.core.rest.converter.TwitterConverter;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookAccountInfoDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookCommentsDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookImageDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookItemsDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookObjectDetailDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.NetworkResultDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.TwitterAccountDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.TwitterItemDTO;

import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

public class SocialPlusManager extends AbstractManager {

    private FacebookPageConverter facebookPageConverter = new FacebookPageConverter();
    private FacebookConverter facebookConverter = new FacebookConverter();
    private FacebookCommentsConverter facebookCommentsConverter = new FacebookCommentsConverter();
    private TwitterConverter twitterConverter = new TwitterConverter();

    private SocialPlusRepository repository = new SocialPlusRepository();

    /**
     * The network key is passed to the repository as the account identifier, together with
     * maxCache. For OTHER the callback is never invoked, so a caller waiting on it gets no answer.
     */
    public void retrieveItems(Network network, final int maxCache, final ApiCache.Callback<List<? extends Item>> callback) {
        final String key = network.getKey();

        switch (network.getType()) {
            case FACEBOOK:
                loadFacebookItems(key, maxCache, callback);
                break;

            case TWITTER:
                loadTwitterItems(key, maxCache, callback);
                break;

            case INSTAGRAM:
                // Instagram fails synchronously, before this method returns.
                callback.onDataNotRetrieved(new Exception("Instagram is no longer supported"));
                break;
            case OTHER:
                break;
        }
    }

    private void loadFacebookItems(final String key, final int maxCache, final ApiCache.Callback<List<? extends Item>> callback) {
        repository.getFacebookItems(key, maxCache, new ApiCache.Callback<FacebookItemsDTO>() {
            @Override
            public void onDataRetrieved(FacebookItemsDTO data, DateTime expirationTime, boolean wasInCache, Exception dataError) {
                // The converted items get their image details filled in before the caller hears
                // back. The expiration time, cache flag and data error from this response are not
                // passed on.
                List<FacebookItem> items = facebookConverter.fromDTO(data.getData());
                // One iterator is shared across every recursive step, so each item is visited
                // once, in list order.
                loadFacebookItemsDetail(items.iterator(), items, maxCache, callback);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                callback.onDataNotRetrieved(exception);
            }
        });
    }

    /**
     * Walks the iterator recursively. Each photo item starts an asynchronous detail request, and
     * that request's callback resumes the walk whether it succeeds or fails, so the requests run
     * one at a time, not in parallel. Other items recurse directly, so a long run of them deepens
     * the call stack. When the iterator is exhausted, the caller is answered exactly once.
     */
    private void loadFacebookItemsDetail(final Iterator<FacebookItem> iterator, final List<FacebookItem> items, final int maxCache, final ApiCache.Callback<List<? extends Item>> callback) {
        if (iterator.hasNext()) {
            final FacebookItem item = iterator.next();

            // A photo without an object id can't be looked up, so it falls through to the plain
            // branch unchanged.
            if (FacebookItem.TYPE_PHOTO.equals(item.getType()) && item.getObjectId() != null) {
                repository.getFacebookObjectDetail(item.getObjectId(), maxCache, new ApiCache.Callback<FacebookObjectDetailDTO>() {
                    @Override
                    public void onDataRetrieved(FacebookObjectDetailDTO data, DateTime expirationTime, boolean wasInCache, Exception dataError) {
                        // The source URL, width and height from the detail response become the
                        // item's image.
                        item.setImageUrl(data.getSource());
                        item.setImageWidth(data.getWidth());
                        item.setImageHeight(data.getHeight());
                        loadFacebookItemsDetail(iterator, items, maxCache, callback);
                    }

                    @Override
                    public void onDataNotRetrieved(Exception exception) {
                        // A failed detail request leaves this item without image data but
                        // continues the walk, so one failure does not hold back the whole list.
                        loadFacebookItemsDetail(iterator, items, maxCache, callback);
                    }
                });
            } else if (FacebookItem.TYPE_VIDEO.equals(item.getType())) {
                // For videos we do not have any more details and we use
                // facebook URL to get the thumbnail
                item.setImageUrl("https://graph.facebook.com/" + item.getObjectId() + "/picture");
                // WRAP_CONTENT (-2) is stored as both width and height because no real size is
                // known for videos.
                item.setImageWidth(LayoutParams.WRAP_CONTENT);
                item.setImageHeight(LayoutParams.WRAP_CONTENT);
                loadFacebookItemsDetail(iterator, items, maxCache, callback);
            } else {
                // Items of any other type need no extra data, so the walk simply moves on.
                loadFacebookItemsDetail(iterator, items, maxCache, callback);
            }
        } else {
            // Expires in ten minutes
            callback.onDataRetrieved(items, DateTime.now().plus(600000L), false, null);
        }
    }

    /**
     * The timeline DTOs are converted, and the repository's expiration time, cache flag and data
     * error are passed through unchanged.
     */
    private void loadTwitterItems(final String key, final int maxCache, final ApiCache.Callback<List<? extends Item>> callback) {
        repository.getTwitterTimeline(key, maxCache, new ApiCache.Callback<List<TwitterItemDTO>>() {
            @Override
            public void onDataRetrieved(List<TwitterItemDTO> data, DateTime expirationTime, boolean wasInCache, Exception dataError) {
                List<? extends Item> items = twitterConverter.fromDTO(data);
                callback.onDataRetrieved(items, expirationTime, wasInCache, dataError);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                callback.onDataNotRetrieved(exception);
            }
        });
    }

    /**
     * Uses the same dispatch as retrieveItems. For OTHER the callback is again left unanswered.
     */
    public void retrieveUserAccounts(Network network, final int maxCache, final ApiCache.Callback<NetworkInfos> callback) {
        final String key = network.getKey();

        switch (network.getType()) {
            case FACEBOOK:
                loadNetworkFacebookAccount(key, maxCache, callback);
                break;

            case TWITTER:
                loadNetworkTwitterAccount(key, maxCache, callback);
                break;

            case INSTAGRAM:
                callback.onDataNotRetrieved(new Exception("Instagram is no longer supported"));
                break;
            case OTHER:
                break;
        }
    }

    private void loadNetworkFacebookAccount(final String key, final int maxCache, final ApiCache.Callback<NetworkInfos> callback) {
        repository.getFacebookAccountDetail(key, maxCache, new ApiCache.Callback<FacebookAccountInfoDTO>() {
            @Override
            public void onDataRetrieved(FacebookAccountInfoDTO data, DateTime expirationTime, boolean wasInCache, Exception dataError) {
                NetworkInfos infos = facebookPageConverter.fromDTO(data);
                // Key and type are set after conversion because the converter only receives the
                // DTO.
                infos.setKey(key);
                infos.setType(Network.Type.FACEBOOK);
                callback.onDataRetrieved(infos, expirationTime, wasInCache, dataError);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                callback.onDataNotRetrieved(exception);
            }
        });
    }

    private void loadNetworkTwitterAccount(final String key, final int maxCache, final ApiCache.Callback<NetworkInfos> callback) {
        repository.getTwitterAccount(key, maxCache, new ApiCache.Callback<TwitterAccountDTO>() {
            @Override
            public void onDataRetrieved(TwitterAccountDTO data, DateTime expirationTime, boolean wasInCache, Exception dataError) {
                // The Twitter account is mapped by hand: id, name and likes come from the DTO, and
                // key and type from the request.
                NetworkInfos infos = new NetworkInfos();
                infos.setId(data.getId());
                infos.setName(data.getName());
                infos.setLikes(data.getLikes());
                infos.setKey(key);
                infos.setType(Network.Type.TWITTER);
                callback.onDataRetrieved(infos, expirationTime, wasInCache, dataError);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                callback.onDataNotRetrieved(exception);
            }
        });
    }

    /**
     * Only Facebook fetches comments, using the item id. Instagram fails at once, while TWITTER
     * and OTHER fall to default and the callback is never called.
     */
    public void retrieveComments(Network network, Item item, final int maxCache, final ApiCache.Callback<List<Comment>> callback) {
        switch (network.getType()) {
            case FACEBOOK:
                loadFacebookComments(item.getId(), maxCache, callback);
                break;

            case INSTAGRAM:
                callback.onDataNotRetrieved(new Exception("Instagram is no longer supported"));
                break;

            default:
                break;
        }
    }

    private void loadFacebookComments(String id, final int maxCache, final ApiCache.Callback<List<Comment>> callback) {
        repository.getFacebookComments(id, maxCache, new ApiCache.Callback<FacebookCommentsDTO>() {
            @Override
            public void onDataRetrieved(FacebookCommentsDTO data, DateTime expirationTime, boolean wasInCache, Exception dataError) {
                List<Comment> comments = facebookCommentsConverter.fromDTO(data.getData());
                callback.onDataRetrieved(comments, expirationTime, wasInCache, dataError);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                callback.onDataNotRetrieved(exception);
            }
        });
    }

    /**
     * The repository call uses the fixed ASYNC_IF_NEEDED strategy instead of a caller-supplied
     * maxCache, and the caller receives only the URL string.
     */
    public void retrieveFacebookPictureUrl(String objectId, int width, int height, final ApiCache.Callback<String> callback) {
        repository.getFacebookPicture(objectId, width, height, CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<NetworkResultDTO<FacebookImageDTO>>() {

            @Override
            public void onDataRetrieved(NetworkResultDTO<FacebookImageDTO> result, DateTime expirationDate, boolean wasInCache, Exception dataError) {
                // The image DTO is unwrapped from the NetworkResultDTO envelope, and only its url
                // is kept.
                String url = result.getData().getUrl();
                callback.onDataRetrieved(url, expirationDate, wasInCache, dataError);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                callback.onDataNotRetrieved(exception);
            }
        });
    }
}
