/*
 * Stand-in for the net sign-in client, a sign-in service that is not rebuilt here. It signs
 * nobody in: the screen finishes at once, and a background login reports failure.
 */
package com.microsoft.live.client;

import android.app.Activity;
import android.os.Bundle;

import galsabex.sohutv4.ui.MeleTVMainActivity;

public class SignInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	public static void loginInBackground() {
		MeleTVMainActivity.instance.refreshSelfDefineFromNet(false);
	}
}
