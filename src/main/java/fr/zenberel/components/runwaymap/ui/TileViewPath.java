/*
 * Subclasses SubsamplingScaleImageView without adding any behaviour; its two constructors only
 * forward to the base view.
 */
package fr.zenberel.components.runwaymap.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Vue de base s'appuyant sur SubsamplingScaleImageView
 */

@SuppressWarnings("WeakerAccess")
public class TileViewPath extends SubsamplingScaleImageView {

	/**
	 * Android layout inflation calls this two-argument constructor, so views declared in XML need
	 * it.
	 */
	public TileViewPath(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public TileViewPath(Context context) {
		super(context);
	}
}
