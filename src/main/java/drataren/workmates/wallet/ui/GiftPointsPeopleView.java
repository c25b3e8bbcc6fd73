/*
 * Wires the people picker's header to its UI model. The back button calls quit, typing sends the
 * lowercased query to search, and the clear button empties the field. The model's searching flag
 * lets one text change pass without a search: while it is set, afterTextChanged only clears it.
 * After that, the next edit searches as usual.
 */
package drataren.workmates.wallet.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.wallet.model.IGiftPointsPeopleUIModel;

public class GiftPointsPeopleView {
    protected ImageView btnReturn;
    protected EditText txtSearch;
    protected ImageView btnClear;

    protected final IGiftPointsPeopleUIModel giftPointsPeopleUIModel;

    public GiftPointsPeopleView(View rootView, IGiftPointsPeopleUIModel model) {
        this.giftPointsPeopleUIModel = model;

        btnReturn = (ImageView)rootView.findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(_onCancelListener);

        txtSearch = (EditText) rootView.findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(_onSearchListener);

        btnClear = (ImageView) rootView.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(_onClearListener);
    }

    /**
     * Field initialisers run before the constructor body, so this and the other listener fields
     * are already set when the constructor registers them.
     */
    private View.OnClickListener _onCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            giftPointsPeopleUIModel.quit();
        }
    };
    private TextWatcher _onSearchListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // When the model reports it is searching, or the editable is null, this change starts
            // no search and only resets the flag. The clear button's visibility is also left as it
            // was.
            if (!giftPointsPeopleUIModel.getSearching() && editable != null) {
                String text = editable.toString();
                boolean isEmpty = StringHelper.isEmpty(text);

                // The clear button appears only while there is text. For example, "Ann" shows it
                // and "" hides it.
                btnClear.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                // The query is lowercased before it reaches the model, so "ANN" and "ann" search
                // the same.
                giftPointsPeopleUIModel.search(text.toLowerCase());
            } else {
                giftPointsPeopleUIModel.setSearching(false);
            }
        }
    };
    private View.OnClickListener _onClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting empty text fires afterTextChanged, which then hides the clear button and
            // searches with "" unless the searching flag is set.
            txtSearch.setText("");
        }
    };
}
