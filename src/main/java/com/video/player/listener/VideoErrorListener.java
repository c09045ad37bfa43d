/*
 * Handles MediaPlayer errors for a VideoView: logs both codes, sets current and target state to
 * -1, hides the controller, and offers the error to the view's own OnErrorListener.
 */
package com.video.player.listener;

import android.media.MediaPlayer;
import android.util.Log;

import llc.ufwa.widget.VideoView;

public final class VideoErrorListener
    implements android.media.MediaPlayer.OnErrorListener
{

    private VideoView videoView;

    public VideoErrorListener(VideoView videoview)
    {
        videoView = videoview;
    }

    public final boolean onError(MediaPlayer mediaplayer, int what, int extra)
    {
        Log.d("VideoView", "Error: " + what + "," + extra);
        VideoView.setCurrentState(videoView, -1);
        VideoView.setTargetState(videoView, -1);
        if(VideoView.getMediaController(videoView) != null)
            VideoView.getMediaController(videoView).hide();
        // The VideoView logger is used only when no listener is set or the listener returns false,
        // and only while the view is attached to a window.
        if((VideoView.getOnErrorListener(videoView) == null || !VideoView.getOnErrorListener(videoView).onError(VideoView.getMediaPlayer(videoView), what, extra)) && videoView.getWindowToken() != null)
            VideoView.getLogger().log("ERROR:" + what);
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call the
        // OnCompletionListener.
        return true;
    }
}
