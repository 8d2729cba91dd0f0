/*
 * Gives the category picker a place for its preference storage, holding only the injected root
 * context.
 */
package fr.zenberel.modules.common.category;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The user's category choices, for the category picker (CategoryPickerActivity injects it). The
 * picker reads and keeps nothing through it yet, so it has no member beyond its context.
 */
@EBean
public class CategoryUserPreferenceManager {

    @RootContext
    Context context;
}
