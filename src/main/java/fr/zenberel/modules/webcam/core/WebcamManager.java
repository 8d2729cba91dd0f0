/*
 * Builds the webcam service calls and hands each one, with the caller's cache strategy and
 * callback, to a BaseRepository that delivers the data inside each ResultDTO to that callback. The
 * list request sends the source id held by AbstractManager, so callers set it before getWebcams.
 */
package fr.zenberel.modules.webcam.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.rest.BaseRepository;
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder;
import fr.zenberel.modules.webcam.core.model.WebcamItem;
import fr.zenberel.modules.webcam.core.rest.WebcamService;

import java.util.List;

/**
 * Loads the webcams of this manager's source, or one webcam by its id.
 */
public class WebcamManager extends AbstractManager {

    private final BaseRepository<WebcamService> repository = new BaseRepository<>(WebcamService.class, new ApiServiceBuilder());

    public void getWebcams(int strategy, ApiCache.Callback<List<WebcamItem>> callback) {
        // The strategy is passed on unchanged; the callback receives the list itself, not the
        // ResultDTO around it.
        repository.makeCallWithResultDTOResponse(repository.getService().getWebcams(getSourceId()), strategy, callback);
    }

    public void getWebcam(int strategy, String webcamId, ApiCache.Callback<WebcamItem> callback) {
        // Only the webcam id selects the webcam; the source id is not sent.
        repository.makeCallWithResultDTOResponse(repository.getService().getWebcam(webcamId), strategy, callback);
    }
}
