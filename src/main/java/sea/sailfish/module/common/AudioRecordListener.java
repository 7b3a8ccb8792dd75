package sea.sailfish.module.common;

/**
 * Callbacks from AudioRecorder; onRecording delivers a decibel level every 50 ms from a background
 * thread.
 */
public interface AudioRecordListener {

    void onStart();

    void onStop();

    void onRecording(double amplitude);

}
