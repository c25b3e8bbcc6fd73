/*
 * Stand-in for com.arthenica.mobileffmpeg.FFmpegExecution (mobile-ffmpeg is not served here): a running command.
 */
package com.arthenica.mobileffmpeg;

import java.util.Date;

public class FFmpegExecution {
    private final Date startTime = new Date();
    private final String command;

    FFmpegExecution(String command) {
        this.command = command;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getCommand() {
        return command;
    }
}
