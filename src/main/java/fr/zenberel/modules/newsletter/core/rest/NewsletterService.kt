package fr.zenberel.modules.newsletter.core.rest

import fr.zenberel.modules.newsletter.core.model.NewslettersData

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit API for requesting newsletter remote server
 */
interface NewsletterService {
	
	/**
	 * Send selected data to API
	 *
	 * @param sourceId          Source id
	 * @param data              Model
	 */
	@POST("newsletter/{sourceId}/register")
	fun sendNewsletterData(@Path("sourceId") sourceId: Long, @Body data: NewslettersData): Call<ResponseBody>
}
