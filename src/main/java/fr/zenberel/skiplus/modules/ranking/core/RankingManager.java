/*
 * Passes ranking queries to a repository created once per manager and returns the results through
 * ApiCache callbacks. The full overload forwards every filter and callback unchanged. The short
 * overload fixes the filters and wraps the caller's callback, so only the user's own rank number
 * reaches it.
 */
package fr.zenberel.skiplus.modules.ranking.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.skiplus.modules.ranking.core.model.RankMode;
import fr.zenberel.skiplus.modules.ranking.core.model.Ranking;
import fr.zenberel.skiplus.modules.ranking.core.rest.SkiPlusRankingRepository;

import org.joda.time.DateTime;

public class RankingManager extends AbstractManager  {

  private SkiPlusRankingRepository repository;

  public RankingManager() {
    repository = new SkiPlusRankingRepository();
  }

  public void retrieveRank(final int userId, RankMode mode, int season, int stationId, boolean onlyFriends, final ApiCache.Callback<Ranking> callback) {
    repository.getRanking(userId, mode, season, stationId, onlyFriends, callback);
  }

  /**
   * Convenience overload that only surfaces the user's own rank; it always asks for points mode,
   * season index 5, station 0 and not friends only.
   */
  public void retrieveRank(final int userId, final ApiCache.Callback<Integer> callback) {
    repository.getRanking(userId, RankMode.MAX_POINTS, 5, 0, false, new ApiCache.Callback<Ranking>() {
      @Override
      public void onDataRetrieved(Ranking data, DateTime dt, boolean isPermanent, Exception error) {
        // Unwraps the Ranking to the user's own position, keeping the timestamp, permanence flag
        // and error exactly as the repository reported them.
        callback.onDataRetrieved(data.getRank(), dt, isPermanent, error);
      }

      @Override
      public void onDataNotRetrieved(Exception error) {
        callback.onDataNotRetrieved(error);
      }
    });


  }
}
