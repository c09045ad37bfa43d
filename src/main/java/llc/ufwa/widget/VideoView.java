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
    private int currentState;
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
    private int seekWhenPrepared;
    private boolean canPause;
    private boolean canSeekBack;
    private boolean canSeekForward;

    public VideoView(Context context)
    {
        super(context);
        getHolder().addCallback(new VideoSurfaceListener(this));
    }

    public void setVideoURI(Uri uri1)
    {
        uri = uri1;
        seekWhenPrepared = 0;
        openVideo(this);
    }

    public void setMediaController(MediaController mediacontroller)
    {
        if(mediaController != null)
            mediaController.hide();
        mediaController = mediacontroller;
        attachMediaController();
    }

    private void attachMediaController()
    {
        if(mediaPlayer != null && mediaController != null)
        {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(this);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onpreparedlistener)
    {
        onPreparedListener = onpreparedlistener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener oncompletionlistener)
    {
        onCompletionListener = oncompletionlistener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onerrorlistener)
    {
        onErrorListener = onerrorlistener;
    }

    /**
     * Builds the player on the stored holder once both the URI and the surface are there.
     */
    public static void openVideo(VideoView videoview)
    {
        if(videoview.uri == null || videoview.surfaceHolder == null)
            return;
        release(videoview, false);
        try
        {
            MediaPlayer mediaplayer = new MediaPlayer();
            videoview.mediaPlayer = mediaplayer;
            mediaplayer.setOnPreparedListener(new VideoPreparedListener(videoview));
            mediaplayer.setOnVideoSizeChangedListener(new VideoSizeListener(videoview));
            mediaplayer.setOnCompletionListener(new VideoCompletionListener(videoview));
            mediaplayer.setOnErrorListener(new VideoErrorListener(videoview));
            mediaplayer.setOnBufferingUpdateListener(new VideoBufferingListener(videoview));
            videoview.bufferPercentage = 0;
            mediaplayer.setDataSource(videoview.getContext(), videoview.uri);
            mediaplayer.setDisplay(videoview.surfaceHolder);
            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaplayer.setScreenOnWhilePlaying(true);
            mediaplayer.prepareAsync();
            videoview.currentState = 1;
            videoview.attachMediaController();
        }
        catch(IOException ioexception)
        {
            getLogger().log("Unable to open content: " + videoview.uri, ioexception);
            videoview.currentState = -1;
            videoview.targetState = -1;
        }
    }

    public static void release(VideoView videoview, boolean flag)
    {
        if(videoview.mediaPlayer != null)
        {
            videoview.mediaPlayer.reset();
            videoview.mediaPlayer.release();
            videoview.mediaPlayer = null;
            videoview.currentState = 0;
            if(flag)
                videoview.targetState = 0;
        }
    }

    private boolean isInPlaybackState()
    {
        return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    public void start()
    {
        if(isInPlaybackState())
        {
            mediaPlayer.start();
            currentState = 3;
        }
        targetState = 3;
    }

    public void pause()
    {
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
    public void seekTo(int i)
    {
        if(isInPlaybackState())
        {
            mediaPlayer.seekTo(i);
            seekWhenPrepared = 0;
        } else
        {
            seekWhenPrepared = i;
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
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    public boolean canPause()
    {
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
        return LoggerFactory.getLogger(VideoView.class);
    }

    public static void setBufferPercentage(VideoView videoview, int i)
    {
        videoview.bufferPercentage = i;
    }

    public static void setCurrentState(VideoView videoview, int i)
    {
        videoview.currentState = i;
    }

    public static void setTargetState(VideoView videoview, int i)
    {
        videoview.targetState = i;
    }

    public static int getTargetState(VideoView videoview)
    {
        return videoview.targetState;
    }

    public static MediaController getMediaController(VideoView videoview)
    {
        return videoview.mediaController;
    }

    public static MediaPlayer getMediaPlayer(VideoView videoview)
    {
        return videoview.mediaPlayer;
    }

    public static MediaPlayer.OnCompletionListener getOnCompletionListener(VideoView videoview)
    {
        return videoview.onCompletionListener;
    }

    public static MediaPlayer.OnErrorListener getOnErrorListener(VideoView videoview)
    {
        return videoview.onErrorListener;
    }

    public static MediaPlayer.OnPreparedListener getOnPreparedListener(VideoView videoview)
    {
        return videoview.onPreparedListener;
    }

    public static boolean setCanPause(VideoView videoview, boolean flag)
    {
        videoview.canPause = flag;
        return flag;
    }

    public static boolean setCanSeekBack(VideoView videoview, boolean flag)
    {
        videoview.canSeekBack = flag;
        return flag;
    }

    public static boolean setCanSeekForward(VideoView videoview, boolean flag)
    {
        videoview.canSeekForward = flag;
        return flag;
    }

    public static void setVideoWidth(VideoView videoview, int i)
    {
        videoview.videoWidth = i;
    }

    public static void setVideoHeight(VideoView videoview, int i)
    {
        videoview.videoHeight = i;
    }

    public static int getVideoWidth(VideoView videoview)
    {
        return videoview.videoWidth;
    }

    public static int getVideoHeight(VideoView videoview)
    {
        return videoview.videoHeight;
    }

    public static void setSurfaceWidth(VideoView videoview, int i)
    {
        videoview.surfaceWidth = i;
    }

    public static void setSurfaceHeight(VideoView videoview, int i)
    {
        videoview.surfaceHeight = i;
    }

    public static int getSurfaceWidth(VideoView videoview)
    {
        return videoview.surfaceWidth;
    }

    public static int getSurfaceHeight(VideoView videoview)
    {
        return videoview.surfaceHeight;
    }

    public static int getSeekWhenPrepared(VideoView videoview)
    {
        return videoview.seekWhenPrepared;
    }

    public static void setSurfaceHolder(VideoView videoview, SurfaceHolder surfaceholder)
    {
        videoview.surfaceHolder = surfaceholder;
    }
}
