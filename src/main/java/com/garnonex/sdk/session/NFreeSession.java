/*
 * Keeps one Activity in a static field so code without a Context can reach it; Create sets it,
 * passing null clears it, and until it is set the getters return null and IsCreated returns false.
 */
package com.garnonex.sdk.session;

import android.app.Activity;
import android.content.Context;

public class NFreeSession {

	private static Activity mActivity = null;

	public static void Create(Activity kActivity) {
		mActivity = kActivity;
	}

	public static boolean IsCreated() {
		return mActivity != null;
	}

	public static Activity GetActivity() {
		return mActivity;
	}

	public static Context GetContext() {
		return mActivity;
	}

	public static Context GetApplicationContext() {
		if (mActivity == null) {
			return null;
		}
		return mActivity.getApplicationContext();
	}
}
