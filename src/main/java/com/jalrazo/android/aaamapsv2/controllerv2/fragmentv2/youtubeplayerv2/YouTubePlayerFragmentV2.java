/*
 * Holds a YouTube URL as a fragment argument and inflates the player layout. newInstance stores
 * the URL under ARG_YOU_TUBE_URL, onCreate copies it into youtubeUrl, and onCreateView only
 * inflates the view.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.youtubeplayerv2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamapsv2.R;

public class YouTubePlayerFragmentV2 extends ContainedFragment {
    public static final String ARG_YOU_TUBE_URL = "you_tube_url";

    private String youtubeUrl;

    public static YouTubePlayerFragmentV2 newInstance(final String fragTag, final String youtubeUrl) {
        YouTubePlayerFragmentV2 frag = new YouTubePlayerFragmentV2();
        frag.setFragTag(fragTag);
        frag.putArg(ARG_YOU_TUBE_URL, youtubeUrl);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing or empty arguments leave youtubeUrl null.
        if(bundle != null && bundle.size() > 0){
            youtubeUrl = getArguments().getString(ARG_YOU_TUBE_URL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup parentView, @Nullable Bundle savedInstanceBundle) {
        // The view is not attached here because the fragment framework adds the returned view to
        // the container itself.
        View view = inflator.inflate(R.layout.fragment_youtubeplayer, parentView, false);
        return view;
    }

}
