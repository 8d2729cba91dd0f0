/*
 * Declares the Retrofit endpoint that posts a RankPost body to the user's ranking path, with the
 * user id filled in, returning a Call<Ranking>.
 */
package fr.zenberel.skiplus.modules.ranking.core.rest

import fr.zenberel.skiplus.modules.ranking.core.model.Ranking
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface SkiPlusRankingService {
    @POST("user/{skiPlusUserId}/ranking")
    fun getRanking(@Path("skiPlusUserId") skiPlusUserId: Int, @Body data: SkiPlusRankingRepository.RankPost?):Call<Ranking>
}
