/*
 * Fetches one user's ranking by building a request body from the chosen mode and filters, then
 * sending it through the service's POST call with caching turned off. BaseRepository supplies the
 * service, built from SkiPlusRankingService and the SkiPlus service builder. RankPost turns the
 * single RankMode into one boolean flag per mode.
 */
package fr.zenberel.skiplus.modules.ranking.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.SkiPlusApiServiceBuilder
import fr.zenberel.skiplus.modules.ranking.core.model.RankMode
import fr.zenberel.skiplus.modules.ranking.core.model.Ranking

class SkiPlusRankingRepository : BaseRepository<SkiPlusRankingService>(SkiPlusRankingService::class.java, SkiPlusApiServiceBuilder()) {

    fun getRanking(userId: Int, mode: RankMode, typePeriod: Int, idStation: Int, onlyFriends: Boolean, callback: ApiCache.Callback<Ranking>) {
        makeCall(service.getRanking(userId, RankPost(typePeriod, idStation, mode, onlyFriends)), CacheStrategy.NO_CACHE, callback)
    }

    class RankPost(val typePeriode: Int, val idStation: Int, mode: RankMode, val uniquementAmis: Boolean) {
        /**
         * Each flag compares the mode with one value, so at most one is true; for MAX_SPEED, only
         * maxSpd is true.
         */
        val maxSpd: Boolean = mode == RankMode.MAX_SPEED
        val maxAlt: Boolean = mode == RankMode.MAX_ALTITUDE
        val maxDenivele: Boolean = mode == RankMode.MAX_HEIGHT_DIFFERENCE
        val maxDeniveleJour: Boolean = mode == RankMode.MAX_DAILY_HEIGHT_DIFFERENCE
        val maxLength: Boolean = mode == RankMode.MAX_LENGTH
        val maxPoints: Boolean = mode == RankMode.MAX_POINTS
        val maxDesc: Boolean = mode == RankMode.MAX_DOWN
    }
}
