/*
 * Stores and queries a skiing app's tracking data in a single SQLite database through OrmLite:
 * users, stations, tracking files, daily statistics, badges, challenges and the link tables
 * BadgeChallenge and ChallengeChallenge that connect them. One shared helper instance builds the
 * tables in onCreate and migrates them step by step in onUpgrade, and it creates each DAO lazily
 * on first use and caches it in a field. Most methods catch SQLException, print or log it, and
 * return null, an empty list or zero instead of passing the error on. Challenge progress is
 * computed recursively: parents reach their children through ChallengeChallenge rows, and leaves
 * reach their badges through BadgeChallenge rows. computePercentage writes the recomputed values
 * back into the challenge rows, and the root and children queries then filter on them.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import fr.zenberel.modules.common.utils.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingDBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "tracking.db";
	/**
	 * Version stored in the database file; when it is higher than the stored one, the platform
	 * runs onUpgrade with the old value, so any schema change needs a matching oldVersion step
	 * there.
	 */
	private static final int DATABASE_VERSION = 6;
    /**
     * Kept so that onUpgrade can reset the timestamps held by StationHelper, BadgeHelper and
     * ChallengeHelper after it empties their tables.
     */
    private Context mContext;

    /**
     * DAO caches, each filled by its getter on first use and reused after that.
     */
    private Dao<User, Integer> userDao = null;
    private Dao<Station, Integer> stationDao = null;
    private Dao<TrackingFile, Integer> trackingFileDao = null;
	private Dao<Statistic, Integer> statisticDao = null;
	private Dao<Badge, Integer> badgeDao = null;
	private Dao<Challenge, Integer> challengeDao = null;
    private Dao<ChallengeChallenge, Integer> challengeChallengeDao = null;
	private Dao<BadgeChallenge, Integer> badgeChallengeDao = null;

	/**
	 * Single shared helper; getInstance creates it on the first call.
	 */
	private static TrackingDBHelper instance;

	private TrackingDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
	}

	/**
	 * Only the context passed on the first call is stored. Once instance is set, later calls
	 * return the same object and ignore their argument.
	 */
	public static TrackingDBHelper getInstance(Context context){
		if (instance == null){
			instance = new TrackingDBHelper(context);
		}
		return instance;
	}

	/**
	 * Runs only when the database file does not exist yet, and creates every table, including
	 * Location, which has no DAO here. An SQLException stops the remaining createTable calls and
	 * is only logged.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource conn) {
		try {
			TableUtils.createTable(conn, User.class);
            TableUtils.createTable(conn, Location.class);
            TableUtils.createTable(conn, Station.class);
            TableUtils.createTable(conn, Statistic.class);
            TableUtils.createTable(conn, TrackingFile.class);
            TableUtils.createTable(conn, Badge.class);
            TableUtils.createTable(conn, Challenge.class);
            TableUtils.createTable(conn, BadgeChallenge.class);
            TableUtils.createTable(conn, ChallengeChallenge.class);
         } catch (SQLException e) {
            Logger.warn("Unable to create databases", e);
		}
	}

	/**
	 * The steps are cumulative: each block runs when the stored version is below its number. A
	 * database at version 1 therefore runs all five blocks in order, while one at version 5 runs
	 * only the providerUserId step. An SQLException aborts the remaining steps and is logged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource conn, int oldVersion, int newVersion) {
        try {
            if (oldVersion < 2) {
                TableUtils.dropTable(conn, Station.class, true);
                TableUtils.createTable(conn, Station.class);
                // The station table has just been emptied, so its stored timestamp is reset to 0
                // along with it.
                StationHelper.setTimestamp(0l, mContext);
            }

            // Badges, challenges and the BadgeChallenge link table are rebuilt together, and both
            // timestamps are reset, because the link rows hold CHALLENGE_ID and BADGE_ID values
            // that point into the other two tables.
            if (oldVersion < 3){
                TableUtils.dropTable(conn, Badge.class, true);
                TableUtils.dropTable(conn, Challenge.class, true);
                TableUtils.dropTable(conn, BadgeChallenge.class, true);
                TableUtils.createTable(conn, Badge.class);
                TableUtils.createTable(conn, Challenge.class);
                TableUtils.createTable(conn, BadgeChallenge.class);
                BadgeHelper.setTimestamp(0l, mContext);
                ChallengeHelper.setTimestamp(0l, mContext);
            }

            // Repeats the version 2 and 3 rebuilds and also creates ChallengeChallenge, which is
            // created here without being dropped first, unlike the other tables in this block.
            if (oldVersion < 4){
                TableUtils.dropTable(conn, Station.class, true);
                TableUtils.createTable(conn, Station.class);

                TableUtils.dropTable(conn, Badge.class, true);
                TableUtils.dropTable(conn, Challenge.class, true);
                TableUtils.dropTable(conn, BadgeChallenge.class, true);
                TableUtils.createTable(conn, Badge.class);
                TableUtils.createTable(conn, Challenge.class);
                TableUtils.createTable(conn, ChallengeChallenge.class);
                TableUtils.createTable(conn, BadgeChallenge.class);

                StationHelper.setTimestamp(0l, mContext);
                BadgeHelper.setTimestamp(0l, mContext);
                ChallengeHelper.setTimestamp(0l, mContext);
            }

            // Columns are removed by rebuilding each table through dropColumn. The names are
            // written in upper case because getTableColumns upper-cases the names it reads and the
            // comparison is exact.
            if (oldVersion < 5) {
                String[] stationCols = {"APPIDIPHONE", "APPURLIPHONE", "DESCRIPTION"};
                dropColumn(db, conn, Station.class, stationCols);

                String[] badgeCol = {"GIFTDESC", "GIFTURL"};
                dropColumn(db, conn, Badge.class, badgeCol);

                String[] badgeChal= {"IMAGERECT"};
                dropColumn(db, conn, BadgeChallenge.class, badgeChal);
            }

            // Added with ALTER TABLE so that existing user rows keep their data; SQLite fills the
            // new column with NULL for those rows.
            if (oldVersion < 6) {
                addColumn(db, conn, User.class, "providerUserId", "text");
            }
        } catch (SQLException e) {
            Logger.warn("Unable to upgrade database from version " + oldVersion + " to new " + newVersion, e);
        }
    }

    // Recreates the table without the given columns and copies the remaining data over.
    private static void dropColumn(SQLiteDatabase db, ConnectionSource conn, Class<?> clazz, String[] colsToRemove) throws SQLException {

        // Uses the table name OrmLite derives for the class, so the raw SQL below acts on the same
        // table the DAOs use.
        String tableName = DatabaseTableConfig.extractTableName(conn.getDatabaseType(), clazz);

        List<String> updatedTableColumns = getTableColumns(db, tableName);
        // removeAll compares exact strings. A name in colsToRemove that is not in upper case
        // matches nothing and stays in the copy list.
        updatedTableColumns.removeAll(Arrays.asList(colsToRemove));

        // For kept columns ID and NAME this gives "ID","NAME". Quoting each name lets reserved
        // words such as ORDER work as identifiers.
        String columnsSeparated = "\"" + TextUtils.join("\",\"", updatedTableColumns) + "\"";

        // The old table is renamed first so that createTable can build the new schema under the
        // original name.
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_old;");

        // Builds the table from the class's current OrmLite mapping.
        TableUtils.createTable(conn, clazz);

        // Copies only the kept columns, by name, from the renamed table. Columns in the new table
        // that are not in the list get their default values.
        db.execSQL("INSERT INTO " + tableName + "(" + columnsSeparated + ") SELECT "
                + columnsSeparated + " FROM " + tableName + "_old;");

        // Reached only after the copy succeeds, because an exception from the insert leaves this
        // line unreached and the _old table in place.
        db.execSQL("DROP TABLE " + tableName + "_old;");
    }

    /**
     * Appends one column through ALTER TABLE, passing type in as raw SQL text. For example,
     * providerUserId with text gives "ALTER TABLE <table> ADD COLUMN providerUserId text;".
     */
    private static void addColumn(SQLiteDatabase db, ConnectionSource conn, Class<?> clazz, String column, String type) {

        String tableName = DatabaseTableConfig.extractTableName(conn.getDatabaseType(), clazz);

        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column + " " + type + ";");
    }

    private static List<String> getTableColumns(SQLiteDatabase db, String tableName) {
        ArrayList<String> columns = new ArrayList<>();
        String cmd = "pragma table_info(" + tableName + ");";
        Cursor cur = db.rawQuery(cmd, null);

        while (cur.moveToNext()) {
            columns.add(cur.getString(cur.getColumnIndex("name")).toUpperCase());
        }
        cur.close();

        return columns;
    }

    /**
     * Lazy getter: getDao runs only while the field is null, and its result is cached. Each DAO
     * getter below follows the same pattern.
     */
    private Dao<User, Integer> getUserDao() throws SQLException {
		if (userDao == null) {
			userDao = getDao(User.class);
		}
		return userDao;
	}

    /**
     * Public, unlike the user, tracking file, statistic and link DAO getters, so callers can query
     * stations directly.
     */
    public Dao<Station, Integer> getStationDao() throws SQLException {
        if (stationDao == null) {
            stationDao = getDao(Station.class);
        }
        return stationDao;
    }

    private Dao<TrackingFile, Integer> getTrackingFileDao() throws SQLException {
        if (trackingFileDao == null) {
            trackingFileDao = getDao(TrackingFile.class);
        }
        return trackingFileDao;
    }

	private Dao<Statistic, Integer> getStatisticDao() throws SQLException {
		if (statisticDao == null) {
			statisticDao = getDao(Statistic.class);
		}
		return statisticDao;
	}

    public Dao<Badge, Integer> getBadgeDao() throws SQLException {
        if (badgeDao == null) {
            badgeDao = getDao(Badge.class);
        }
        return badgeDao;
    }

    public Dao<Challenge, Integer> getChallengeDao() throws SQLException {
        if (challengeDao == null) {
            challengeDao = getDao(Challenge.class);
        }
        return challengeDao;
    }

    private Dao<ChallengeChallenge, Integer> getChallengeChallengeDao() throws SQLException {
        if (challengeChallengeDao == null) {
            challengeChallengeDao = getDao(ChallengeChallenge.class);
        }
        return challengeChallengeDao;
    }

    private Dao<BadgeChallenge, Integer> getBadgeChallengeDao() throws SQLException {
        if (badgeChallengeDao == null) {
            badgeChallengeDao = getDao(BadgeChallenge.class);
        }
        return badgeChallengeDao;
    }

    /**
     * create inserts a new row. A failure is printed and not passed on, so the method returns
     * normally either way.
     */
    public void addUser(User user) {
        try {
            getUserDao().create(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addStation(Station station) {
        try {
            getStationDao().create(station);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Catches any Exception, not only SQLException, and then returns null. That is also what
	 * queryForId returns for an id that does not exist.
	 */
	public User searchUserWithId(int idUser) {
		try {
			return getUserDao().queryForId(idUser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

    public Station searchStationWithId(int id) {
        try {
            return getStationDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * update writes every mapped field to the row whose id matches the object's id.
     */
    public void updateStatistic(Statistic statistic) {
        try {
            getStatisticDao().update(statistic);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteStatistic(Statistic statistic) {
        try {
            getStatisticDao().delete(statistic);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void updateTrackingFile(TrackingFile trackingFile) {
        try {
            getTrackingFileDao().update(trackingFile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteTrackingFile(TrackingFile trackingFile) {
        try {
            getTrackingFileDao().delete(trackingFile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Returns the first match, or null.
	 */
	public Statistic searchStatisticWithIdUserAndDate(int idUser, int day, int month, int year) {
		try {
			// Keys are column names and queryForFieldValues joins them with AND. Only a row for
			// this user on exactly this day, month and year matches.
			Map<String, Object> whereArgs = new HashMap<String, Object>();
			whereArgs.put("user_id", idUser);
			whereArgs.put("day", day);
			whereArgs.put("month", month);
			whereArgs.put("year", year);
			List<Statistic> list = getStatisticDao().queryForFieldValues(whereArgs);
			if (list.size() != 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Never returns null: the list is empty when no row matches or the query fails.
	 */
	public List<Statistic> getStatistics(int idUser) {
		List<Statistic> listOfStatistic = new ArrayList<Statistic>();
		try {
			Map<String, Object> whereArgs = new HashMap<String, Object>();
			whereArgs.put("user_id", idUser);
			listOfStatistic.addAll(getStatisticDao().queryForFieldValues(whereArgs));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listOfStatistic;
	}

    /**
     * Deletes all rows in every table, User included, but keeps the tables and their schema.
     */
    public void cleanTrackingData() {
        try {
            TableUtils.clearTable(connectionSource, Location.class);
            TableUtils.clearTable(connectionSource, Station.class);
            TableUtils.clearTable(connectionSource, Statistic.class);
            TableUtils.clearTable(connectionSource, TrackingFile.class);
            TableUtils.clearTable(connectionSource, BadgeChallenge.class);
            TableUtils.clearTable(connectionSource, Badge.class);
            TableUtils.clearTable(connectionSource, Challenge.class);
            TableUtils.clearTable(connectionSource, ChallengeChallenge.class);
            TableUtils.clearTable(connectionSource, User.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateStation(Station station) {
        try {
            getStationDao().update(station);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private. Loads every station and returns the first one, in query order, whose shape
     * contains the point, or null if none does. Each station is tested in memory, so the cost
     * grows with the number of stations.
     */
    Station searchStationByLocation(double latitude, double longitude) {
        try {
            List<Station> stations = getStationDao().queryForAll();
            for (Station station : stations) {
                if (station.isLocationInShape(latitude, longitude)) {
                    return station;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateUser(User currentUser) {
        try {
            getUserDao().update(currentUser);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only the badges whose OBTAINED column is false.
     */
    public List<Badge> getBadgeList() {
        List<Badge> badgeList = new ArrayList<Badge>();
        try {
            Map<String, Object> whereArgs = new HashMap<String, Object>();
            whereArgs.put("OBTAINED", false);
            badgeList.addAll(getBadgeDao().queryForFieldValues(whereArgs));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return badgeList;
    }

    public void updateBadge(Badge badge) {
        try {
            getBadgeDao().update(badge);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the aggregate row. A field stays 0 when its column comes back NULL. Inner non-static
     * class whose setters are package-private, so callers outside the package can only read it.
     */
    public class AccruedStatistic {
        private double totalDenivele = 0;
        private double totalDistance = 0;
        private float maxSpeed = 0;
        private double maxAltitude = 0;
        private int nbDown = 0;
        private int nbDays = 0;

        public double getTotalDenivele() {
            return totalDenivele;
        }

        void setTotalDenivele(double totalDenivele) {
            this.totalDenivele = totalDenivele;
        }

        public double getTotalDistance() {
            return totalDistance;
        }

        void setTotalDistance(double totalDistance) {
            this.totalDistance = totalDistance;
        }

        public float getMaxSpeed() {
            return maxSpeed;
        }

        void setMaxSpeed(float maxSpeed) {
            this.maxSpeed = maxSpeed;
        }

        public double getMaxAltitude() {
            return maxAltitude;
        }

        void setMaxAltitude(double maxAltitude) {
            this.maxAltitude = maxAltitude;
        }

        public int getNbDown() {
            return nbDown;
        }

        void setNbDown(int nbDown) {
            this.nbDown = nbDown;
        }

        public int getNbDays() {
            return nbDays;
        }

        void setNbDays(int nbDays) {
            this.nbDays = nbDays;
        }
    }

    /**
     * Aggregates over every statistic row for all users. COUNT(id) counts rows, and that count is
     * reported as nbDays.
     */
    public AccruedStatistic getAccruedStatistic() {
        AccruedStatistic accruedStatistic = new AccruedStatistic();
        try {
            String sql = "SELECT "+
                    "SUM(denivele) AS totalDenivele, "+
                    "SUM(distance) AS totalDistance, "+
                    "MAX(maxSpeed) AS maxSpeed, "+
                    "MAX(maxAltitude) AS maxAltitude, "+
                    "SUM(nbDown) AS nbDown, "+
                    "COUNT(id) AS nbDays "+
                    "FROM statistic";

            // An aggregate query without GROUP BY always returns exactly one row. With no
            // statistics, SUM and MAX give NULL and COUNT gives 0, and the null checks below turn
            // those NULLs into 0.
            GenericRawResults<String[]> rawResults = getStatisticDao().queryRaw(sql);
            for (String[] row : rawResults) {
                // Values arrive as strings in SELECT order: index 0 is totalDenivele, and so on up
                // to index 5 for nbDays.
                if (row[0] != null) {
                    accruedStatistic.setTotalDenivele(Double.parseDouble(row[0]));
                }
                if (row[1] != null) {
                    accruedStatistic.setTotalDistance(Double.parseDouble(row[1]));
                }
                if (row[2] != null) {
                    accruedStatistic.setMaxSpeed(Float.parseFloat(row[2]));
                }
                if (row[3] != null) {
                    accruedStatistic.setMaxAltitude(Double.parseDouble(row[3]));
                }
                if (row[4] != null) {
                    accruedStatistic.setNbDown(Integer.parseInt(row[4]));
                }
                if (row[5] != null) {
                    accruedStatistic.setNbDays(Integer.parseInt(row[5]));
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return accruedStatistic;
    }

    /**
     * timeStart and timeEnd are in seconds. Both bounds are inclusive whole calendar days, worked
     * out in the device's default time zone.
     */
    public AccruedStatistic getAccruedStatistic(long timeStart, long timeEnd) {
        AccruedStatistic accruedStatistic = new AccruedStatistic();

        Calendar calStart = Calendar.getInstance();
        // Multiplying by 1000 turns seconds into the milliseconds Calendar expects, e.g.
        // 1000000000 becomes 1000000000000.
        calStart.setTimeInMillis(timeStart * 1000);

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTimeInMillis(timeEnd * 1000);

        StringBuilder stringBuilder = new StringBuilder(500);
        String sql = "SELECT "+
                "SUM(denivele) AS totalDenivele, "+
                "SUM(distance) AS totalDistance, "+
                "MAX(maxSpeed) AS maxSpeed, "+
                "MAX(maxAltitude) AS maxAltitude, "+
                "SUM(nbDown) AS nbDown, "+
                "COUNT(id) AS nbDays "+
                "FROM statistic ";
        stringBuilder.append(sql);
        stringBuilder.append(" WHERE ");
        // The lower bound compares (year, month, day) in order. A row passes if its year is later,
        // or if the year matches and the month is later, or if year and month match and the day is
        // on or after the start day.
        stringBuilder.append(" (("+calStart.get(Calendar.YEAR)+" < year)");
        // Calendar.MONTH counts from 0, so 1 is added to compare with the month column; March
        // gives 2 + 1 = 3.
        stringBuilder.append("  or (("+calStart.get(Calendar.YEAR) +" == year) and ("+(calStart.get(Calendar.MONTH)+1)+" < month))");
        stringBuilder.append("  or (("+calStart.get(Calendar.YEAR) +" == year) and ("+(calStart.get(Calendar.MONTH)+1) +" == month) and ("+calStart.get(Calendar.DAY_OF_MONTH) +" <= day)))");
        // The upper bound mirrors the lower one with the comparisons reversed, and the two groups
        // are joined by and. With start day 2 and end day 10 in month 3 of the same year, only
        // rows with month 3 and day 2 to 10 of that year are summed.
        stringBuilder.append(" and (("+calEnd.get(Calendar.YEAR) +" > year)");
        stringBuilder.append("  or (("+calEnd.get(Calendar.YEAR) +" == year) and ("+(calEnd.get(Calendar.MONTH)+1) +" > month))");
        stringBuilder.append("  or (("+calEnd.get(Calendar.YEAR) +" == year) and ("+(calEnd.get(Calendar.MONTH)+1) +" == month) and ("+calEnd.get(Calendar.DAY_OF_MONTH) +" >= day)))");

        try {
            // Rows are read in the same way as in the overload without bounds.
            GenericRawResults<String[]> rawResults = getStatisticDao().queryRaw(stringBuilder.toString());
            for (String[] row : rawResults) {
                if (row[0] != null) {
                    accruedStatistic.setTotalDenivele(Double.parseDouble(row[0]));
                }
                if (row[1] != null) {
                    accruedStatistic.setTotalDistance(Double.parseDouble(row[1]));
                }
                if (row[2] != null) {
                    accruedStatistic.setMaxSpeed(Float.parseFloat(row[2]));
                }
                if (row[3] != null) {
                    accruedStatistic.setMaxAltitude(Double.parseDouble(row[3]));
                }
                if (row[4] != null) {
                    accruedStatistic.setNbDown(Integer.parseInt(row[4]));
                }
                if (row[5] != null) {
                    accruedStatistic.setNbDays(Integer.parseInt(row[5]));
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return accruedStatistic;
    }

    /**
     * Counts the statistic rows whose STATION_ID equals the station's id, and returns 0 if the
     * query fails.
     */
    public int getNbSkiDaysInStation(Station station) {
        int nbSkiDays = 0;
        try {
            String sql = "SELECT "+
                    "COUNT(id) AS nbDays "+
                    "FROM statistic "+
                    "WHERE STATION_ID = "+station.getId();
            GenericRawResults<String[]> rawResults = getStatisticDao().queryRaw(sql);
            for (String[] row : rawResults) {
                // COUNT yields a single row, so this assignment runs once.
                nbSkiDays = Integer.parseInt(row[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return nbSkiDays;
    }

    public void addChallenge(Challenge challenge) {
        try {
            getChallengeDao().create(challenge);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateChallenge(Challenge challenge) {
        try {
            getChallengeDao().update(challenge);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Challenge searchChallengeWithId(int id) {
        try {
            return getChallengeDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns root challenges that have at least one badge, sorted by ascending ORDER. The bare
     * and() joins the eq clause before it with the gt clause after it.
     */
    public List<Challenge> getRootChallengeList() {
        List<Challenge> challenges = new ArrayList<Challenge>();
        try {
            QueryBuilder<Challenge,Integer> builder = getChallengeDao().queryBuilder();

            Where<Challenge, Integer> where = builder.where();
            where.eq("ROOT", true);
            where.and();
            // just terminaison challenges
            where.gt("NBBADGE", 0);

            builder.orderBy("ORDER", true);
            challenges = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return challenges;
    }

    /**
     * Returns every challenge with this STATION_ID, without the NBBADGE filter that the root and
     * children lists apply.
     */
    public List<Challenge> getChallengeListByStation(int stationId) {
        List<Challenge> challenges = new ArrayList<Challenge>();
        try {
            QueryBuilder<Challenge,Integer> builder = getChallengeDao().queryBuilder();

            Where<Challenge, Integer> where = builder.where();
            where.eq("STATION_ID", stationId);

            builder.orderBy("ORDER", true);
            challenges = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return challenges;
    }

    /**
     * Reaches the children through ChallengeChallenge. The link query keeps the rows with
     * PARENT_ID equal to id, and join attaches it to the challenge query through the foreign field
     * OrmLite finds between the two classes. Results are further limited to NBBADGE above 0 and
     * sorted by ORDER.
     */
    public List<Challenge> getChildrenChallengeList(int id) {
        List<Challenge> children = new ArrayList<Challenge>();

        try {
            QueryBuilder<ChallengeChallenge,Integer> builder = getChallengeChallengeDao().queryBuilder();
            builder.where().eq("PARENT_ID",id);

            QueryBuilder<Challenge,Integer> builderChallenge = getChallengeDao().queryBuilder();

            Where<Challenge, Integer> where = builderChallenge.where();
            // just terminaison challenges
            where.gt("NBBADGE", 0);

            builderChallenge.join(builder);
            builderChallenge.orderBy("ORDER", true);

            children = builderChallenge.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return children;
    }

    /**
     * Takes the first link row whose CHILD_ID is id, then loads that row's parent by ID. If a
     * child has several link rows, only the first is used. Returns null when there is no link row,
     * no parent row, or a query fails.
     */
    public Challenge getParentChallenge(int id) {
        try {
            QueryBuilder<ChallengeChallenge,Integer> builder = getChallengeChallengeDao().queryBuilder();
            builder.where().eq("CHILD_ID", id);
            ChallengeChallenge challengeChallenge = builder.queryForFirst();
            if (challengeChallenge != null) {
                QueryBuilder<Challenge,Integer> builderChallenge = getChallengeDao().queryBuilder();
                builderChallenge.where().eq("ID", challengeChallenge.getParent().getId());
                return builderChallenge.queryForFirst();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void addBadge(Badge badge) {
        try {
            getBadgeDao().create(badge);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Badge searchBadgeWithId(int id) {
        try {
            return getBadgeDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the badges joined to BadgeChallenge rows with CHALLENGE_ID id, sorted by ORDER. When
     * the configuration hides speed, badges whose criteriaType is spd are left out, which also
     * lowers every count and percentage computed from this list.
     */
    public List<Badge> getBadgeListForChallenge(int id) {
        List<Badge> badges = new ArrayList<Badge>();
        try {
            QueryBuilder<BadgeChallenge,Integer> builder = getBadgeChallengeDao().queryBuilder();
            builder.where().eq("CHALLENGE_ID", id);
            QueryBuilder<Badge,Integer> builderBadge = getBadgeDao().queryBuilder();

            SkiPlusConfiguration config = SkiPlusConfiguration.getInstance();
            if (!config.shouldDisplaySpeed()) {
                builderBadge.where().not().eq("criteriaType", "spd");
            }

            builderBadge.orderBy("ORDER", true);
            badges = builderBadge.join(builder).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return badges;
    }

    /**
     * Returns every link row for the badge, one for each challenge it belongs to.
     */
    public List<BadgeChallenge> searchBadgeChallengeWithIdBadge(int id) {
        List<BadgeChallenge> listOfBadgeChallenge = new ArrayList<BadgeChallenge>();
        try {
            Map<String, Object> whereArgs = new HashMap<String, Object>();
            whereArgs.put("BADGE_ID", id);
            listOfBadgeChallenge.addAll(getBadgeChallengeDao().queryForFieldValues(whereArgs));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return listOfBadgeChallenge;
    }

    /**
     * Returns the first link row for this challenge and badge pair, or null when there is none.
     */
    public BadgeChallenge searchBadgeChallengeWithIdChallengeAndBadge(int id, int idBadge) {
        List<BadgeChallenge> listOfBadgeChallenge = new ArrayList<BadgeChallenge>();
        try {
            Map<String, Object> whereArgs = new HashMap<String, Object>();
            whereArgs.put("CHALLENGE_ID", id);
            whereArgs.put("BADGE_ID", idBadge);
            listOfBadgeChallenge.addAll(getBadgeChallengeDao().queryForFieldValues(whereArgs));
            if (listOfBadgeChallenge.size() > 0) {
                return listOfBadgeChallenge.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns obtained badges that are not yet sent, as the DAO's own list. The empty badgeList is
     * returned only when the query throws.
     */
    public List<Badge> getWaitingBadgeList() {
        List<Badge> badgeList = new ArrayList<Badge>();
        try {
            Map<String, Object> whereArgs = new HashMap<String, Object>();
            whereArgs.put("SENT", false);
            whereArgs.put("OBTAINED", true);
            return getBadgeDao().queryForFieldValues(whereArgs);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return badgeList;
    }


    /**
     * Recomputes the percentage, badge total and won count of every challenge and saves each with
     * updateChallenge. Each value walks the challenge tree, so one call runs several queries per
     * challenge and per level. NBBADGE is rewritten here, and the root and children lists filter
     * on it, so a challenge whose count becomes 0 drops out of those lists.
     */
    public void computePercentage() {
        try {
            List<Challenge> challenges = getChallengeDao().queryForAll();
            for (Challenge challenge : challenges) {
                challenge.setPercentage(getPercentage(challenge.getId()));
                challenge.setNbBadge(getNbBadge(challenge.getId()));
                challenge.setNbBadgeWon(getNbBadgeWon(challenge.getId()));
                updateChallenge(challenge);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursive. A challenge with children sums its children's won counts, and a leaf counts its
     * obtained badges. Only children with NBBADGE above 0 are visited, so a challenge whose
     * children all have 0 badges is counted as a leaf. Leaves with 2 and 1 obtained give the
     * parent 3.
     */
    private int getNbBadgeWon(int idChallenge) {
        int count = 0;
        List<Challenge> children = getChildrenChallengeList(idChallenge);
        if (children.size() > 0) {
            for (Challenge c : children) {
                count += getNbBadgeWon(c.getId());
            }
        } else {
            List<Badge> badges = getBadgeListForChallenge(idChallenge);
            for (Badge badge : badges) {
                if (badge.isObtained()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns every obtained badge, or an empty list after logging a failure.
     */
    public List<Badge> getObtainedBadges() {
        try {
            QueryBuilder<Badge,Integer> builder = getBadgeDao().queryBuilder();

            Where<Badge, Integer> where = builder.where();
            where.eq("OBTAINED", true);

            return builder.query();
        } catch (SQLException e) {
            Logger.warn("", e);
        }
        return new ArrayList<>();
    }

    /**
     * Same recursion as getNbBadgeWon, but each leaf contributes all its listed badges, so spd
     * badges are left out when speed is hidden.
     */
    private int getNbBadge(int idChallenge) {
        int count = 0;
        List<Challenge> children = getChildrenChallengeList(idChallenge);
        if (children.size() > 0) {
            for (Challenge c : children) {
                count += getNbBadge(c.getId());
            }
        } else {
            count = getBadgeListForChallenge(idChallenge).size();
        }
        return count;
    }

    /**
     * A parent gets the plain mean of its children's percentages, whatever their badge counts:
     * children at 100 and 50 give 75.
     */
    public float getPercentage(int idChallenge) {
        float percent = 0.0f;
        List<Challenge> children = getChildrenChallengeList(idChallenge);

        if (children.size() > 0) {
            for (Challenge c : children) {
                percent += getPercentage(c.getId());
            }
            percent = percent / children.size();
        } else {
            List<Badge> badges = getBadgeListForChallenge(idChallenge);
            int nbBadge = badges.size();
            int nbWin = 0;
            // A leaf with no stored challenge row keeps 0.
            Challenge challenge = searchChallengeWithId(idChallenge);

            if (challenge != null) {
                float percentageToWin = challenge.getPercentageToWin();

                for (Badge badge : badges) {
                    if (badge.isObtained()) {
                        nbWin++;
                    }
                }
                // Scales by percentageToWin, so obtaining that share of the badges gives 100. With
                // 10 badges, percentageToWin 50 and 4 obtained: 4 / (10 × 0.5) = 0.8, then 80.
                // Above the threshold the value passes 100, e.g. 6 obtained gives 120.
                percent = nbWin / (nbBadge * (percentageToWin / 100));
                percent *= 100;
            }
        }
        return percent;
    }

    /**
     * Returns tracking files whose ANALYZED flag is false. The empty list is returned only when
     * the query fails.
     */
    public List<TrackingFile> getWaitingTrackingFile() {
        List<TrackingFile> trackingFileList = new ArrayList<TrackingFile>();
        try {
            Map<String, Object> whereArgs = new HashMap<String, Object>();
            whereArgs.put("ANALYZED", false);
            return getTrackingFileDao().queryForFieldValues(whereArgs);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return trackingFileList;
    }

    /**
     * The update has no where clause, so SENT becomes false on every tracking file row.
     */
    public void forceTrackingFileSynchronization() {
        try {
            UpdateBuilder<TrackingFile,Integer> builder = getTrackingFileDao().updateBuilder();
            builder.updateColumnValue("SENT", false);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers, each only once, the challenges of the badges whose dateObtained falls in the range.
     * The millisecond bounds are divided by 1000 before the comparison, and between includes both
     * ends.
     */
    public List<Challenge> getChallengeListForDates(long startMilli, long endMilli) {
        List<Challenge> challengeList = new ArrayList<Challenge>();

        List<Integer> listIdsChallenge = new ArrayList<Integer>();
        try {
            QueryBuilder<Badge, Integer> builder = getBadgeDao().queryBuilder();
            Where<Badge, Integer> where = builder.where().between("dateObtained", startMilli/1000, endMilli/1000);

            SkiPlusConfiguration config = SkiPlusConfiguration.getInstance();
            if (!config.shouldDisplaySpeed()) {
                where.and().not().eq("criteriaType", "spd");
            }

            builder.orderBy("ORDER", true);
            PreparedQuery<Badge> preparedQuery = builder.prepare();
            List<Badge> objects = getBadgeDao().query(preparedQuery);
            for (Badge badge : objects) {
                List<BadgeChallenge> listOfBadgeChallenge = searchBadgeChallengeWithIdBadge(badge.getId());
                for (BadgeChallenge badgeChallenge : listOfBadgeChallenge) {
                    // The ids already added are tracked because several badges can lead to the
                    // same challenge. Comparing by id, not by object, avoids duplicates when two
                    // link rows give different Challenge instances.
                    if (!listIdsChallenge.contains(badgeChallenge.getChallenge().getId())) {
                        challengeList.add(badgeChallenge.getChallenge());
                        listIdsChallenge.add(badgeChallenge.getChallenge().getId());
                    }
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The ORDER sort on badges does not carry over to the challenges gathered from them, so
        // the challenges are sorted here by ascending order.
        Collections.sort(challengeList, (lhs, rhs) -> (lhs.getOrder() - rhs.getOrder()));

        return challengeList;
    }

    /**
     * Applies the same date and speed filters as getChallengeListForDates and returns the badges
     * themselves, sorted by order.
     */
    public List<Badge> getBadgeListForDates(long startMilli, long endMilli) {
        List<Badge> badgeList = new ArrayList<Badge>();

        try {
            QueryBuilder<Badge,Integer> builder = getBadgeDao().queryBuilder();
            Where<Badge, Integer> where = builder.where().between("dateObtained", startMilli / 1000, endMilli / 1000);

            SkiPlusConfiguration config = SkiPlusConfiguration.getInstance();
            if (!config.shouldDisplaySpeed()) {
                where.and().not().eq("criteriaType", "spd");
            }

            builder.orderBy("order", true);
            PreparedQuery<Badge> preparedQuery = builder.prepare();
            badgeList = getBadgeDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return badgeList;
    }

    /**
     * The best single day is the highest pointsBadges + pointsDenivele among all statistic rows.
     * Returns 0 when there are no rows or the query fails.
     */
    public int getBestScoreSkiDay() {
        int score = 0;
        try {
            String sql = "SELECT "+
                    "MAX(pointsBadges + pointsDenivele) AS score "+
                    "FROM statistic";
            GenericRawResults<String[]> rawResults = getStatisticDao().queryRaw(sql);
            for (String[] row : rawResults) {
                // MAX yields NULL when there is no statistic yet
                if (row[0] != null) {
                    score = Integer.parseInt(row[0]);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return score;
    }


    /**
     * Matches stations whose name contains nameStation anywhere, skips fictive stations, and sorts
     * by name. The pattern is bound as a parameter through SelectArg, but % or _ inside
     * nameStation still act as LIKE wildcards.
     */
    public List<Station> searchStationsWithName(String nameStation) {
        List<Station> stations = new ArrayList<Station>();
        try {
            QueryBuilder<Station,Integer> builder = getStationDao().queryBuilder();
            Where<Station, Integer> where = builder.where();
            where.like("name", new SelectArg("%"+nameStation+"%"));
            where.and();
            where.eq("fictive", false);

            builder.orderBy("name", true);
            PreparedQuery<Station> preparedQuery = builder.prepare();
            stations = getStationDao().query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stations;
    }

    /**
     * Same search as searchStationsWithName, limited to favorite stations.
     */
    public List<Station> searchFavoritesStationsWithName(String nameStation) {
        List<Station> stations = new ArrayList<Station>();
        try {
            QueryBuilder<Station,Integer> builder = getStationDao().queryBuilder();
            Where<Station, Integer> where = builder.where();
            where.like("name", new SelectArg("%"+nameStation+"%"));
            where.and();
            where.eq("favorite", true);
            where.and();
            where.eq("fictive", false);

            builder.orderBy("name", true);
            PreparedQuery<Station> preparedQuery = builder.prepare();
            stations = getStationDao().query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stations;
    }

    /**
     * Same lookup as searchStationWithId.
     */
    public Station getStationWithId(int id) {
        try {
            return getStationDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empties the Badge, Challenge and BadgeChallenge tables and leaves every other table as it
     * is.
     */
    public void cleanChallengeAndBadge() {
        try {
            TableUtils.clearTable(getConnectionSource(), Badge.class);
            TableUtils.clearTable(getConnectionSource(), Challenge.class);
            TableUtils.clearTable(getConnectionSource(), BadgeChallenge.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one station's statistics in date order: year, then month, then day, all ascending.
     */
    public List<Statistic> getStatisticListForIdStation(int id) {
        List<Statistic> statistics = new ArrayList<Statistic>();
        try {
            QueryBuilder<Statistic,Integer> builder = getStatisticDao().queryBuilder();
            builder.where().eq("station_id", id);

            builder.orderBy("year", true).orderBy("month", true).orderBy("day", true);

            PreparedQuery<Statistic> preparedQuery = builder.prepare();
            statistics = getStatisticDao().query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return statistics;
    }

    /**
     * Returns all statistics, across every user and station, in the same date order.
     */
    public List<Statistic> getStatisticList() {
        List<Statistic> statistics = new ArrayList<Statistic>();
        try {
            QueryBuilder<Statistic,Integer> builder = getStatisticDao().queryBuilder();
            builder.orderBy("year", true).orderBy("month", true).orderBy("day", true);
            PreparedQuery<Statistic> preparedQuery = builder.prepare();
            statistics = getStatisticDao().query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return statistics;
    }
}
