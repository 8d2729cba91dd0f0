/*
 * An OrmLite row that records a tracking file on disk, keyed by its date. It carries flags for
 * whether the file has been analyzed and sent, plus a link to the Statistic it contributes to.
 * That link is what fills Statistic's foreign collection.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class TrackingFile implements Serializable {

    /**
     * The caller supplies the primary key, since it is not generated. Two files with the same date
     * therefore map to the same row.
     */
    @DatabaseField(id = true)
    private long date = 0;
    @DatabaseField
    private boolean analyzed = false;
    @DatabaseField
    private boolean sent = false;

    /**
     * Loading a TrackingFile also loads its Statistic. Because Statistic auto-refreshes its User,
     * a single read pulls in that user too.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Statistic statistic;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }


    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public Statistic getStatistic() {
        return statistic;
    }

    public void setStatistic(Statistic statistic) {
        this.statistic = statistic;
    }

    public boolean isAnalyzed() {
        return analyzed;
    }

    public void setAnalyzed(boolean analyzed) {
        this.analyzed = analyzed;
    }
}
