/*
 * One ranking response: its own Rank fields form the header entry, followed by the list of ranked
 * entries.
 */
package fr.zenberel.skiplus.modules.ranking.core.model;

import java.io.Serializable;
import java.util.List;

public class Ranking extends Rank implements Serializable {
  private List<Rank> rankings;

  public List<Rank> getRankings() {
    return rankings;
  }
}
