/*
 * Feeds feeling items to a RecyclerView, sorting them by display text through LocalizeUtil.compare
 * and filtering them by name. Each FeelingListViewHolder shows an item's text and image and
 * forwards clicks on its whole row to an optional Delegate, passing its current model.
 */
package drataren.workmates.social.felling.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.Feeling;

public class FeelingListAdapter extends DetectChangesRecyclerAdapter<Feeling, FeelingListAdapter.FeelingListViewHolder> {

    @Override
    protected int onSort(Feeling item1, Feeling item2) {
        return LocalizeUtil.compare(item1.getText(), item2.getText());
    }

    @Override
    protected boolean isMatchedFilter(Feeling feeling, String filter) {
        // An empty filter keeps every item. Otherwise the lowercased name must contain the filter,
        // which must already be lowercase, so matching uses the name while the row shows the text.
        return StringHelper.isEmpty(filter) || feeling.getFeelingName().toLowerCase().contains(filter);
    }

    /**
     * <p>
     * Implements method in parent class.
     * </p>
     */
    @Override
    public FeelingListAdapter.FeelingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Holders made here get no click delegate; FeelingListActivity overrides this method to
        // attach one.
        FeelingListAdapter.FeelingListViewHolder holder = new FeelingListAdapter.FeelingListViewHolder(inflater.inflate(R.layout.feeling_list_item,  parent, false));
        return holder;
    }

    public static class FeelingListViewHolder extends RecyclerViewHolder<Feeling> {
        protected TextView txtMain;
        protected ImageView imgMain;
        private Delegate<Feeling> _onItemClickListener;

        public FeelingListViewHolder(View itemView) {
            super(itemView);
            // _onClickListener is already set at this point, because field initializers run before
            // the rest of the constructor body.
            itemView.setOnClickListener(_onClickListener);
        }

        @Override
        protected void onInitialize(){

            txtMain = (TextView) findViewById(R.id.txtMain);
            imgMain = (ImageView) findViewById(R.id.imgMain);
        }

        @Override
        public void onBindData(Feeling feeling){
           txtMain.setText(feeling.getText());
           imgMain.setImageDrawable(SocialItemUIHelper.getImageDrawable(itemView.getContext(),feeling.getImg()));
        }

        private View.OnClickListener _onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(_onItemClickListener != null) {
                    // With no delegate set, clicks do nothing; otherwise the delegate gets the row
                    // view as sender.
                    _onItemClickListener.execute(view, model);
                }
            }
        };

        /**
         * Replaces any earlier delegate; passing null turns clicks off.
         */
        public void setOnItemClickListener(Delegate<Feeling> onItemClickListener) {
            this._onItemClickListener = onItemClickListener;
        }
    }
}
