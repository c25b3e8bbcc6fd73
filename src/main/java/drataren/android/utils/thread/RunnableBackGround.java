/*
 * Lowers the current thread to Android background priority, then runs the subclass's execute body.
 */
package drataren.android.utils.thread;

import android.os.Process;

public abstract class RunnableBackGround implements Runnable {
    public abstract void execute();
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        this.execute();
    }

}
