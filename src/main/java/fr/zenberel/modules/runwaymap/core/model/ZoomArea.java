/*
 * Holds four floats exposed only through getters, and no code here sets them, so a new instance
 * reports 0 for each. Being Serializable lets it travel in a Bundle or Intent.
 */
package fr.zenberel.modules.runwaymap.core.model;

import java.io.Serializable;

/**
 * The part of the map's picture shown first, its position and size as fractions of the picture.
 */
public class ZoomArea implements Serializable {

    private float posX;

    private float posY;

    private float width;

    private float height;

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
