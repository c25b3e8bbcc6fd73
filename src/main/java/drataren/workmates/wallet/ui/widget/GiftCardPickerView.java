/*
 * Builds a vertical grid of dollar-amount toggle buttons, three per row, from a points-redemption
 * model, and lets the user pick one of them. bindData rebuilds all rows and buttons, while
 * onMeasure fixes one shared button width the first time a width is known and applies it to
 * buttons already created. Each button is bound through Anvil so that clicking it unchecks every
 * other button and writes its reward id and value into the model. A button is enabled and fully
 * opaque only when the model's current points cover its value.
 */
package drataren.workmates.wallet.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.wallet.model.RedeemPointsUIModel;
import drataren.workmates.wallet.model.Reward;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class GiftCardPickerView extends LinearLayout {
    /**
     * Zero means no measure pass has run yet; generateButton then leaves sizing to onMeasure.
     */
    private int _buttonWidth = 0;
    private int[] _predefinedValues;
    /**
     * Holds every button across all rows, for single selection and for unmounting on rebind.
     */
    private List<ToggleButton> _btnLst = new ArrayList<>();

    public GiftCardPickerView(Context context) {
        super(context);

        _init(context);
    }

    public GiftCardPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        _init(context);
    }

    public GiftCardPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        _init(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        if (_buttonWidth == 0) {
            // Fits three buttons, each with an 8dp start margin, beside the 8dp right padding;
            // with dp2Px(8) giving 16 and width 300, this is 100 - 16 - 5 = 79. It is computed
            // only once, so later width changes do not resize buttons.
            _buttonWidth = width / 3 - (int) UIHelper.dp2Px(8) - (int) UIHelper.dp2Px(8) / 3;

            //adjust buttons width again
            for (ToggleButton tb : _btnLst) {
                LayoutParams llp = new LayoutParams(_buttonWidth, LayoutParams.WRAP_CONTENT);
                llp.setMarginStart((int) UIHelper.dp2Px(8));
                tb.setLayoutParams(llp);
            }
        }
    }

    private void _init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        _predefinedValues = getResources().getIntArray(R.array.predefined_values);

        setPadding(0, 0, (int) UIHelper.dp2Px(8), 0);
    }

    public void bindData(final RedeemPointsUIModel model) {
        if (model == null) {
            return;
        }

        // Old buttons are unmounted from Anvil before being dropped, so their bindings are
        // released along with the views.
        for (ToggleButton oldTb : _btnLst) {
            Anvil.unmount(oldTb);
        }
        _btnLst.clear();
        removeAllViews();


        LinearLayout row = null;
        // Candidates are the minimum, the cap (the smaller of points and maxPrice), and predefined
        // values strictly between min and maxPrice other than the cap; e.g. min 10, points 60,
        // maxPrice 100, predefined 25, 50, 60, 100 gives 10, 25, 50, 60.
        if (model.brandUIModel.isAllowCustomAmount) {
            int max = Math.min(model.brandUIModel.currentPoints, model.brandUIModel.maxPrice);
            Reward variableReward = model.brandUIModel.getVariableReward();

            int min = model.brandUIModel.minPrice;
            List<Integer> valueLst = new ArrayList<>();
            valueLst.add(min);
            if (max > model.brandUIModel.minPrice) {
                valueLst.add(max);
            }

            for (int b : _predefinedValues) {
                if (b > min && b != max && b < model.brandUIModel.maxPrice) {
                    valueLst.add(b);
                }
            }

            //create value buttons and add them into GiftCardPickerView
            //order these buttons
            valueLst.sort((Integer i1, Integer i2) -> i1 - i2);

            for (int i = 0; i < valueLst.size(); i++) {
                // Starts a new row before every third button.
                if (i % 3 == 0) {
                    row = generateLayout();
                }

                // Every custom amount shares the variable reward's id; only the value differs.
                generateButton(row, model, variableReward.getId(), valueLst.get(i));
            }
        } else {
            for (int i = 0; i < model.brandUIModel.getRewards().size(); i++) {
                if (i % 3 == 0) {
                    row = generateLayout();
                }

                generateButton(row, model, model.brandUIModel.getRewards().get(i).getId(), model.brandUIModel.getRewards().get(i).price);
            }
        }
    }


    private LinearLayout generateLayout() {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        addView(ll);
        // Layout params exist only after addView, so they are read after adding the row.
        LayoutParams lp = (LayoutParams) ll.getLayoutParams();
        lp.setMargins(0, 0, 0, (int) UIHelper.dp2Px(8));

        return ll;
    }

    private ToggleButton generateButton(LinearLayout ll, final RedeemPointsUIModel model, final String rewardId, final int value) {
        ToggleButton tb = new ToggleButton(getContext());
        tb.setBackgroundResource(R.drawable.toggle_state);
        tb.setTextColor(getResources().getColorStateList(R.color.toggle_state_text_color));
        tb.setTextSize(20);
        ll.addView(tb);
        _btnLst.add(tb);

        // Same label on, off and initially, so toggling never changes the text.
        tb.setText("$" + String.valueOf(value));
        tb.setTextOn("$" + String.valueOf(value));
        tb.setTextOff("$" + String.valueOf(value));

        Anvil.mount(tb, () -> {
            DSL.onClick(view -> {
                for (ToggleButton singleTb : _btnLst) {
                    singleTb.setChecked(false);
                }
                ToggleButton tb1 = (ToggleButton) view;
                tb1.setChecked(true);
                model.selectedRewardId = rewardId;
                model.redeemValue = value;
            });

            DSL.enabled(model.brandUIModel.currentPoints >= value);
            DSL.alpha(model.brandUIModel.currentPoints >= value ? 1f : 0.5f);
        });

        // When the width is already known, apply it now, because onMeasure resizes only once.
        if (_buttonWidth != 0) {
            LayoutParams llp = new LayoutParams(_buttonWidth, LayoutParams.WRAP_CONTENT);
            llp.setMarginStart((int) UIHelper.dp2Px(8));
            tb.setLayoutParams(llp);
        }

        return tb;
    }
}
