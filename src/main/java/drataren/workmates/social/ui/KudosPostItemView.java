/*
 * Compound view for a kudos post, showing a badge with its name above up to three recipients, each
 * as an avatar and first name, plus a +N label when there are more. Recipients arrive either as
 * People through bindGivenPeople or as Employee through bindGivenEmployees. Each bind keeps its
 * list for the click handlers, which open a detail screen for the tapped avatar's position or an
 * employee list for the +N label. Both binds lay out the same way: the recipient count sets the
 * dot height, the overlap margin, the name padding and which slots show. changeStyle recolors the
 * shared views apart from any binding.
 */
package drataren.workmates.social.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;

public class KudosPostItemView extends LinearLayout
{
    /**
     * 12dp in pixels, used as horizontal padding on the name labels when two or more recipients
     * are shown.
     */
    private int padding;
    protected ViewGroup kudosView;
    protected TextView txtKudos;
    protected ImageView imgKudos;

    protected View dotView;
    protected View givenGroupView;
    protected ViewGroup firstGroupView;
    protected ViewGroup secondGroupView;
    protected ViewGroup thirdGroupView;
    protected RoundImageView imgFirstPerson;
    protected RoundImageView imgSecondPerson;
    protected RoundImageView imgThirdPerson;
    protected TextView txtOther;
    protected TextView txtFirstPerson;
    protected TextView txtSecondPerson;
    protected TextView txtThirdPerson;

    protected ImageView imgReceive;
    protected ImageView imgGive;

    /**
     * _dotSize and _twoDotSize are dot heights of 60dp and 82dp; the 82dp height is used only for
     * exactly two recipients.
     */
    private int _dotSize;
    private int _twoDotSize;
    private int _textMargin;
    /**
     * _margin and _twoMargin are negative, -10dp and -32dp, so when used as top margins they pull
     * the recipient group up over the dot.
     */
    private int _margin;
    private int _twoMargin;
    /**
     * These hold the last lists bound. Neither bind clears the other list, so the click handlers
     * prefer _employees whenever it is non-null.
     */
    private List<People> _list;
    private List<Employee> _employees;

    public KudosPostItemView(Context context)
    {
        this(context, null);
    }

    public KudosPostItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public KudosPostItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // inflate with a parent attaches the layout to this view and returns this view, so layout
        // and this are the same ViewGroup for the lookups below.
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.kudos_post_item_view, this);
        padding = UIHelper.convertDpToPx(layout, 12);

        txtKudos = (TextView) layout.findViewById(R.id.txtKudos);
        imgKudos = (ImageView) layout.findViewById(R.id.imgKudos);
        givenGroupView = layout.findViewById(R.id.givenGroupView);
        firstGroupView = (ViewGroup) layout.findViewById(R.id.firstGroupView);
        secondGroupView = (ViewGroup) layout.findViewById(R.id.secondGroupView);
        thirdGroupView = (ViewGroup) layout.findViewById(R.id.thirdGroupView);
        imgFirstPerson = (RoundImageView) layout.findViewById(R.id.imgFirstPerson);
        imgSecondPerson = (RoundImageView) layout.findViewById(R.id.imgSecondPerson);
        imgThirdPerson = (RoundImageView) layout.findViewById(R.id.imgThirdPerson);
        txtOther = (TextView) layout.findViewById(R.id.txtOther);
        txtFirstPerson = (TextView) layout.findViewById(R.id.txtFirstPerson);
        txtSecondPerson = (TextView) layout.findViewById(R.id.txtSecondPerson);
        txtThirdPerson = (TextView) layout.findViewById(R.id.txtThirdPerson);
        dotView = findViewById(R.id.dotView);
        imgGive = (ImageView) layout.findViewById(R.id.imgGive);
        kudosView = (ViewGroup) layout.findViewById(R.id.kudosView);
        imgReceive = (ImageView) layout.findViewById(R.id.imgReceive);
        _dotSize = UIHelper.convertDpToPx(this, 60);
        _twoDotSize = UIHelper.convertDpToPx(this, 82);
        _textMargin = UIHelper.convertDpToPx(this, 12);
        _margin = UIHelper.convertDpToPx(this, 10) * -1;
        _twoMargin = UIHelper.convertDpToPx(this, 32) * -1;

        txtOther.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Context context = getContext();

                if (context == null)
                {
                    return;
                }
                // Acts only when there are more than three recipients, which is also the only case
                // where the +N label is visible. Inactive recipients are left out of the ids
                // passed on, so the opened list can be shorter than the count.
                if(_employees != null && _employees.size() > 3) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (Employee employee : _employees) {
                        if (employee.isActive()) {
                            arrayList.add(employee.getId());
                        }
                    }
                    EmployeeHelper.INSTANCE.openEmployeeByIds(context, arrayList, context.getString(R.string.Kudos_Received));
                } else if(_list != null && _list.size() > 3)
                {
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (People people : _list)
                    {
                        if (people.isActive)
                        {
                            arrayList.add(people.employeeId);
                        }
                    }
                    EmployeeHelper.INSTANCE.openEmployeeByIds(context, arrayList, context.getString(R.string.Kudos_Received));
                }

            }
        });

        imgFirstPerson.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Positions 0 to 2 match the order in which the bind methods fill the three slots.
                _openPeopleDetailActivity(0, imgFirstPerson);

            }
        });
        imgSecondPerson.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _openPeopleDetailActivity(1, imgSecondPerson);

            }
        });
        imgThirdPerson.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _openPeopleDetailActivity(2, imgThirdPerson);

            }
        });
    }

    private void _setPeopleInfo(ImageView image, TextView txtTitle, Employee employee)
    {
        // A null entry returns early and leaves that slot's previous name and picture in place.
        if(employee == null) return;
        txtTitle.setText(EmployeeHelper.INSTANCE.getFirstName(getContext(), employee));
        UIHelper.setPeopleImageView(image, EmployeeHelper.INSTANCE.getEmployeeImageUrl(employee));
    }

    private void _setPeopleInfo(ImageView image, TextView txtTitle, People people)
    {
        if(people == null) return;
        txtTitle.setText(PeopleHelper.getFirstName(getContext(), people));
        UIHelper.setPeopleImageView(image, PeopleHelper.getPeopleImageResourceUrl(people));
    }

    private void _openPeopleDetailActivity(int position, ImageView imageView)
    {
        // A position past the end of the list, or an inactive recipient, opens nothing.
        if(_employees != null) {
            Employee employee = _employees.size() > position ? _employees.get(position) : null;
            if (employee != null && employee.isActive()) {
                PeopleDetailActivity.startActivity(getContext(), employee.getId(), imageView);
            }
        } else if(_list != null)
        {
            People people = _list.size() > position ? _list.get(position) : null;
            if (people != null && people.isActive)
            {
                PeopleDetailActivity.startActivity(getContext(), people.employeeId, imageView);
            }
        }
    }

    private void _setKudosSize(int dotSize, int margin)
    {
        ViewGroup.LayoutParams lp = dotView.getLayoutParams();
        // Without layout params the dot height is left as it is; the margin is applied only if the
        // group uses margin layout params.
        if (lp != null)
        {
            lp.height = dotSize;
        }

        lp = givenGroupView.getLayoutParams();
        if(lp instanceof MarginLayoutParams)
        {
            ((MarginLayoutParams) lp).topMargin = margin;
        }
    }

    /**
     * Applies the same left and right margin to all three name labels; the binds pass 0 when there
     * is one recipient or none.
     */
    private void _setTextMargin(int margin)
    {
        ViewGroup.LayoutParams lp = txtFirstPerson.getLayoutParams();
        if(lp instanceof MarginLayoutParams) ((MarginLayoutParams)lp).setMargins(margin, 0, margin, 0);
        lp = txtSecondPerson.getLayoutParams();
        if(lp instanceof MarginLayoutParams) ((MarginLayoutParams)lp).setMargins(margin, 0, margin, 0);
        lp = txtThirdPerson.getLayoutParams();
        if(lp instanceof MarginLayoutParams) ((MarginLayoutParams)lp).setMargins(margin, 0, margin, 0);
    }

    public void bindBadge(KudosBadge kudosBadge)
    {
        // The old bitmap is cleared first, so a reused view never shows the previous badge while
        // the new one loads or when the badge is null.
        imgKudos.setImageBitmap(null);
        if (kudosBadge != null)
        {
            txtKudos.setText(kudosBadge.name);
            SocialItemHelper.loadKudosBadgeImage(imgKudos, kudosBadge, null);
        } else txtKudos.setText(null);
    }

    public void bindGivenPeople(List<People> givenPeople, List<String> receiveGroup)
    {
        // Stored even when null, so the click handlers see the current recipients.
        _list = givenPeople;
        int count = givenPeople != null ? givenPeople.size() : 0;
        _setTextMargin(count > 1 ? _textMargin : 0);
        // Exactly two recipients get the taller dot and the larger overlap; zero, one, three or
        // more use the standard sizes.
        if (count == 2)
        {
            _setKudosSize(_twoDotSize, _twoMargin);
        } else
        {
            _setKudosSize(_dotSize, _margin);
        }
        firstGroupView.setVisibility(count > 0 ? VISIBLE : GONE);
        secondGroupView.setVisibility(count > 1 ? VISIBLE : GONE);
        thirdGroupView.setVisibility(count > 2 ? VISIBLE : GONE);
        // The +N label shows only beyond three recipients.
        txtOther.setVisibility(count > 3 ? VISIBLE : GONE);

        People first = count > 0 ? givenPeople.get(0) : null;
        People second = count > 1 ? givenPeople.get(1) : null;
        People third = count > 2 ? givenPeople.get(2) : null;

        // Padding is zeroed here and set again only for two or more recipients, so rebinding from
        // many recipients down to one leaves no stale padding.
        txtFirstPerson.setPadding(0, 0, 0, 0);
        txtSecondPerson.setPadding(0, 0, 0, 0);
        txtThirdPerson.setPadding(0, 0, 0, 0);
        if (count == 1)
        {
            _setPeopleInfo(imgFirstPerson, txtFirstPerson, first);
        } else if (count == 2)
        {
            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);
            _setPeopleInfo(imgFirstPerson, txtFirstPerson, first);
            _setPeopleInfo(imgSecondPerson, txtSecondPerson, second);


        } else if (count > 2)
        {
            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);
            txtThirdPerson.setPadding(padding, 0, padding, 0);

            _setPeopleInfo(imgFirstPerson, txtFirstPerson, first);
            _setPeopleInfo(imgSecondPerson, txtSecondPerson, second);
            _setPeopleInfo(imgThirdPerson, txtThirdPerson, third);
            // Counts everyone from the second on. With five recipients other is 3, the label reads
            // +3 and the third slot's name is replaced by the text for 3 others. With exactly
            // three, other is 1 and the third name stays.
            int other = count - 2;
            if (other > 1)
            {
                txtOther.setText(String.format("+%s", String.valueOf(other)));
                txtThirdPerson.setText(ShareHelper.INSTANCE.getOtherText(getContext(), other));
            }
        }
    }

    /**
     * The give and receive icons share one resource, and the colors go to all three slots whether
     * or not they are visible.
     */
    public void changeStyle(int kudosBackgroundResourceId, int dotBackgroundResourceId, int kidosIconResourceId, int borderColor, int textColor, int textBackgroundColor)
    {
        dotView.setBackgroundResource(dotBackgroundResourceId);
        kudosView.setBackgroundResource(kudosBackgroundResourceId);
        imgGive.setImageResource(kidosIconResourceId);
        imgReceive.setImageResource(kidosIconResourceId);

        imgFirstPerson.setBorderColor(borderColor);
        imgSecondPerson.setBorderColor(borderColor);
        imgThirdPerson.setBorderColor(borderColor);

        txtKudos.setTextColor(textColor);
        txtFirstPerson.setTextColor(textColor);
        txtSecondPerson.setTextColor(textColor);
        txtThirdPerson.setTextColor(textColor);

        txtKudos.setBackgroundColor(textBackgroundColor);
        txtFirstPerson.setBackgroundColor(textBackgroundColor);
        txtSecondPerson.setBackgroundColor(textBackgroundColor);
        txtThirdPerson.setBackgroundColor(textBackgroundColor);
    }

    /**
     * Works like the other bindBadge, but loads the image from the API URL built from the badge
     * id.
     */
    public void bindBadge(drataren.workmates.kotlin.kudos.model.KudosBadgeItem kudosBadge)
    {
        imgKudos.setImageBitmap(null);
        if (kudosBadge != null)
        {
            txtKudos.setText(kudosBadge.getName());
            ImageHelper.loadImageFromApi(imgKudos, WebApiUrl.getKudosBadgeImageUrl(kudosBadge.getId()), null);
        } else txtKudos.setText(null);
    }

    /**
     * Mirrors bindGivenPeople for Employee items. Any People list stored earlier is not cleared,
     * and clicks use this list while it is non-null.
     */
    public void bindGivenEmployees(List<Employee> givenEmployees)
    {
        _employees = givenEmployees;
        int count = givenEmployees != null ? givenEmployees.size() : 0;
        _setTextMargin(count > 1 ? _textMargin : 0);
        if (count == 2)
        {
            _setKudosSize(_twoDotSize, _twoMargin);
        } else
        {
            _setKudosSize(_dotSize, _margin);
        }
        firstGroupView.setVisibility(count > 0 ? VISIBLE : GONE);
        secondGroupView.setVisibility(count > 1 ? VISIBLE : GONE);
        thirdGroupView.setVisibility(count > 2 ? VISIBLE : GONE);
        txtOther.setVisibility(count > 3 ? VISIBLE : GONE);

        Employee first = count > 0 ? givenEmployees.get(0) : null;
        Employee second = count > 1 ? givenEmployees.get(1) : null;
        Employee third = count > 2 ? givenEmployees.get(2) : null;

        txtFirstPerson.setPadding(0, 0, 0, 0);
        txtSecondPerson.setPadding(0, 0, 0, 0);
        txtThirdPerson.setPadding(0, 0, 0, 0);
        if (count == 1)
        {
            _setPeopleInfo(imgFirstPerson, txtFirstPerson, first);
        } else if (count == 2)
        {
            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);
            _setPeopleInfo(imgFirstPerson, txtFirstPerson, first);
            _setPeopleInfo(imgSecondPerson, txtSecondPerson, second);


        } else if (count > 2)
        {
            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);
            txtThirdPerson.setPadding(padding, 0, padding, 0);

            _setPeopleInfo(imgFirstPerson, txtFirstPerson, first);
            _setPeopleInfo(imgSecondPerson, txtSecondPerson, second);
            _setPeopleInfo(imgThirdPerson, txtThirdPerson, third);
            // Same arithmetic as the People bind: six employees give other 4 and a +4 label.
            int other = count - 2;
            if (other > 1)
            {
                txtOther.setText(String.format("+%s", String.valueOf(other)));
                txtThirdPerson.setText(ShareHelper.INSTANCE.getOtherText(getContext(), other));
            }
        }
    }

}
