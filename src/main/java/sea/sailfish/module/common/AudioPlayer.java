/*
 * Plays one audio file through MediaPlayer and reports progress to an AudioPlayerListener. start
 * creates the player, installs error and completion handlers, requests transient audio focus with
 * ducking and starts playback. It then runs the prepared callback itself, which launches a thread
 * calling onPlaying every 50 ms. While isPlaying is set, focus loss pauses the player and
 * transient gain resumes it. stop and release share one teardown that ends the thread, releases
 * the player and abandons focus, but only stop reports onStop; completion and errors both go
 * through stop.
 */
package sea.sailfish.module.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;

public class AudioPlayer {

    private static final String LOG_TAG = "AudioPlayer";

    /**
     * Set from a successful start until stop or release, and checked by both so repeated calls do
     * nothing.
     */
    private boolean isPlaying;
    private MediaPlayer mediaPlayer;
    private Context context;
    private final AudioManager am;
    private final String audioPath;
    private final AudioPlayerListener audioPlayerListener;

    private Thread mCaptureThread;
    /**
     * Written on the caller's thread and read on the ticker thread, hence volatile; setting it
     * ends the onPlaying loop.
     */
    private volatile boolean mIsLoopExit = false;
    /**
     * The listener that start() requested focus with; focus is abandoned with this same one.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;

    public AudioPlayer(Context context, String audioPath, AudioPlayerListener audioPlayerListener) {
        this.context = context;
        this.audioPath = audioPath;
        this.audioPlayerListener = audioPlayerListener;
        this.am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Does nothing while already playing. A missing or undecodable file reports failure and leaves
     * isPlaying false.
     */
    public void start() {
        if (!isPlaying) {
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(audioPath)));
            // create returns null when the file is missing or cannot be decoded.
            if (mediaPlayer == null) {
                audioPlayerListener.failure("无法播放：" + audioPath);
                return;
            }
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(LOG_TAG, "错误：" + what);
                    audioPlayerListener.failure("错误：" + what);
                    stop();
                    return false;
                }
            });
            // create has already prepared the player, so a listener set now would never be called;
            // this one is called below, once playback has started.
            MediaPlayer.OnPreparedListener onPrepared = new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mIsLoopExit = false;
                    mCaptureThread = new Thread(new AudioCaptureRunnable());
                    mCaptureThread.start();

                    audioPlayerListener.onPlay();
                }
            };
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // stop reports onStop before onFinish runs, so at the natural end of playback
                    // a listener sees onStop and then onFinish.
                    stop();
                    am.abandonAudioFocus(focusListener);
                    audioPlayerListener.onFinish();
                }
            });

            // Set before the focus request so a focus callback arriving from then on already sees
            // playback as active and can pause or resume the player.
            isPlaying = true;
            am.requestAudioFocus(focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Log.i(LOG_TAG, "声音焦点：" + focusChange);
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:{// 永久获得焦点
                            break;
                        }
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:{//临时获得焦点
                            if (isPlaying) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.start();
                                }
                            }
                            break;
                        }
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:{

                            break;
                        }
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://短暂失去焦点
                        case AudioManager.AUDIOFOCUS_LOSS:{// 永久失去焦点
                            if (isPlaying) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.pause();
                                }
                            }
                            break;
                        }
                    }
                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

            // Playback starts whatever the focus request returned.
            mediaPlayer.start();
            onPrepared.onPrepared(mediaPlayer);
        }
    }

    /**
     * Valid only while playing: mediaPlayer is null before a successful start and after stop or
     * release.
     */
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * Same precondition as getDuration.
     */
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * SystemClock.sleep does not end on interrupt, so the ticker stops through mIsLoopExit within
     * about 50 ms. join waits at most one second for it before the player is released.
     */
    public void stop() {
        if (isPlaying) {
            mIsLoopExit = true;
            try {
                if (mCaptureThread != null) {
                    mCaptureThread.interrupt();
                    mCaptureThread.join(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            am.abandonAudioFocus(focusListener);
            isPlaying = false;
            audioPlayerListener.onStop();
        }
    }

    /**
     * Same teardown as stop, but the listener is not notified.
     */
    public void release() {
        if (isPlaying) {
            mIsLoopExit = true;
            try {
                if (mCaptureThread != null) {
                    mCaptureThread.interrupt();
                    mCaptureThread.join(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            am.abandonAudioFocus(focusListener);
            isPlaying = false;
        }
    }

    /**
     * onPlaying runs on this background thread, so a listener that touches views has to hand that
     * work to the main thread.
     */
    private class AudioCaptureRunnable implements Runnable {
        @Override
        public void run() {
            while (!mIsLoopExit) {
                audioPlayerListener.onPlaying();
                SystemClock.sleep(50);
            }
        }

    }

}
