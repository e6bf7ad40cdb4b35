package com.evdatra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image cell GalleryAdapter builds for each picture of a gallery.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
