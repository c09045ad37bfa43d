/*
 * Drives one MediaPlayer on this view's surface. It tracks two states: currentState, which the
 * player is in now, and targetState, which the caller last asked for. setVideoURI calls openVideo,
 * and openVideo is public static, so it can run again once a holder is stored. Player callbacks go
 * to listener objects that are handed this view and reach its fields through the static accessors.
 * Playback controls act on the player only in states 2 to 5, and otherwise just record the
 * request.
 */
package llc.ufwa.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import com.video.player.listener.VideoBufferingListener;
import com.video.player.listener.VideoCompletionListener;
import com.video.player.listener.VideoErrorListener;
import com.video.player.listener.VideoPreparedListener;
import com.video.player.listener.VideoSizeListener;
import com.video.player.listener.VideoSurfaceListener;

import java.io.IOException;

import org.alvanex.Logger;
import org.alvanex.LoggerFactory;

/**
 * A surface-backed video view. The listeners in com.video.player.listener reach its state through
 * the static accessors. States: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused,
 * 5 playback completed.
 */
public class VideoView extends SurfaceView
    implements android.widget.MediaController.MediaPlayerControl
{

    private Uri uri;
    /**
     * Set to 1 by openVideo, 0 by release, and 3 or 4 by start and pause; listeners change it
     * through setCurrentState.
     */
    private int currentState;
    /**
     * start and pause set it even before preparation, so the request stays readable through
     * getTargetState.
     */
    private int targetState;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private int videoWidth;
    private int videoHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    private MediaController mediaController;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private int bufferPercentage;
    /**
     * A position in milliseconds asked for before the player was ready. 0 means none.
     */
    private int seekWhenPrepared;
    private boolean canPause;
    private boolean canSeekBack;
    private boolean canSeekForward;

    public VideoView(Context context)
    {
        super(context);
        // The callback is registered in the constructor, before any surface exists, so the first
        // surface creation reaches it.
        getHolder().addCallback(new VideoSurfaceListener(this));
    }

    public void setVideoURI(Uri uri)
    {
        this.uri = uri;
        // Cleared so that a position requested for the previous video is not applied to the new
        // one.
        seekWhenPrepared = 0;
        openVideo(this);
    }

    public void setMediaController(MediaController controller)
    {
        if(mediaController != null)
            mediaController.hide();
        mediaController = controller;
        attachMediaController();
    }

    private void attachMediaController()
    {
        // Without a player there is nothing to control, and openVideo calls this again once a
        // player exists.
        if(mediaPlayer != null && mediaController != null)
        {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(this);
            // openVideo calls this right after setting state 1, which is not a playback state, so
            // the controller starts out disabled.
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
    {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
    {
        onErrorListener = listener;
    }

    /**
     * Builds the player on the stored holder once both the URI and the surface are there.
     */
    public static void openVideo(VideoView view)
    {
        // Returning here leaves any existing player untouched, since release comes only after this
        // check.
        if(view.uri == null || view.surfaceHolder == null)
            return;
        // false keeps targetState, so a start or pause asked for earlier is not lost.
        release(view, false);
        try
        {
            MediaPlayer player = new MediaPlayer();
            view.mediaPlayer = player;
            // All listeners are set before setDataSource and prepareAsync, so no callback can fire
            // unobserved.
            player.setOnPreparedListener(new VideoPreparedListener(view));
            player.setOnVideoSizeChangedListener(new VideoSizeListener(view));
            player.setOnCompletionListener(new VideoCompletionListener(view));
            player.setOnErrorListener(new VideoErrorListener(view));
            player.setOnBufferingUpdateListener(new VideoBufferingListener(view));
            view.bufferPercentage = 0;
            player.setDataSource(view.getContext(), view.uri);
            player.setDisplay(view.surfaceHolder);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            // Asynchronous: the view stays in state 1 until a listener moves it on, and the
            // controls do nothing in the meantime.
            player.prepareAsync();
            view.currentState = 1;
            view.attachMediaController();
        }
        catch(IOException e)
        {
            // A URI that cannot be opened puts both states at -1. start and pause then only change
            // targetState until openVideo runs again.
            getLogger().log("Unable to open content: " + view.uri, e);
            view.currentState = -1;
            view.targetState = -1;
        }
    }

    public static void release(VideoView view, boolean clearTargetState)
    {
        if(view.mediaPlayer != null)
        {
            // reset comes before release, and the field is set to null so that no method touches a
            // released player.
            view.mediaPlayer.reset();
            view.mediaPlayer.release();
            view.mediaPlayer = null;
            view.currentState = 0;
            // Example: release(view, false) while playing leaves currentState 0 and targetState 3,
            // and with true both become 0. With no player nothing changes, even with true.
            if(clearTargetState)
                view.targetState = 0;
        }
    }

    private boolean isInPlaybackState()
    {
        // True for states 2 to 5 with a player present: prepared, playing, paused and completed
        // all accept player calls.
        return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    public void start()
    {
        if(isInPlaybackState())
        {
            mediaPlayer.start();
            currentState = 3;
        }
        // Recorded even when the call could not act, for example during preparation.
        targetState = 3;
    }

    public void pause()
    {
        // A player that is not playing is not paused, but the target still becomes 4.
        if(isInPlaybackState() && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            currentState = 4;
        }
        targetState = 4;
    }

    /**
     * Before the player is prepared the position is kept and applied once it is.
     */
    public void seekTo(int msec)
    {
        if(isInPlaybackState())
        {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else
        {
            // Only the last request is kept. Example: seekTo(5000) then seekTo(8000) before
            // preparation leaves 8000.
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying()
    {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition()
    {
        if(isInPlaybackState())
            return mediaPlayer.getCurrentPosition();
        else
            return 0;
    }

    public int getDuration()
    {
        if(isInPlaybackState())
            return mediaPlayer.getDuration();
        else
            return -1;
    }

    public int getBufferPercentage()
    {
        // openVideo resets the value to 0, so a new player starts from 0 until the buffering
        // listener updates it.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    public boolean canPause()
    {
        // MediaController asks these three flags which buttons to enable, and they stay false
        // until the static setters run.
        return canPause;
    }

    public boolean canSeekBackward()
    {
        return canSeekBack;
    }

    public boolean canSeekForward()
    {
        return canSeekForward;
    }

    public int getAudioSessionId()
    {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    public static Logger getLogger()
    {
        // The logger is looked up anew on every call and is not cached.
        return LoggerFactory.getLogger(VideoView.class);
    }

    public static void setBufferPercentage(VideoView view, int percent)
    {
        view.bufferPercentage = percent;
    }

    public static void setCurrentState(VideoView view, int state)
    {
        view.currentState = state;
    }

    public static void setTargetState(VideoView view, int state)
    {
        view.targetState = state;
    }

    public static int getTargetState(VideoView view)
    {
        return view.targetState;
    }

    public static MediaController getMediaController(VideoView view)
    {
        return view.mediaController;
    }

    public static MediaPlayer getMediaPlayer(VideoView view)
    {
        return view.mediaPlayer;
    }

    public static MediaPlayer.OnCompletionListener getOnCompletionListener(VideoView view)
    {
        return view.onCompletionListener;
    }

    public static MediaPlayer.OnErrorListener getOnErrorListener(VideoView view)
    {
        return view.onErrorListener;
    }

    public static MediaPlayer.OnPreparedListener getOnPreparedListener(VideoView view)
    {
        return view.onPreparedListener;
    }

    /**
     * Returns its argument, so a caller can set the flag and use the value in one expression.
     */
    public static boolean setCanPause(VideoView view, boolean can)
    {
        view.canPause = can;
        return can;
    }

    public static boolean setCanSeekBack(VideoView view, boolean can)
    {
        view.canSeekBack = can;
        return can;
    }

    public static boolean setCanSeekForward(VideoView view, boolean can)
    {
        view.canSeekForward = can;
        return can;
    }

    public static void setVideoWidth(VideoView view, int width)
    {
        view.videoWidth = width;
    }

    public static void setVideoHeight(VideoView view, int height)
    {
        view.videoHeight = height;
    }

    public static int getVideoWidth(VideoView view)
    {
        return view.videoWidth;
    }

    public static int getVideoHeight(VideoView view)
    {
        return view.videoHeight;
    }

    public static void setSurfaceWidth(VideoView view, int width)
    {
        view.surfaceWidth = width;
    }

    public static void setSurfaceHeight(VideoView view, int height)
    {
        view.surfaceHeight = height;
    }

    public static int getSurfaceWidth(VideoView view)
    {
        return view.surfaceWidth;
    }

    public static int getSurfaceHeight(VideoView view)
    {
        return view.surfaceHeight;
    }

    public static int getSeekWhenPrepared(VideoView view)
    {
        return view.seekWhenPrepared;
    }

    /**
     * Only stores the holder; a player uses it only after openVideo runs again.
     */
    public static void setSurfaceHolder(VideoView view, SurfaceHolder holder)
    {
        view.surfaceHolder = holder;
    }
}
