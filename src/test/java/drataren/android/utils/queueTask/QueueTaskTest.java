/*
 * Adds four TaskItems to a QueueTask: a slow one that sleeps 200 ms, one that fails, a fast one,
 * and a last one that only counts down a latch. Each of the first three logs its start and, unless
 * it fails, its end. The expected log shows that slow ends before fails starts, that the failing
 * task has no end, and that fast still runs after it.
 */
package drataren.android.utils.queueTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * The queue runs its tasks one after another in the order they were added, also past a failing one.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueTaskTest {
    @Test
    public void tasksRunOneAtATimeInOrderAndAFailureDoesNotStopTheQueue() throws Exception {
        QueueTask<TaskItem> queue = new QueueTask<>();
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);

        queue.add(task(log, "slow", 200, false));
        queue.add(task(log, "fails", 0, true));
        queue.add(task(log, "fast", 0, false));
        // The count goes down inside execute, so the latch opens when the queue reaches this task;
        // Observable.empty then completes at once.
        queue.add(new TaskItem() {
            @Override
            public <T> Observable<T> execute() {
                done.countDown();
                return Observable.empty();
            }
        });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // "slow end" before "fails start" shows that the next task is not started while one is
        // running, even though slow takes longer.
        assertEquals(Arrays.asList("slow start", "slow end", "fails start", "fast start", "fast end"), log);
    }

    private static TaskItem task(List<String> log, String name, long millis, boolean fail) {
        return new TaskItem() {
            @Override
            public <T> Observable<T> execute() {
                // Observable.create defers the body to subscription, so "start" is logged when the
                // queue subscribes, not when execute is called.
                return Observable.create(subscriber -> {
                    log.add(name + " start");
                    try {
                        Thread.sleep(millis);
                    } catch (InterruptedException e) {
                        // Sets the interrupt flag again, since catching the exception clears it.
                        Thread.currentThread().interrupt();
                    }
                    if (fail) {
                        subscriber.onError(new IllegalStateException(name));
                        // Returning here means a failing task logs no end and never completes.
                        return;
                    }
                    log.add(name + " end");
                    subscriber.onCompleted();
                });
            }
        };
    }
}
