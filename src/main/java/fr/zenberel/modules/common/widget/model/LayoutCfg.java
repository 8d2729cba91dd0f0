package fr.zenberel.modules.common.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A server-defined widget layout: a group of views under an id (a widget key or a tile label
 * type), possibly meant for one analytics tag only. UiLayouts.init gives it a numeric id.
 */
public class LayoutCfg extends GroupViewCfg {
    private String analytics;

    @JsonIgnore
    private int layoutId;

    public String getAnalytics() {
        return analytics;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }
}
