/*
 * Records microphone audio to one fixed file as mono AMR narrowband at 8000 Hz and 12200 bit/s.
 * While recording, it reports a decibel level every 50 ms from a background thread. The
 * MediaRecorder is set up once in the constructor and released by stop or release, so each
 * instance supports a single start and stop.
 */
package sea.sailfish.module.common;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import sea.sailfish.utils.NumbericUtil;

public class AudioRecorder {

    private static final String LOG_TAG = "AudioRecorder";

    private final MediaRecorder myRecorder;

    private final String outputFile;

    private boolean isRecording;

    private final AudioRecordListener audioRecordListener;
    private Thread mCaptureThread;
    private volatile boolean mIsLoopExit = false;

    private String filePath = Environment.getExternalStorageDirectory().getPath() + "/AppName/Audio/temp.amr";


    /**
     * MediaRecorder needs the source set before the output format, and the format before the
     * encoder and output file; another order makes these setters throw.
     */
    public AudioRecorder(AudioRecordListener audioRecordListener) {
        this.audioRecordListener = audioRecordListener;
        this.outputFile = filePath;
        myRecorder = new MediaRecorder();
        myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        myRecorder.setAudioChannels(1);
        myRecorder.setAudioSamplingRate(8000);
        myRecorder.setAudioEncodingBitRate(12200);
        myRecorder.setOutputFile(outputFile);
    }

    /**
     * If prepare throws IOException, isRecording stays false and no ticker thread starts, so a
     * later stop or release does nothing.
     */
    public void start() {
        try {
            myRecorder.prepare();

            myRecorder.start();
            mIsLoopExit = false;
            mCaptureThread = new Thread(new AudioCaptureRunnable());
            mCaptureThread.start();
            isRecording = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioRecordListener.onStart();
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void stop() {
        if (isRecording) {
            mIsLoopExit = true;
            try {
                mCaptureThread.interrupt();
                mCaptureThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // MediaRecorder.stop throws when called before any audio was captured. The exception
            // is only logged, so release and the state reset still run.
            try {
                myRecorder.stop();
            } catch (final RuntimeException e) {
                Log.i(LOG_TAG, "录音错误，还没准备好就停止了");
            }
            myRecorder.release();
            isRecording = false;
            audioRecordListener.onStop();
        }
    }

    public void release() {
        if (isRecording) {
            mIsLoopExit = true;
            try {
                mCaptureThread.interrupt();
                mCaptureThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // As in stop, MediaRecorder.stop throws when no audio has been captured yet.
            try {
                myRecorder.stop();
            } catch (final RuntimeException e) {
                Log.i(LOG_TAG, "录音错误，还没准备好就停止了");
            }
            myRecorder.release();
            isRecording = false;
        }
    }

    /**
     * getMaxAmplitude returns the peak since its previous call, so each 50 ms tick sees a fresh
     * peak. A peak of 1000 gives 20 * log10(1000) = 60 dB, the maximum 32767 gives about 90.3 dB,
     * and peaks of 1 or less give 0.
     */
    public double getAmplitude() {
        double db = 0;
        if (myRecorder != null) {
            double ratio = (double) myRecorder.getMaxAmplitude() / 1;
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
                db = NumbericUtil.round2(db);
            }
        }
        return db;
    }

    private class AudioCaptureRunnable implements Runnable {
        @Override
        public void run() {
            while (!mIsLoopExit) {
                audioRecordListener.onRecording(getAmplitude());
                SystemClock.sleep(50);
            }
        }

    }


}
