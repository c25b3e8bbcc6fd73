/*
 * Row holder for news items: it finds its three text views once, then on each bind shows the
 * title, a plain-text description and a formatted date. Tapping a row opens NewsInfoActivity for
 * that item's id.
 */
package drataren.workmates.introduction.ui;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.introduction.model.NewsModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class NewsViewHolder extends RecyclerViewHolder<NewsModel> {
    private TextView _txtTitle;
    private TextView _txtDate;
    private TextView _txtDescription;

    public NewsViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        _txtDate = (TextView) findViewById(R.id.txtDate);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtDescription = (TextView) findViewById(R.id.txtDescription);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no model is bound to the holder.
                if (v != null && model != null) {
                    NewsInfoActivity.startActivity(v.getContext(), model.id);
                }
            }
        });
    }

    @Override
    public void onBindData(NewsModel data) {
        _txtTitle.setText(data.title);
        // The description arrives as HTML; Html.fromHtml followed by toString drops the markup so
        // the row shows plain text only.
        _txtDescription.setText(Html.fromHtml(data.description).toString());
        _txtDate.setText(DateTimeHelper.format(data.date, "MMM dd, yyyy"));
    }
}
