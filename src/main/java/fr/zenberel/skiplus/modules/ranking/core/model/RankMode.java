/*
 * Ranking criteria; the fragment maps the mode spinner position to values() by index.
 */
package fr.zenberel.skiplus.modules.ranking.core.model;

public enum RankMode {
  MAX_POINTS, MAX_DAILY_HEIGHT_DIFFERENCE, MAX_HEIGHT_DIFFERENCE, MAX_DOWN, MAX_LENGTH, MAX_ALTITUDE, MAX_SPEED
}
