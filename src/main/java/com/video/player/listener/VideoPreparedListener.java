/*
 * Runs when the MediaPlayer finishes preparing: sets the VideoView state to 2, reads pause and
 * seek capabilities from player metadata through reflection, then notifies the view's own
 * OnPreparedListener and enables the controller. It then copies the video size into the view and
 * applies any pending seek. If the target state is 3, it starts playback at once when the size is
 * unknown, or only when the surface already matches the video size. The reflection exceptions it
 * catches are logged through VideoView's logger, and the method carries on.
 */
package com.video.player.listener;

import android.media.MediaPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import llc.ufwa.widget.VideoView;

public final class VideoPreparedListener
    implements android.media.MediaPlayer.OnPreparedListener
{

    private VideoView videoView;

    public VideoPreparedListener(VideoView videoview)
    {
        videoView = videoview;
    }

    public final void onPrepared(MediaPlayer mediaplayer)
    {
        VideoView.setCurrentState(videoView, 2);
        Object metadata;
        try
        {
            // getMetadata is not public API, so it is looked up by reflection
            Method getMetadata = MediaPlayer.class.getMethod("getMetadata", new Class[] {
                Boolean.TYPE, Boolean.TYPE
            });
            // metadata stays null if the method exists but returns nothing, which falls through to the
            // all-true branch below.
            metadata = null;
            if(getMetadata != null)
                metadata = getMetadata.invoke(mediaplayer, new Object[] {
                    Boolean.valueOf(false), Boolean.valueOf(false)
                });
        }
        catch(SecurityException securityexception)
        {
            VideoView.getLogger().log("<VideoView><3>, videoview error security exception:", securityexception);
            metadata = null;
        }
        catch(NoSuchMethodException nosuchmethodexception)
        {
            VideoView.getLogger().log("<VideoView><4>, videoview error no such method exception:", nosuchmethodexception);
            metadata = null;
        }
        catch(IllegalArgumentException illegalargumentexception)
        {
            VideoView.getLogger().log("<VideoView><5>, error:", illegalargumentexception);
            metadata = null;
        }
        catch(IllegalAccessException illegalaccessexception)
        {
            VideoView.getLogger().log("<VideoView><6>, error:", illegalaccessexception);
            metadata = null;
        }
        catch(InvocationTargetException invocationtargetexception)
        {
            VideoView.getLogger().log("<VideoView><7>, error:", invocationtargetexception);
            metadata = null;
        }
        // Any missing key defaults its flag to true; an exception from has or getBoolean ends this
        // block early, so flags not yet set keep their earlier values.
        try
        {
            if(metadata != null)
            {
                Method has = metadata.getClass().getMethod("has", new Class[] {
                    Integer.TYPE
                });
                Method getBoolean = metadata.getClass().getMethod("getBoolean", new Class[] {
                    Integer.TYPE
                });
                boolean canPause;
                boolean canSeekBack;
                boolean canSeekForward;
                // Key 29 feeds canPause, as 30 and 31 below feed canSeekBack and canSeekForward:
                // an absent key gives true, a present one gives its stored boolean.
                if(!((Boolean)has.invoke(metadata, new Object[] {
    Integer.valueOf(29)
                })).booleanValue())
                    canPause = true;
                else
                    canPause = ((Boolean)getBoolean.invoke(metadata, new Object[] {
    Integer.valueOf(29)
                })).booleanValue();
                VideoView.setCanPause(videoView, canPause);
                if(!((Boolean)has.invoke(metadata, new Object[] {
    Integer.valueOf(30)
                })).booleanValue())
                    canSeekBack = true;
                else
                    canSeekBack = ((Boolean)getBoolean.invoke(metadata, new Object[] {
    Integer.valueOf(30)
                })).booleanValue();
                VideoView.setCanSeekBack(videoView, canSeekBack);
                if(!((Boolean)has.invoke(metadata, new Object[] {
    Integer.valueOf(31)
                })).booleanValue())
                    canSeekForward = true;
                else
                    canSeekForward = ((Boolean)getBoolean.invoke(metadata, new Object[] {
    Integer.valueOf(31)
                })).booleanValue();
                VideoView.setCanSeekForward(videoView, canSeekForward);
            } else
            {
                // Each setter's return value is passed into the next call, so all three end as
                // true only if the setters return the value they were given.
                VideoView.setCanPause(videoView, VideoView.setCanSeekBack(videoView, VideoView.setCanSeekForward(videoView, true)));
            }
        }
        catch(IllegalArgumentException illegalargumentexception)
        {
            VideoView.getLogger().log("<VideoView><8>, ERROR:", illegalargumentexception);
        }
        catch(IllegalAccessException illegalaccessexception)
        {
            VideoView.getLogger().log("<VideoView><9>, ERROR:", illegalaccessexception);
        }
        catch(InvocationTargetException invocationtargetexception)
        {
            VideoView.getLogger().log("<VideoView><10>, ERROR:", invocationtargetexception);
        }
        catch(SecurityException securityexception)
        {
            VideoView.getLogger().log("<VideoView><11>, ERROR:", securityexception);
        }
        catch(NoSuchMethodException nosuchmethodexception)
        {
            VideoView.getLogger().log("<VideoView><12>, ERROR:", nosuchmethodexception);
        }
        // The client listener runs before the video size is copied into the view below.
        if(VideoView.getOnPreparedListener(videoView) != null)
            VideoView.getOnPreparedListener(videoView).onPrepared(VideoView.getMediaPlayer(videoView));
        if(VideoView.getMediaController(videoView) != null)
            VideoView.getMediaController(videoView).setEnabled(true);
        VideoView.setVideoWidth(videoView, mediaplayer.getVideoWidth());
        VideoView.setVideoHeight(videoView, mediaplayer.getVideoHeight());
        // Only a non-zero pending seek is applied; 0 is treated as no seek.
        int seekWhenPrepared = VideoView.getSeekWhenPrepared(videoView);
        if(seekWhenPrepared != 0)
            videoView.seekTo(seekWhenPrepared);
        // With a known size, playback starts here only if the surface already has the video's
        // size; otherwise VideoSurfaceListener.surfaceChanged starts it once the sizes match.
        if(VideoView.getVideoWidth(videoView) != 0 && VideoView.getVideoHeight(videoView) != 0)
        {
            videoView.getHolder().setFixedSize(VideoView.getVideoWidth(videoView), VideoView.getVideoHeight(videoView));
            // Example: a 640x360 video on a 640x360 surface with target state 3 starts now and
            // shows the controller, while a 640x480 surface waits. When not playing, a pending
            // seek or a position past 0 makes show(0) keep the controller on screen until it is
            // hidden.
            if(VideoView.getSurfaceWidth(videoView) == VideoView.getVideoWidth(videoView) && VideoView.getSurfaceHeight(videoView) == VideoView.getVideoHeight(videoView))
                if(VideoView.getTargetState(videoView) == 3)
                {
                    videoView.start();
                    if(VideoView.getMediaController(videoView) != null)
                        VideoView.getMediaController(videoView).show();
                } else
                if(!videoView.isPlaying() && (seekWhenPrepared != 0 || videoView.getCurrentPosition() > 0) && VideoView.getMediaController(videoView) != null)
                    VideoView.getMediaController(videoView).show(0);
        } else
        if(VideoView.getTargetState(videoView) == 3)
        {
            // A zero width or height means the size is unknown, so playback starts without waiting
            // for the surface to match.
            videoView.start();
            return;
        }
    }
}
