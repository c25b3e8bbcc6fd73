/*
 * Shows a horizontal strip of GIFs driven by a search box. Results arrive through a GiphyStore
 * stream rather than from the search call itself. Typing sets searchKey, and after a 300 ms pause
 * _bindData starts a SyncGiphyDataAction unless that key was the last one sent. The subscription
 * made on attach shows only results whose searchKey matches the current one, and it switches
 * between the list and the empty view. bindView(true) resets to the trending key and shows a hint
 * label for three seconds, while detaching cancels the subscription and both timers.
 */
package drataren.workmates.shared.ui.giphy;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Timer;
import java.util.TimerTask;

import drataren.android.framework.helper.CollectionHelper;
import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.chat.chatDetail.models.GifData;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.model.GiphyResult;
import drataren.workmates.shared.store.GiphyStore;
import drataren.workmates.shared.store.SyncGiphyDataAction;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class GiphySearchView extends LinearLayout {
    protected RecyclerView  recyclerView;
    protected EditText      txtSearch;
    protected TextView      txtTextSearch;
    protected TextView      txtNoGifsFound;
    protected LinearLayout  emptyView;
    protected ImageView     imgSearch;
    protected ViewGroup     searchViewContainer;

    protected GiphyAdapter  adapter;
    protected String        searchKey;
    /**
     * Holds the last key actually sent to the store. _bindData compares against it to skip
     * repeats, and bindView clears it before requesting trending results.
     */
    protected String        preSearchKey;
    protected Delegate<GifData.GifImageData> onItemClick;

    protected Timer timer;
    protected Timer timerTrending;
    protected Subscription subscription;
    /**
     * Set by bindView so that the text change fired by its own setText("") is ignored instead of
     * starting a search for empty text.
     */
    protected boolean isFirstBinding;

    public GiphySearchView(Context context) {
        super(context);
        initialize();
    }

    public GiphySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public GiphySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An attach while still subscribed returns here, so no second subscriber is added.
        if (subscription != null && !subscription.isUnsubscribed()) return;

        GiphyStore giphyStore = StoreFactory.get(GiphyStore.class);
        if(giphyStore == null)
            return;

        Observable<GiphyResult> observable = giphyStore.giphyDataChanged.observeOn(AndroidSchedulers.mainThread());
        subscription = observable.subscribe(
                data->{
                    // Drops results for any key other than the current one, so a late reply to an
                    // older query cannot replace newer results.
                    if(StringHelper.equals(searchKey, data.searchKey)) {
                        boolean hasData = !CollectionHelper.INSTANCE.isEmpty(data.data);

                        recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
                        emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);

                        adapter.dataSource(data.data);
                        // The message is chosen from connectivity at the moment the results
                        // arrive: the no-connection text when offline, otherwise the no-GIFs text.
                        txtNoGifsFound.setText(txtNoGifsFound.getContext().getString(NetworkMessageHelper.isOffline() ? R.string.no_internet_connection : R.string.No_GIFs_found));
                    }
                },
                e-> LogHelper.INSTANCE.error(e));
        // Sends a debounced search that was cancelled while detached.
        if(timer!=null) _bindData();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling discards timer tasks that have not run yet, so no search or label change is
        // posted after detach.
        if(subscription!=null) subscription.unsubscribe();
        if(timer!=null) timer.cancel();
        if(timerTrending!=null) timerTrending.cancel();
        // The trending hint is hidden here directly because its timer, which would have hidden it,
        // was just cancelled.
        txtTextSearch.setVisibility(View.GONE);

        super.onDetachedFromWindow();
    }

    public void bindView(boolean show) {
        setVisibility(show ? VISIBLE : GONE);

        if(show) {
            preSearchKey = null;
            isFirstBinding = true;
            // The first request after showing the view uses the key "trending".
            searchKey = "trending";

            txtSearch.setText("");
            // The box is empty again, so the clear icon that the touch listener looks for is
            // removed.
            txtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            txtTextSearch.setVisibility(View.VISIBLE);

            // A cancelled Timer cannot be reused, so a fresh one replaces it and repeated bindView
            // calls leave only one three-second countdown.
            if(timerTrending != null) timerTrending.cancel();
            timerTrending = new Timer();
            timerTrending.schedule(new TimerTask() {
                @Override
                public void run() {
                    post(() -> txtTextSearch.setVisibility(View.GONE));
                }
            }, 3000);

            _bindData();
        }
    }

    public EditText getTextSearch() {
        return txtSearch;
    }

    public void setOnItemClickListener(Delegate<GifData.GifImageData> onItemClick) {
        this.onItemClick = onItemClick;
    }

    protected void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.giphy_search_view, this);

        txtTextSearch =         (TextView) findViewById(R.id.txtTextSearch);
        recyclerView =     (RecyclerView) findViewById(R.id.recyclerGiphyView);
        recyclerView.addItemDecoration(_rightDecoration);

        emptyView =         (LinearLayout) findViewById(R.id.emptyView);
        txtSearch =             (EditText) findViewById(R.id.txtSearch);
        txtNoGifsFound =        (TextView) findViewById(R.id.txtNoGifsFound);

        txtSearch.addTextChangedListener(_onTextChanged);
        txtSearch.setOnTouchListener(_onTextTouchListener);

        imgSearch =             (ImageView) findViewById(R.id.imgSearch);
        searchViewContainer =   (ViewGroup) findViewById(R.id.searchViewContainer);

        // Converts 70 dp to pixels once, and this height is applied to every item view the adapter
        // creates.
        final int giphyHeight =  UIHelper.convertDpToPx(txtTextSearch, 70);

        adapter = new GiphyAdapter() {
            @Override
            protected GiphyItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_item_view, parent, false);
                GiphyItemViewHolder giphyItemViewHolder = new GiphyItemViewHolder(view);
                GiphyItemView giphyItemView = giphyItemViewHolder.getGiphyItemView();
                // Reads onItemClick when the holder is created, so holders made before
                // setOnItemClickListener keep the earlier value.
                giphyItemView.setItemClickListener(onItemClick);
                giphyItemView.setFixedHeight(giphyHeight);

                return giphyItemViewHolder;
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setAdapter(adapter);
    }

    private void _bindData() {
        // Records the key before starting the action, so further calls with the same key send
        // nothing.
        if(!StringHelper.equals(preSearchKey, searchKey)) {
            preSearchKey = searchKey;

            SyncGiphyDataAction action = new SyncGiphyDataAction(preSearchKey, 0);
            action.start();
        }
    }

    private RecyclerView.ItemDecoration _rightDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds 5 dp after each item, converted to pixels on every call.
            int right = UIHelper.convertDpToPx(recyclerView, 5);

            outRect.right = right;
        }
    };

    private TextWatcher _onTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips the single change caused by bindView's setText("") and clears the flag. A null
            // Editable is also ignored.
            if(isFirstBinding || s == null) {
                isFirstBinding = false;
                return;
            }

            searchKey = s.toString();
            // The clear icon is shown only while there is text, and its presence is what enables
            // the clear tap in the touch listener.
            txtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, StringHelper.isEmpty(searchKey) ? 0 : R.drawable.gray_text_clear, 0);

            // Debounce: only search once typing pauses for 300 ms
            if(timer!=null) timer.cancel();

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the timer's background thread; post moves the search to the UI
                    // thread.
                    post(() -> _bindData());
                }
            }, 300);
        }
    };

    // Clears the search text when the clear icon at the right end is tapped
    private OnTouchListener _onTextTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Index 2 is the right-hand compound drawable, the one set in afterTextChanged.
            final Drawable textClear = txtSearch.getCompoundDrawables()[2];

            if (textClear != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && event.getX() >= (txtSearch.getWidth() - textClear.getBounds().width())) {

                    txtSearch.setText("");
                    return true;
                }
            }

            return false;
        }
    };
}
