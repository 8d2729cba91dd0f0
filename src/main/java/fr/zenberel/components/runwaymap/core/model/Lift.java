/*
 * Describes a lift on the slope map: its WayType and DynamicType are fixed to LIFT, its LiftType
 * picks its icon and label, and getFormattedWait joins the wait and its maximum into one text. The
 * figures have getters only.
 */
package fr.zenberel.components.runwaymap.core.model;

import fr.zenberel.modules.common.model.item.DynamicType;
import fr.zenberel.modules.common.utils.StringUtils;

/**
 * A ski lift, with its waiting time (in minutes, as the server writes it) and its figures.
 */
public class Lift extends Way {

    private LiftType liftType;

    private String wait;

    private String waitingMax;

    private int debit;

    private int capacity;

    private int duration;

    private float speed;

    public Lift() {
        // This calls the DynamicType overload, not setType(LiftType) below; Java picks between
        // them by the argument's type.
        setType(DynamicType.LIFT);
    }

    @Override
    public WayType getWayType() {
        return WayType.LIFT;
    }

    public LiftType getLiftType() {
        return liftType;
    }

    public void setType(LiftType liftType) {
        this.liftType = liftType;
    }

    public void setWait(String wait) {
        this.wait = wait;
    }

    public void setWaitingMax(String waitingMax) {
        this.waitingMax = waitingMax;
    }

    /**
     * "5", or "5-10" with a maximum; null without a wait.
     */
    public String getFormattedWait() {
        if (!StringUtils.hasLength(wait)) {
            return null;
        }
        // With wait "5" and waitingMax "10" this gives "5-10"; a maximum without a wait still ends
        // in null above.
        return StringUtils.hasLength(waitingMax) ? wait + "-" + waitingMax : wait;
    }

    public int getDebit() {
        return debit;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * In metres a second.
     */
    public float getSpeed() {
        return speed;
    }
}
