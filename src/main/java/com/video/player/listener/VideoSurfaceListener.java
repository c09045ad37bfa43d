/*
 * Ties playback to the VideoView's surface lifecycle: creating the surface stores its holder and
 * opens the video, destroying it clears the holder, hides the controller and releases the player,
 * and each size change records the new surface size.
 */
package com.video.player.listener;

import android.view.SurfaceHolder;

import llc.ufwa.widget.VideoView;

public final class VideoSurfaceListener
    implements android.view.SurfaceHolder.Callback
{

    private VideoView videoView;

    public VideoSurfaceListener(VideoView videoview)
    {
        videoView = videoview;
    }

    public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
        VideoView.setSurfaceWidth(videoView, width);
        VideoView.setSurfaceHeight(videoView, height);
        boolean playRequested = VideoView.getTargetState(videoView) == 3;
        boolean sizeMatches = VideoView.getVideoWidth(videoView) == width && VideoView.getVideoHeight(videoView) == height;
        // Playback starts only if a player exists, target state 3 was requested and the surface
        // now equals the video size; this covers the start that VideoPreparedListener defers.
        if(VideoView.getMediaPlayer(videoView) != null && playRequested && sizeMatches)
        {
            if(VideoView.getSeekWhenPrepared(videoView) != 0)
                videoView.seekTo(VideoView.getSeekWhenPrepared(videoView));
            videoView.start();
        }
    }

    public final void surfaceCreated(SurfaceHolder surfaceholder)
    {
        VideoView.setSurfaceHolder(videoView, surfaceholder);
        VideoView.openVideo(videoView);
    }

    public final void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        VideoView.setSurfaceHolder(videoView, null);
        if(VideoView.getMediaController(videoView) != null)
            VideoView.getMediaController(videoView).hide();
        VideoView.release(videoView, true);
    }
}
