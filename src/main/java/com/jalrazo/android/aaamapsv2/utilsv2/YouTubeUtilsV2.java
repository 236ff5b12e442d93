package com.jalrazo.android.aaamapsv2.utilsv2;

import android.content.Context;
import android.content.Intent;

import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.youtubeplayerv2.YouTubePlayerActivityV2;

public class YouTubeUtilsV2 {


	/**
	 * Opens the given YouTube URL in the in-app player activity.
	 */
	public static void showVideo(Context context, String url) {

		Intent intent = new Intent(context, YouTubePlayerActivityV2.class);
		// The receiving activity must read the same extra key.
		intent.putExtra("you_tube_url", url);
		// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and this intent does not set it.
		context.startActivity(intent);

	}
}
