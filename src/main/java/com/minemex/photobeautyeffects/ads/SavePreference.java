package com.minemex.photobeautyeffects.ads;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored choices, kept across starts in its SharedPreferences. */
public class SavePreference {
	private static final String RATING_REQUEST = "rating_request";
	private final SharedPreferences preferences;

	public SavePreference(Context context) {
		preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	/** Whether the rating prompt may still be shown: true until false has been stored. */
	public boolean getRatingRequest() {
		return preferences.getBoolean(RATING_REQUEST, true);
	}

	public void SaveRatingRequest(boolean ask) {
		preferences.edit().putBoolean(RATING_REQUEST, ask).apply();
	}
}
