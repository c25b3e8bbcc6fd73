/*
 * Lowers the running thread to Android's background priority, then calls the subclass's execute.
 */
package drataren.workmates.shared.infrastructure.task;

import android.os.Process;

public abstract class RunnableBackGround implements Runnable {
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        execute();
    }

    public abstract void execute();
}
