package fr.zenberel.modules.survey.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.survey.core.model.SurveyList
import fr.zenberel.modules.survey.core.rest.dto.SurveyDTO
import fr.zenberel.modules.survey.core.rest.dto.SurveyResultDTO

import okhttp3.ResponseBody

/**
 * Repository methods pass the configured application id to the service, except getSurveyList,
 * whose service call takes only the source id.
 */
class SurveyRepository : BaseRepository<SurveyService>(SurveyService::class.java, ApiServiceBuilder()) {

    /**
     * Send a survey to the server and return the ResponseBody. Do not cache the requests.
     *
     * @param surveyId      the id of the survey to send.
     * @param surveyResult  the result of the survey to send.
     * @param callback      the callback receiving the response
     */
    fun sendSurvey(surveyId: Long, surveyResult: SurveyResultDTO, callback: ApiCache.Callback<ResponseBody>) {
        // The result is posted under the current application id and the given survey id.
        val call = service.sendSurvey(Config.getInstance().id, surveyId, surveyResult)
        // NO_CACHE replaces a max age here, so sending a result never reads or stores a cached
        // response and reaches the server each time.
        makeCall(call, CacheStrategy.NO_CACHE, callback)
    }

    /**
     * Return a SurveyDTO object.
     *
     * @param surveyId       the id of the survey.
     * @param surveyType     the type of survey.
     * @param maxCache       the max age of the cached file.
     * @param callback       the callback receiving the response
     */
    fun getSurvey(surveyId: Long, surveyType: String, maxCache: Int, callback: ApiCache.Callback<SurveyDTO>) {
        // The survey type is sent with the id, so the same id requested with two types makes two
        // distinct calls.
        makeCallWithResultDTOResponse(service.getSurvey(Config.getInstance().id, surveyId, surveyType), maxCache, callback)
    }

    /**
     * Return a SurveyList object.
     *
     * @param sourceId       the id of the survey source.
     * @param maxCache       the max age of the cached file.
     * @param callback       the callback receiving the response
     */
    fun getSurveyList(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<SurveyList>) {
        // Unlike the other calls here, no application id is passed; the list is selected by source
        // id alone.
        makeCallWithResultDTOResponse(service.getSurveyList(sourceId), maxCache, callback)
    }
}
