/*
 * Keeps the id of the source a manager works for; it is 0 until setSourceId is called.
 */
package fr.zenberel.modules.common;

/**
 * The base of the modules' managers: the source (configured module) whose data they load.
 */
public abstract class AbstractManager {

    private long sourceId;

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }
}
