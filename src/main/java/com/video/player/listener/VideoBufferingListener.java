/*
 * Passes each MediaPlayer buffering update to the given VideoView by storing the reported
 * percentage through a static VideoView setter.
 */
package com.video.player.listener;

import android.media.MediaPlayer;

import llc.ufwa.widget.VideoView;

public final class VideoBufferingListener
    implements android.media.MediaPlayer.OnBufferingUpdateListener
{

    private VideoView videoView;

    public VideoBufferingListener(VideoView videoview)
    {
        videoView = videoview;
    }

    public final void onBufferingUpdate(MediaPlayer mediaplayer, int percent)
    {
        VideoView.setBufferPercentage(videoView, percent);
    }
}
