/*
 * Stand-in for the YouTube Android Player API: the player a YouTubePlayerView hands to its OnInitializedListener.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

	/** Cues a video by its id without starting it. */
	void cueVideo(String videoId);

	void setFullscreen(boolean fullscreen);

	/** What gives out players (a YouTubePlayerView). */
	interface Provider {
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}
}
