/*
 * Serializable description of one tile's look: label style, colours, background image, icon, size,
 * removability and per-corner radii. Colour setters take strings and parse them with ColorUtils,
 * and image setters wrap URLs in ImageConfig. The layout resource comes from the global Config,
 * keyed by the label type name.
 */
package fr.zenberel.modules.common.dashboard.data;

import android.graphics.Color;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ImageConfig;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.widget.model.LayoutCfg;

import java.io.Serializable;

public class TileView implements Serializable {

    /**
     * The id is a numeric code kept alongside the name. Lookup by string uses the name only.
     */
    public enum LabelType{
        NONE(0),
        TEXTBOX(1),
        NAME(2);

        public final int id;

        LabelType(int id){
            this.id = id;
        }

        /**
         * Matches the exact constant name, case included. Unknown text or null falls back to NONE.
         */
        public static LabelType get(String labelName) {
            for(LabelType label : LabelType.values()) {
                if(label.name().equals(labelName)) {
                    return label;
                }
            }

            return NONE;
        }

        @Override
        public String toString(){
            return name();
        }
    }

    public static final String TILE_TYPE_DYNAMIC = "DYNAMIC";
    public static final String TILE_TYPE_STATIC = "STATIC";

    private int id;

    private LabelType labelType;

    private String configType;

    private int backgroundColor;

    private ImageConfig backgroundImage;

    private ImageConfig icon;

    /**
     * The no-argument constructor leaves width and height at 6 and text colour at white. The radii
     * stay 0.
     */
    private int width = 6;

    private int height = 6;

    private int textColor = Color.WHITE;

    private boolean removable;

    private float topLeftRadius;

    private float topRightRadius;

    private float bottomLeftRadius;

    private float bottomRightRadius;

    public TileView() {
    }

    public TileView(int id, LabelType labelType, String configType, int backgroundColor,
                    ImageConfig backgroundImage, ImageConfig icon, int width, int height, int textColor, boolean removable,
                    float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        this.id = id;
        this.labelType = labelType;
        this.configType = configType;
        this.backgroundColor = backgroundColor;
        this.backgroundImage = backgroundImage;
        this.icon = icon;
        this.width = width;
        this.height = height;
        this.textColor = textColor;
        this.removable = removable;
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.bottomRightRadius = bottomRightRadius;
    }

    public int getId() {
        return id;
    }

    public LabelType getLabelType() {
        // A tile built without a label type reads as NONE, so callers and getLayoutId never see
        // null.
        return labelType == null ? LabelType.NONE : labelType;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        // Unlike setTextColor, no fallback colour is passed here.
        this.backgroundColor = ColorUtils.parseColor(backgroundColor);
    }

    public ImageConfig getBackgroundImage() {
        return backgroundImage;
    }

    public ImageConfig getIcon() {
        return icon;
    }

    public void setBackgroundImageURL(String url) {
        this.backgroundImage = new ImageConfig(url);
    }

    public void setIconURL(String url) {
        this.icon = new ImageConfig(url);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setTextColor(String textColor) {
        // White is used when the string cannot be parsed by ColorUtils.
        this.textColor = ColorUtils.parseColor(textColor, Color.WHITE);
    }

    public int getLayoutId() {
        // Layouts are keyed by the label type's name, such as "TEXTBOX". 0 is returned when no
        // layout is configured for it.
        LayoutCfg layoutCfg = Config.getInstance().getUiLayouts().getLayout(getLabelType().name());
        return layoutCfg != null ? layoutCfg.getLayoutId() : 0;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public float getTopLeftRadius() {
        return topLeftRadius;
    }

    public float getTopRightRadius() {
        return topRightRadius;
    }

    public float getBottomLeftRadius() {
        return bottomLeftRadius;
    }

    public float getBottomRightRadius() {
        return bottomRightRadius;
    }
}
