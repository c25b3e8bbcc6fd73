/*
 * Runs a chain of delayed actions in order. Each step sleeps for its delay on a new thread, then
 * runs its action either on that thread or on the Android main looper, and only after that
 * launches the next step. The two schedule overloads build the chain through a shared head and
 * tail, start launches the head, and stop sets a flag that pending steps check. The chain is
 * cleared after its last action, or when a stop is seen after an action, so it must be scheduled
 * again before another start does anything.
 */
package drataren.workmates.shared.utilities;

import android.os.Handler;
import android.os.Looper;

public class ScheduledTimer {
    private volatile boolean _isStopped;
    private volatile Executor _executor;
    private volatile Executor _lastExecutor;
    /**
     * Each start increments this. A step whose captured value no longer matches drops its action,
     * so restarting cancels steps still sleeping from the earlier run.
     */
    private volatile int _generation;

    public interface TimerExecution {
        void execute();
    }

    /**
     * Replaces the chain with a single main-thread step, which later steps are appended to.
     */
    public ScheduledTimer schedule(Integer delay, TimerExecution action) {
        _executor = _lastExecutor = new Executor(delay, action, false);
        return this;
    }

    public ScheduledTimer schedule(Integer delay, TimerExecution action, boolean runOnBackground) {
        if (_executor == null) {
            _executor = new Executor(delay, action, runOnBackground);
            _lastExecutor = _executor;
        } else {
            _lastExecutor.next = new Executor(delay, action, runOnBackground);
            _lastExecutor = _lastExecutor.next;
        }

        return this;
    }

    public void start() {
        _isStopped = false;
        _generation++;

        if (_executor != null)
            _executor.execute();
    }

    public void stop() {
        _isStopped = true;
    }

    private class Executor {
        private final int delay;

        private TimerExecution  action;
        private boolean         runOnBackground;
        private Executor        next;

        public Executor(int delay, TimerExecution action, boolean runOnBackground) {
            this.delay = delay;
            this.action = action;
            this.runOnBackground = runOnBackground;
        }

        public void execute() {
            final int generation = _generation;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt only shortens the wait; the step still runs if the check
                        // below passes.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (!_isStopped && generation == _generation) {
                        if (runOnBackground) {
                            _execute();
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    _execute();
                                }
                            });
                        }
                    }
                }
            }).start();
        }

        private void _execute() {
            action.execute();
            // Stop is checked after the action, so a running action finishes, but the chain then
            // ends and is cleared.
            if (next != null && !_isStopped) {
                next.execute();
            } else {
                _executor = null;
                _lastExecutor = null;
            }
        }
    }
}
