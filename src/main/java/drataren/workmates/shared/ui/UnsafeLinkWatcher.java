/*
 * Turns text edits into a stream that extracts links, asks UrlHelper to check them, and reports
 * each outcome through onCheckResult on the main thread. afterTextChanged pushes each edit into a
 * subject built in the constructor, and the owner must call release to stop the stream.
 */
package drataren.workmates.shared.ui;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.concurrent.TimeUnit;

import drataren.workmates.shared.utilities.UrlHelper;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public abstract class UnsafeLinkWatcher implements TextWatcher
{
	PublishSubject<String> obsTextChange;
	Subscription subscription;

	public UnsafeLinkWatcher()
	{
		obsTextChange = PublishSubject.create();
		// Only the last text in each 300 ms window passes on, so typing "a", "ab", "abc" within
		// one window checks "abc" once. switchMap drops a pending check when a newer link list
		// arrives.
		subscription = obsTextChange.throttleLast(300, TimeUnit.MILLISECONDS)
			.distinctUntilChanged()
			.map(url -> UrlHelper.extractLinks(url))
			.asObservable()
			.distinctUntilChanged((prevList, newList) ->
			{
				// Two lists match only with equal size and equal elements in order, so the same
				// links in a new order start a new check.
				if(prevList.size() != newList.size()) return false;

				for(int i = 0; i < prevList.size(); i++)
				{
					if(!prevList.get(i).equals(newList.get(i))) return false;
				}

				return true;
			})
			.switchMap(urls -> {
				return UrlHelper.isSafeUrls(urls);
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(result -> UnsafeLinkWatcher.this.onCheckResult(result), e -> e.printStackTrace());
	}

	public abstract void onCheckResult(Boolean hasUnsafeLink);

	/**
	 * Ends the checks and the throttle's timer; the owner calls it when its screen is destroyed.
	 */
	public void release()
	{
		subscription.unsubscribe();
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {}

	@Override
	public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {}

	@Override
	public void afterTextChanged(Editable editable)
	{
		obsTextChange.onNext(editable.toString());
	}
}
