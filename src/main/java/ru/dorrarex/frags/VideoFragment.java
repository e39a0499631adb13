package ru.dorrarex.frags;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the YouTube player, a host service this build cannot have: it shows the video id
 * and, when tapped, opens the video on youtube.com with ACTION_VIEW.
 * NewsFragment puts it into R.id.youtubeplayerfragment, ObvlItemFragment into
 * R.id.youtubePlayerFragment.
 */
public class VideoFragment extends Fragment {

    private static final String VIDEO_ID = "video_id";

    public static VideoFragment newInstance(String videoId) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString(VIDEO_ID, videoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String videoId = getArguments().getString(VIDEO_ID);

        TextView videoView = new TextView(getActivity());
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        videoView.setPadding(padding, padding, padding, padding);
        videoView.setText(videoId);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
            }
        });
        return videoView;
    }
}
