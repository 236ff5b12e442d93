/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView. There is no video renderer here: the view is a
 * plain frame that shows which video is cued ("YouTube: <video id>"). initialize() hands its listener a player at
 * once; cueing a video shows its id.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	private final TextView screen;

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		screen = new TextView(context);
		screen.setGravity(Gravity.CENTER);
		addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		// The developer key is never used or checked in this stub.
		listener.onInitializationSuccess(this, new Player(), false);
	}

	private class Player implements YouTubePlayer {
		@Override
		public void cueVideo(String videoId) {
			screen.setText("YouTube: " + videoId);
		}

		/** No fullscreen mode here: the view keeps the size its layout gives it. */
		@Override
		public void setFullscreen(boolean fullscreen) {
		}
	}
}
