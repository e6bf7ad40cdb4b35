/*
 * Names the three easing modes BounceInterpolator chooses its curve from.
 */
package com.evdatra.android.view;

public class EasingType {
	public static enum Type {
		IN, OUT, INOUT
	}

}
