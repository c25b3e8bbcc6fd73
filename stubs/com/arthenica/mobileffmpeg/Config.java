/*
 * Stand-in for com.arthenica.mobileffmpeg.Config (mobile-ffmpeg is not served here). Nothing is converted: see FFmpeg.
 * Keeps the return codes and the output of the last command.
 */
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    static volatile String lastCommandOutput = "";

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    public static void printLastCommandOutput(int logPriority) {
        Log.println(logPriority, "mobile-ffmpeg", lastCommandOutput);
    }
}
