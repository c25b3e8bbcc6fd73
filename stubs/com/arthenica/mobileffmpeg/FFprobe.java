/*
 * Stand-in for com.arthenica.mobileffmpeg.FFprobe (mobile-ffmpeg is not served here). Nothing is probed: execute returns
 * RETURN_CODE_SUCCESS and leaves "0" (a duration of 0 seconds) as the last command output.
 */
package com.arthenica.mobileffmpeg;

public class FFprobe {
    public static int execute(String command) {
        Config.lastCommandOutput = "0";
        return Config.RETURN_CODE_SUCCESS;
    }
}
