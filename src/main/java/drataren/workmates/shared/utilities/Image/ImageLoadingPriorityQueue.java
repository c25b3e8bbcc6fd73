/*
 * A bounded BlockingQueue for image-loading tasks that serves them newest-first: offers never
 * block and push the oldest entries out once maxSize is reached, and takers wait on a lock
 * condition until an item arrives, so recently requested images load before older ones.
 */
package drataren.workmates.shared.utilities.Image;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ImageLoadingPriorityQueue extends AbstractQueue<Runnable>
		implements BlockingQueue<Runnable> {

	private List<Runnable> _items;
	private int _maxSize;

	private final ReentrantLock _takeLock = new ReentrantLock();

	private final Condition _takeCondition = _takeLock.newCondition();

	public ImageLoadingPriorityQueue(int maxSize) {
		_maxSize = maxSize;
		_items = new ArrayList<Runnable>(maxSize);
	}

	@Override
	public Iterator<Runnable> iterator() {
		return _items.iterator();
	}

	@Override
	public int size() {
		return _items.size();
	}

	@Override
	public void put(Runnable runnable) throws InterruptedException {
		offer(runnable);
	}

	@Override
	public boolean offer(Runnable runnable, long timeout, TimeUnit unit) {
		return offer(runnable);
	}

	// drops the oldest items when full, so the newest requests are kept
	@Override
	public boolean offer(Runnable runnable) {
		if (runnable == null) throw new NullPointerException();

		final ReentrantLock takeLock = _takeLock;
		takeLock.lock();
		try {
			// With maxSize 3 and [a, b, c], offering d drops a, leaving [b, c, d], and a later
			// take returns d.
			while (_items.size() >= _maxSize) {
				_items.remove(0);
			}
			_items.add(runnable);
			// Wakes one thread waiting in take.
			_takeCondition.signal();
		} finally {
			takeLock.unlock();
		}

		return true;
	}

	// takes the most recently added item first
	@Override
	public Runnable take() throws InterruptedException {
		final ReentrantLock takeLock = _takeLock;
		// lockInterruptibly lets an interrupted waiter leave with InterruptedException.
		takeLock.lockInterruptibly();

		try {
			while (_items.size() == 0)
				_takeCondition.await();
			return _items.remove(_items.size() - 1);
		} finally {
			takeLock.unlock();
		}
	}

	@Override
	public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
		// The timeout is not used: this waits like take until an item exists.
		return take();
	}

	@Override
	public Runnable poll() {
		try {
			// Blocks when empty; on interruption the trace is printed and null returned.
			return take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Runnable peek() {
		final ReentrantLock takeLock = _takeLock;
		takeLock.lock();
		try {
			// Returns the item take would remove next; on an empty queue get(-1) throws
			// IndexOutOfBoundsException.
			return _items.get(_items.size() - 1);
		} finally {
			takeLock.unlock();
		}
	}

	@Override
	public int remainingCapacity() {
		return _maxSize - _items.size();
	}

	@Override
	public int drainTo(Collection<? super Runnable> collection) {
		return 0;
	}

	@Override
	public int drainTo(Collection<? super Runnable> collection, int maxElements) {
		return 0;
	}

}
