/*
 * Shows one person as an avatar and a name. The image comes from _loadPeopleImage, which picks a
 * bot placeholder, the person's remote image or a profile placeholder. The name falls back to a
 * caller-given label for deleted or missing people and is greyed for inactive users.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.UIHelper;

public class TaskPeopleView extends FrameLayout {
    private TextView _txtName;
    private ImageView _imgEmployee;

    public TaskPeopleView(Context context) {
        this(context, null);
    }

    public TaskPeopleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskPeopleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.task_people_view, this);
        _imgEmployee = findViewById(R.id.imgEmployee);
        _txtName = findViewById(R.id.txtName);
    }

    /**
     * The bot flag wins even when a person is given, and a null person gets the profile
     * placeholder; a null view is ignored.
     */
    private void _loadPeopleImage(final ImageView view, final People people, final boolean isBotPeople) {
        if (view == null) {
            return;
        }

        if (isBotPeople) {
            view.setImageResource(R.drawable.bot_place_holder);
        } else {
            if (people != null) {
                UIHelper.setPeopleImageView(view, PeopleHelper.getPeopleImageResourceUrl(people));
            } else {
                view.setImageResource(R.drawable.profile_place_holder);
            }
        }
    }

    /**
     * Treats the person as neither deleted nor a bot, so only a null person falls back to
     * deletedPeopleName.
     */
    public void bindData(People people, String deletedPeopleName) {
        bindData(people, deletedPeopleName, false, false);
    }

    public void bindData(People people, String deletedPeopleName, boolean isDeletedPeople, boolean isBotPeople) {
        _loadPeopleImage(_imgEmployee, people, isBotPeople);
        // The fallback label replaces the real name whenever the deleted flag is set, even if a
        // person object is present.
        _txtName.setText(isDeletedPeople || people == null ? deletedPeopleName : people.fullName);
        // The secondary colour applies only to an existing, non-deleted, inactive person; deleted
        // or missing people keep the primary colour.
        _txtName.setTextColor(getResources().getColor((!isDeletedPeople && people != null && !people.isActiveUser()) ? R.color.text_second_color : R.color.text_primary_color));
    }
}
