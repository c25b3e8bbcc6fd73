/*
 * Binds one reward brand row and greys out brands the user cannot afford. A brand is available
 * when currentPoints is at least minPrice. Available rows are fully opaque and show the click
 * effect and right arrow. Other rows are half-transparent, show the not-enough-points label and
 * ignore taps. A tap on an available row passes the bound model to the listener set by the owner.
 */
package drataren.workmates.wallet.ui;

import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.wallet.model.RewardBrandUIModel;

import rx.functions.Action1;

public class RedeemBrandViewHolder extends RecyclerViewHolder<RewardBrandUIModel> {

    private RoundImageView _imgBrand;
    private TextView _txtBrandName;
    private TextView _txtNotEnoughtPoints;
    private View _rightImg;

    /**
     * Stays null until setOnItemClickListener is called; until then, taps do nothing.
     */
    private Action1<RewardBrandUIModel> _onItemViewClickListener;

    public RedeemBrandViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        _imgBrand = (RoundImageView) findViewById(R.id.imgBrand);
        _txtBrandName = (TextView) findViewById(R.id.textBrandName);
        _txtNotEnoughtPoints = (TextView) findViewById(R.id.textNotEnoughPoint);
        _rightImg = findViewById(R.id.rightImg);
    }

    @Override
    public void onBindData(RewardBrandUIModel model) {
        // A null model leaves the row showing whatever it was last bound to.
        if (model == null) {
            return;
        }
        this.model = model;

        // Equality counts as enough: 100 points against a minPrice of 100 is available, and 99 is
        // not.
        boolean isAvailable = model.currentPoints >= model.minPrice;

        ImageHelper.loadImage(_imgBrand, model.brand.imageUrl);
        _imgBrand.setAlpha(isAvailable ? 1f : 0.5f);
        _txtBrandName.setText(model.brand.name);
        _txtBrandName.setAlpha(isAvailable ? 1f : 0.5f);

        _txtNotEnoughtPoints.setVisibility(isAvailable ? View.GONE : View.VISIBLE);
        _rightImg.setVisibility(isAvailable ? View.VISIBLE : View.GONE);

        // Available rows get the click effect; unavailable rows get the sub background colour
        // instead.
        if (isAvailable){
            UIHelper.enableClickEffect(itemView);
        } else {
            itemView.setBackgroundResource(R.color.background_sub_color);
        }

        // A new listener is made on each bind and keeps that bind's isAvailable. The click
        // listener and model are read when the tap happens.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvailable && _onItemViewClickListener != null) {
                    _onItemViewClickListener.call(RedeemBrandViewHolder.this.model);
                }
            }
        });
    }

    public void setOnItemClickListener(Action1<RewardBrandUIModel> onItemClickListener) {
        this._onItemViewClickListener = onItemClickListener;
    }
}
