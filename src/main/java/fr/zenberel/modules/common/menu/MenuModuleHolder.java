/*
 * Describes a module entry of the side menu. It keeps the localized title, the icon and two colour
 * ints, one for the unselected state and one for the selected state. Its source is expected to be
 * non-null, because the displayed title can fall back to the module's name.
 */
package fr.zenberel.modules.common.menu;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.config.ImageConfig;
import fr.zenberel.modules.common.config.Source;

/**
 * An entry of the side menu that opens a module: its title, icon and text colours.
 */
public class MenuModuleHolder extends MenuHolder {

    private final LocalizedString title;
    private final ImageConfig icon;
    private final int colorDefault;
    private final int colorSelected;

    public MenuModuleHolder(Source source, int order, LocalizedString title, ImageConfig icon, int colorDefault, int colorSelected) {
        super(source, order);
        this.title = title;
        this.icon = icon;
        this.colorDefault = colorDefault;
        this.colorSelected = colorSelected;
    }

    /**
     * The entry's own title, else the module's name.
     */
    public String getTitle() {
        String text = title != null ? title.get() : null;
        // The source's name is used when title is null or when its get() returns null. In that
        // case a null source throws NullPointerException.
        return text != null ? text : getSource().getName();
    }

    public ImageConfig getIcon() {
        return icon;
    }

    public int getColorDefault() {
        return colorDefault;
    }

    public int getColorSelected() {
        return colorSelected;
    }
}
