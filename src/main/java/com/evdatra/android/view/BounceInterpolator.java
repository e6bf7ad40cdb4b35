/*
 * Maps animation progress to a bounce-easing curve chosen by the EasingType.Type given at
 * construction. getInterpolation sends t to in, out or inout, and in and inout are both built from
 * out.
 */
package com.evdatra.android.view;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
	private EasingType.Type type;

	public BounceInterpolator(EasingType.Type type) {
		this.type = type;
	}

	@Override
	public float getInterpolation(float t) {
		// A null type matches no branch, so every t then yields 0.
		float ret = 0.0f;
		if (type == EasingType.Type.IN) {
			ret = in(t);
		}else if (type == EasingType.Type.OUT) {
			ret = out(t);
		}else if(type == EasingType.Type.INOUT){
			ret = inout(t);
		}
		return ret;
	}

	/**
	 * Four parabolic arcs with the same curvature 7.5625, each peaking at a smaller bounce. For
	 * example, t=0.5 falls in the second band: 0.5-0.545≈-0.045, and 7.5625*0.002+0.75≈0.766. At
	 * t=1 the last band gives 0.015625+0.984375=1.
	 */
	private float out(float decimalProgress) {
		float result;
		if (decimalProgress < (1 / 2.75)) {
			result = 7.5625f * decimalProgress * decimalProgress;
		} else if (decimalProgress < (2 / 2.75)) {
			result = 7.5625f
					* (decimalProgress -= (1.5 / 2.75))
					* decimalProgress + .75f;
		} else if (decimalProgress < (2.5 / 2.75)) {
			result = 7.5625f
					* (decimalProgress -= (2.25 / 2.75))
					* decimalProgress + .9375f;
		} else {
			result = 7.5625f
					* (decimalProgress -= (2.625 / 2.75))
					* decimalProgress + .984375f;
		}
		return result;
	}

	private float in(float decimalProgress) {
		// Mirrors out in both axes, so the bounces come at the start.
		return 1.0f - out(1.0f - decimalProgress);
	}

	private float inout(float decimalProgress) {
		// Runs in over the first half and out over the second, each squeezed to half height, so
		// t=0.5 gives exactly 0.5.
		return decimalProgress < 0.5f ? in(decimalProgress * 2.0f) * 0.5f
				: out(decimalProgress * 2.0f - 1.0f) * 0.5f + 0.5f;
	}

}
