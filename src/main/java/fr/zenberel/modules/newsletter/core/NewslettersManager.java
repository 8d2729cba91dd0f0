package fr.zenberel.modules.newsletter.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.newsletter.core.model.NewslettersData;
import fr.zenberel.modules.newsletter.core.rest.NewsletterRepository;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;

/**
 * <p/>
 * Manager qui permet d'envoyer l'inscription newsletter au serveur
 */
public class NewslettersManager extends AbstractManager {

    private NewsletterRepository repository;

    public NewslettersManager() {
        repository = new NewsletterRepository();
    }

    /**
     * Requete pour envoyer les informations d'inscription newsletter au serveur
     * @param data Data contenant les informations d'inscription
     * @param callback Callback a l'envoi de la requete
     */
    public void sendNewsletterData(NewslettersData data, final ApiCache.Callback<Boolean> callback) {
        // The request always goes with the manager's source id and never uses the cache.
        repository.sendNewsletterData(getSourceId(), data, CacheStrategy.NO_CACHE, new ApiCache.Callback<ResponseBody>() {
            @Override
            public void onDataRetrieved(ResponseBody data, DateTime cacheFreshness, boolean dataWasCached, Exception exception) {
                // The response body is ignored; the callback receives true whenever the repository
                // reports success, and any exception is passed along unchanged.
                callback.onDataRetrieved(true, cacheFreshness, dataWasCached, exception);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                // Failure is forwarded as is, with no retry.
                callback.onDataNotRetrieved(e);
            }
        });
    }
}
