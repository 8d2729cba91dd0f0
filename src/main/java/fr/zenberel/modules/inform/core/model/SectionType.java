/*
 * Lists the kinds of block the report form can show.
 */
package fr.zenberel.modules.inform.core.model;

/**
 * A block of the report form, as a category lists them in "sections".
 */
public enum SectionType {
   PHOTO,
   ADDRESS,
   DESCRIPTION
}
