/*
 * Wraps Android text-to-speech so that an audio cue frames each message. SpeakText plays the clip
 * and, when the clip ends, speaks the message. A once-a-second poll then plays the same clip again
 * after speech stops. The speech engine is created in the constructor, and its init status goes to
 * onInitNotificationHelper. That method and OnSpeakingSuccess are empty hooks for subclasses to
 * override.
 */
package com.portal.ability.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import java.util.Timer;
import java.util.TimerTask;

public abstract class TtsHelper {
    private TextToSpeech tts;
    private Context mContext;

    public TtsHelper(Context mContext) {
        this.mContext = mContext;

        tts = new TextToSpeech(this.mContext, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                onInitNotificationHelper(status);
            }
        });
    }

    // Polls once a second until speech has finished, then plays the audio clip again.
    void isTTSSpeaking(final int audio) {
        Timer timerObj;
        timerObj = new Timer();
        timerObj.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                if (!tts.isSpeaking()) {
                    MediaPlayer mp;
                    mp = MediaPlayer.create(mContext, audio);
                    mp.setVolume(100, 100);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer completedPlayer) {
                            completedPlayer.release();
                        }
                    });
                    mp.start();
                    // Cancelling after the single playback stops the timer; without it the clip
                    // would replay every second while the engine is silent.
                    timerObj.cancel();
                }
            }
        }, 1000, 1000);

    }

    public void SpeakText(final String msg, final int audio) {
        MediaPlayer mp;
        mp = MediaPlayer.create(mContext, audio);
        mp.setVolume(100, 100);
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer completedPlayer) {
                // QUEUE_FLUSH drops any utterance still queued, so only this message is spoken.
                tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
                isTTSSpeaking(audio);
                // This hook runs as soon as speech is queued, not when it finishes.
                OnSpeakingSuccess();
                completedPlayer.release();
            }
        });
    }

    public void OnSpeakingSuccess() {

    }

    public void onInitNotificationHelper(int status) {

    }
}
