/*
 * Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, never served; the real player runs inside
 * the YouTube app). The base activity of a screen that holds a YouTubePlayerView: a plain Activity here.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
