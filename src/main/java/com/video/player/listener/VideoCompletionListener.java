/*
 * When playback completes, sets the VideoView's current and target state to 5, hides its media
 * controller if one is set, then passes the completion to the view's own OnCompletionListener with
 * the view's stored MediaPlayer.
 */
package com.video.player.listener;

import android.media.MediaPlayer;

import llc.ufwa.widget.VideoView;

public final class VideoCompletionListener
    implements android.media.MediaPlayer.OnCompletionListener
{

    private VideoView videoView;

    public VideoCompletionListener(VideoView videoview)
    {
        videoView = videoview;
    }

    public final void onCompletion(MediaPlayer mediaplayer)
    {
        VideoView.setCurrentState(videoView, 5);
        VideoView.setTargetState(videoView, 5);
        if(VideoView.getMediaController(videoView) != null)
            VideoView.getMediaController(videoView).hide();
        if(VideoView.getOnCompletionListener(videoView) != null)
            VideoView.getOnCompletionListener(videoView).onCompletion(VideoView.getMediaPlayer(videoView));
    }
}
