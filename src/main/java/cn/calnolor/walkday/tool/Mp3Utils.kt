package cn.calnolor.walkday.tool

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator

object Mp3Utils {
    /** The short sound of a red packet or coin. */
    fun audioPlayer(context: Context) {
        // ToneGenerator volume runs from 0 to 100. Here it is 80, with a 200 ms beep.
        ToneGenerator(AudioManager.STREAM_MUSIC, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 200)
    }
}
