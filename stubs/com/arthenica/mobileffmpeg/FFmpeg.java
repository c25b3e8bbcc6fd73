/*
 * Stand-in for com.arthenica.mobileffmpeg.FFmpeg (mobile-ffmpeg is not served here). NOTHING IS CONVERTED: a command
 * "... -i INPUT ... OUTPUT" copies INPUT to OUTPUT (its last word) unchanged and returns RETURN_CODE_SUCCESS; a command
 * without an input file, or whose copy fails, returns 1. listExecutions gives the commands still running.
 */
package com.arthenica.mobileffmpeg;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class FFmpeg {
    private static final List<FFmpegExecution> executions = new ArrayList<>();

    public static int execute(String command) {
        FFmpegExecution execution = new FFmpegExecution(command);
        synchronized (executions) {
            executions.add(execution);
        }
        try {
            String[] words = command.trim().split("\\s+");
            int input = java.util.Arrays.asList(words).indexOf("-i") + 1;
            if (input == 0 || input >= words.length - 1) {
                Config.lastCommandOutput = "no input file";
                return 1;
            }
            Files.copy(new File(words[input]).toPath(), new File(words[words.length - 1]).toPath(), StandardCopyOption.REPLACE_EXISTING);
            Config.lastCommandOutput = "";
            return Config.RETURN_CODE_SUCCESS;
        } catch (Exception e) {
            Config.lastCommandOutput = e.toString();
            return 1;
        } finally {
            synchronized (executions) {
                executions.remove(execution);
            }
        }
    }

    public static void cancel() {
    }

    public static List<FFmpegExecution> listExecutions() {
        synchronized (executions) {
            return new ArrayList<>(executions);
        }
    }
}
