/*
 * Wires the header buttons and search field of the kudos people picker to an IKudosPeopleUIModel.
 * Return and cancel call quit, next calls giveKudos, and text typed into the search field is
 * lowercased and passed to search. The model's searching flag lets the owner change the text
 * without starting a search: while it is set, the next text change only clears it. The public
 * methods let the owner enable next, show return or cancel, and drop search focus.
 */
package drataren.workmates.kudos.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.kudos.models.IKudosPeopleUIModel;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class KudosPeopleView {
    protected final IKudosPeopleUIModel kudosPeopleUIModel;
    protected ImageView btnReturn;
    protected TextView btnCancel;
    protected TextView btnNext;
    protected EditText txtSearch;
    protected ImageView btnClear;

    /**
     * All five view ids must exist in rootView, since each listener is attached without a null
     * check. The placeholder becomes the search hint.
     */
    public KudosPeopleView(View rootView, IKudosPeopleUIModel model, String searchFieldPlaceholder) {
        kudosPeopleUIModel = model;

        btnReturn = rootView.findViewById(R.id.btnReturn);
        // Return and cancel share _onCancelListener, so both call quit.
        btnReturn.setOnClickListener(_onCancelListener);

        btnCancel = rootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(_onCancelListener);

        btnNext = rootView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(_onNextListener);

        txtSearch = rootView.findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(_onSearchListener);
        txtSearch.setHint(searchFieldPlaceholder);

        btnClear = rootView.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(_onClearListener);
    }

    public void enableNextButton(boolean isEnabled) {
        if (btnNext == null) return;
        btnNext.setEnabled(isEnabled);
        // A disabled next button is drawn at half opacity, an enabled one at full opacity.
        btnNext.setAlpha(isEnabled ? 1.0f : 0.5f);
    }

    public void clearSearchFocus() {
        if (txtSearch == null) return;
        // Focus is cleared and the keyboard hidden only when the field has focus, so calling this
        // while it is unfocused does nothing.
        if (txtSearch.hasFocus()) {
            txtSearch.clearFocus();
            UIHelper.hideKeyboard(txtSearch);
        }
    }

    private View.OnClickListener _onReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            kudosPeopleUIModel.quit();
        }
    };

    private View.OnClickListener _onCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            kudosPeopleUIModel.quit();
        }
    };

    private View.OnClickListener _onNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            kudosPeopleUIModel.giveKudos();
        }
    };

    private TextWatcher _onSearchListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // When the model reports searching, or s is null, the change is not taken as user
            // input: the flag is reset to false and no search runs. Otherwise the clear button
            // shows only for non-empty text, and typing "Ann" searches for "ann".
            if (kudosPeopleUIModel.getSearching() == false && s != null) {
                String text = s.toString();
                btnClear.setVisibility(StringHelper.isEmpty(text) ? View.GONE : View.VISIBLE);
                kudosPeopleUIModel.search(text.toLowerCase());
            } else
                kudosPeopleUIModel.setSearching(false);
        }
    };

    private View.OnClickListener _onClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Emptying the field triggers afterTextChanged, which hides the clear button and
            // searches with an empty string unless the searching flag is set.
            txtSearch.setText("");
        }
    };

    /**
     * Return and cancel are shown one at a time. Nothing changes if either button is missing.
     */
    public void enableReturnButton(boolean enable) {
        if (btnReturn == null || btnCancel == null) return;
        btnReturn.setVisibility(enable ? View.VISIBLE : View.GONE);
        btnCancel.setVisibility(enable? View.GONE: View.VISIBLE);
    }
}
