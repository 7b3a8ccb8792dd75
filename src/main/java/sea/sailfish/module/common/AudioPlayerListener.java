package sea.sailfish.module.common;

/**
 * Callbacks from AudioPlayer; onPlaying arrives every 50 ms on a background thread.
 */
public interface AudioPlayerListener {

    void onPlay();

    void onFinish();

    void onStop();

    void failure(String err);

    void onPlaying();

}
