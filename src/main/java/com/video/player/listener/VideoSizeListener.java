/*
 * Whenever the MediaPlayer reports a size change, copies the player's own width and height into
 * the VideoView. When both are non-zero, it fixes the surface holder to that size so the surface
 * can match the video.
 */
package com.video.player.listener;

import android.media.MediaPlayer;

import llc.ufwa.widget.VideoView;

public final class VideoSizeListener
    implements android.media.MediaPlayer.OnVideoSizeChangedListener
{

    private VideoView videoView;

    public VideoSizeListener(VideoView videoview)
    {
        videoView = videoview;
    }

    public final void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height)
    {
        VideoView.setVideoWidth(videoView, mediaplayer.getVideoWidth());
        VideoView.setVideoHeight(videoView, mediaplayer.getVideoHeight());
        if(VideoView.getVideoWidth(videoView) != 0 && VideoView.getVideoHeight(videoView) != 0)
            videoView.getHolder().setFixedSize(VideoView.getVideoWidth(videoView), VideoView.getVideoHeight(videoView));
    }
}
