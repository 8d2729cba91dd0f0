/*
 * Read-only, serializable record of one ranked person: identity, position and best value for each
 * ranking criterion. The adapter reads exactly one of the max getters, chosen by the active
 * RankMode. Nothing here sets the fields.
 */
package fr.zenberel.skiplus.modules.ranking.core.model;

import java.io.Serializable;

public class Rank implements Serializable {
  private int token;
  private String firstname;
  private String name;
  private int rank;
  private float maxSpd;
  private float maxAlt;
  private float maxDeniveleJour;
  private float maxDenivele;
  private int maxPoints;
  private int maxDesc;
  /**
   * Stored in metres: the adapter divides it by 1000 before showing kilometres or miles.
   */
  private float maxLength;

  public int getToken() {
    return token;
  }

  public String getFirstname() {
    return firstname;
  }

  public String getName() {
    return name;
  }

  public int getRank() {
    return rank;
  }

  public float getMaxSpd() {
    return maxSpd;
  }

  public float getMaxAlt() {
    return maxAlt;
  }

  public float getMaxDenivele() {
    return maxDenivele;
  }

  public int getMaxPoints() {
    return maxPoints;
  }

  public float getMaxLength() {
    return maxLength;
  }

  public int getMaxDesc() {
    return maxDesc;
  }

  public float getMaxDeniveleJour() {
    return maxDeniveleJour;
  }
}
