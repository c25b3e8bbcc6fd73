/*
 * Shows how many characters remain for the post text, computed as maxChar minus the text length,
 * with null counting as zero. The count turns red once the limit is passed.
 */
package drataren.workmates.social.socialPost.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import drataren.android.utils.helper.StringHelper;
import drataren.workmates.R;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.PostUIModel;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class CharCounterViewHolder
{
    public CharCounterViewHolder(final Context context, View txtCharCounter, final PostUIModel model, final int maxChar, final int normalTextColor)
    {
        AnvilHelper.mount(txtCharCounter, new Anvil.Renderable()
        {
            @Override
            public void view()
            {
                // Keyed on the post content string, so the count is recomputed only when the text
                // changes.
                DSL.attr(new Anvil.AttrFunc<String>()
                {
                    @Override
                    public void apply(View v, String data, String oldData)
                    {
                        TextView lblCharCounter = (TextView) v;
                        lblCharCounter.setText(String.valueOf(maxChar - StringHelper.getLengthNullSafe(data)));
                        // normalTextColor is a color resource id, resolved through the context
                        // like R.color.red. Zero remaining keeps the normal color. For example,
                        // maxChar 500 with 503 characters shows -3 in red.
                        lblCharCounter.setTextColor(maxChar - StringHelper.getLengthNullSafe(data) >= 0 ? ContextCompat.getColor(context, normalTextColor) : ContextCompat.getColor(context, R.color.red));
                    }
                }, model.entity.content);
            }
        });
    }
}
