/*
 * Subclasses fifthActivity unchanged; onCreate only defers to the parent.
 */
package com.evdatra.android;

import android.os.Bundle;

public class emptyFifthActivity extends fifthActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
