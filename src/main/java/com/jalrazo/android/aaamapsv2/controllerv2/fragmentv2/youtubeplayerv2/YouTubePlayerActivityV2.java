/*
 * Plays one YouTube video through the YouTube Android Player API. onCreate reads the URL extra,
 * takes the text after its last slash as the video ID, and starts initializing the player view.
 * The view then calls back into this activity: on failure it shows a toast, and on success it cues
 * the stored ID.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.youtubeplayerv2;

import android.os.Bundle;
import android.widget.Toast;

import com.jalrazo.android.aaamapsv2.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YouTubePlayerActivityV2 extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    public static final String ARG_YOU_TUBE_URL = "you_tube_url";

    private String API_KEY = null;
    private String VIDEO_ID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_youtubeplayer);
        API_KEY = getString(R.string.google_maps_key);

        String youTubeUrl = getIntent().getExtras().getString(ARG_YOU_TUBE_URL);
        VIDEO_ID = youTubeUrl.substring(youTubeUrl.lastIndexOf("/") + 1);
        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtubePlayerView);
        youTubePlayerView.initialize(API_KEY, this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Toast.makeText(this, "Failured to Initialize!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        player.setFullscreen(false);
        // cueVideo loads the video without starting playback; a restored player keeps its own
        // state, so it is not cued again.
        if(!wasRestored) {
            player.cueVideo(VIDEO_ID);
        }
    }

}
