/*
 * Registers itself with NFreeSession when created, so the static session getters return this
 * Activity afterwards.
 */
package com.welbemex.pongpung;

import android.app.Activity;
import android.os.Bundle;

import com.garnonex.sdk.session.NFreeSession;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle kSavedInstanceState) {
		super.onCreate(kSavedInstanceState);
		NFreeSession.Create(this);
	}
}
