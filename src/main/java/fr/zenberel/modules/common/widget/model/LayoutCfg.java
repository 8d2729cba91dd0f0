package fr.zenberel.modules.common.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A server-defined widget layout: a group of views under an id (a widget key or a tile label
 * type), possibly meant for one analytics tag only. UiLayouts.init gives it a numeric id. Unlike
 * the views it holds, a layout carries no "type" property.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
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
