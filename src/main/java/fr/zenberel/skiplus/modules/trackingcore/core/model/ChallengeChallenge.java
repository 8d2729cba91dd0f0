/*
 * Join entity for the challenge tree: each row stores a CHILD_ID and a PARENT_ID under a generated
 * key, so a challenge with two parents has two rows.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a child challenge to its parent. The child comes first: a join of Challenge with this
 * table goes through the first foreign field.
 */
@DatabaseTable
public class ChallengeChallenge {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(foreign = true, columnName = "CHILD_ID")
    private Challenge child;
    @DatabaseField(foreign = true, columnName = "PARENT_ID")
    private Challenge parent;

    /**
     * Needed by ORMLite to build rows when reading.
     */
    public ChallengeChallenge() {
    }

    /**
     * The arguments come parent first, then child, the reverse of the field order.
     */
    public ChallengeChallenge(Challenge parent, Challenge child) {
        this.parent = parent;
        this.child = child;
    }

    public Challenge getChild() {
        return child;
    }

    public Challenge getParent() {
        return parent;
    }
}
