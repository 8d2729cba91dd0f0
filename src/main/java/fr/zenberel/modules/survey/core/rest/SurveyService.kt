/*
 * Declares the Retrofit calls of the survey module; each returns an unexecuted Call, and its path
 * parts are filled from the annotated arguments.
 */
package fr.zenberel.modules.survey.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.survey.core.model.SurveyList
import fr.zenberel.modules.survey.core.rest.dto.SurveyDTO
import fr.zenberel.modules.survey.core.rest.dto.SurveyResultDTO

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The surveys of the CMS: a source's list, a survey of the application with its screens, and the
 * posting of a user's answers.
 */
interface SurveyService {

    /**
     * Posts the result as the JSON body; the answer is taken raw as a ResponseBody, not parsed.
     */
    @POST("modulesurvey/application/{appId}/survey/{surveyId}/result")
    fun sendSurvey(@Path("appId") appId: Int, @Path("surveyId") surveyId: Long, @Body result: SurveyResultDTO): Call<ResponseBody>

    /**
     * The type becomes the query string, so type "quiz" requests .../survey/{surveyId}?type=quiz.
     */
    @GET("modulesurvey/application/{appId}/survey/{surveyId}")
    fun getSurvey(@Path("appId") appId: Int, @Path("surveyId") surveyId: Long, @Query("type") type: String): Call<ResultDTO<SurveyDTO>>

    @GET("modulesurvey/{sourceId}")
    fun getSurveyList(@Path("sourceId") sourceId: Long): Call<ResultDTO<SurveyList>>
}
