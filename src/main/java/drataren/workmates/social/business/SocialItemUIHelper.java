/*
 * Builds the styled, clickable feed text for social posts as Android spannables. Each build method
 * starts an empty SpannableStringBuilder, adds a person's name through appendEmployeeDisplayName,
 * then adds fixed phrases and bold parts through appendStyleSpan, and returns the result for a
 * TextView. A static map, filled once in the static block, holds the display config for each leave
 * status; it is shared, and updateAvailableColor changes it in place. Other methods rewrite a
 * TextView's existing text, swapping mentions and hashtags for clickable spans, and then install
 * the shared touch listener that makes those spans respond to taps.
 */
package drataren.workmates.social.business;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.ui.activity.FilterFeedActivity;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.CustomClickableSpan;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.SocialLocation;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.models.item.AnniversarySocialItem;
import drataren.workmates.social.models.item.BirthdaySocialItem;
import drataren.workmates.social.models.item.HireSocialItem;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.LeaveSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.models.item.TimeOffLeaveSocialItem;

import rx.functions.Action1;

/**
 * Helper class for UI formatting of {@link SocialItem}s
 */
public class SocialItemUIHelper {
    /**
     * Used as both icon resource ids of the Available config; it refers to a color resource, not a
     * drawable.
     */
    public static final int AVAILABLE_ICON_ID = R.color.transparent;
    /**
     * Shared, mutable map from leave status to its display config, filled in the static block;
     * lookups for any status without an entry return null.
     */
    public static Map<LeaveStatusType, LeaveTypeDisplayConfig> statusMapper = new HashMap<>();
    /**
     * Touch listener that the span-building methods set on text views so ClickableSpans in their
     * text respond to taps; it is built in the static block.
     */
    public static View.OnTouchListener customTouchForMentionSpan;

    /**
     * Null, Available and NoStatus all resolve to the Available config, so callers with no real
     * leave get the default look; any other status returns its own entry, or null if the map lacks
     * one.
     */
    public static LeaveTypeDisplayConfig getLeaveDisplayConfig(LeaveStatusType type) {
        return isLeaveStatus(type) ? statusMapper.get(type) : statusMapper.get(LeaveStatusType.Available);
    }

    /**
     * Recolors the shared Available config in place, so every later caller of
     * getLeaveDisplayConfig sees both icon colors set to the app's colorPrimary.
     */
    public static void updateAvailableColor(Context context) {
        // The map field is public and not final, so it is checked before use.
        if (statusMapper == null)
            return;

        int defaultColor = context.getResources().getColor(R.color.colorPrimary);

        LeaveTypeDisplayConfig availableConfig = statusMapper.get(LeaveStatusType.Available);

        // Skipped when the map holds no Available entry.
        if (availableConfig != null) {
            availableConfig.iconPrimaryColor = defaultColor;
            availableConfig.iconSecondaryColor = defaultColor;
        }
    }

    /**
     * Returns true for every non-null status except Available and NoStatus.
     */
    public static boolean isLeaveStatus(LeaveStatusType type) {
        if (type != null) {
            if (type == LeaveStatusType.Available || type == LeaveStatusType.NoStatus)
                return false;
            return true;
        }
        return false;
    }

    static {
        // Available has an empty prompt and label, and the transparent color as both icons;
        // buildLeaveText never uses this entry because it only handles real leave statuses.
        statusMapper.put(LeaveStatusType.Available, new LeaveTypeDisplayConfig(LeaveStatusType.Available, "", "says...", "says...","", AVAILABLE_ICON_ID, AVAILABLE_ICON_ID, Color.rgb(53, 171, 195),Color.rgb(53, 171, 195)));
        // Each leave status pairs a prompt, the phrases placed before the status, its bold label,
        // two drawables and a color; a status with no entry here gets null from
        // getLeaveDisplayConfig.
        statusMapper.put(LeaveStatusType.OutOfOffice, new LeaveTypeDisplayConfig(LeaveStatusType.OutOfOffice, "What's up?", "is", "was", "Out of Office", R.drawable.status_ooo_bordered_small, R.drawable.status_ooo, Color.rgb(97, 199, 212),Color.rgb(97, 199, 212)));
        statusMapper.put(LeaveStatusType.Sick, new LeaveTypeDisplayConfig(LeaveStatusType.Sick, "Aww... How are you feeling?", "is", "was", "Sick", R.drawable.status_sick_bordered_small, R.drawable.status_sick, Color.rgb(242, 116, 89), Color.rgb(242, 116, 89)));
        statusMapper.put(LeaveStatusType.BusinessTrip, new LeaveTypeDisplayConfig(LeaveStatusType.BusinessTrip, "What is it about?", "is on a", "was on a", "Business Trip", R.drawable.status_business_bordered_small, R.drawable.status_business, Color.rgb(233, 136, 37), Color.rgb(233, 136, 37)));
        statusMapper.put(LeaveStatusType.Remote, new LeaveTypeDisplayConfig(LeaveStatusType.Remote, "What are you working on?", "is working", "was working", "Remote", R.drawable.status_remote_bordered_small, R.drawable.status_remote, Color.rgb(225, 90, 100), Color.rgb(225, 90, 100)));
        statusMapper.put(LeaveStatusType.Vacation, new LeaveTypeDisplayConfig(LeaveStatusType.Vacation, "Share the excitement!", "is on", "was on", "Vacation", R.drawable.status_vacation_bordered_small, R.drawable.status_vacation, Color.rgb(71, 181, 73), Color.rgb(71, 181, 73)));
        statusMapper.put(LeaveStatusType.Parental, new LeaveTypeDisplayConfig(LeaveStatusType.Parental, "Congrats! Tell us a bit more!", "is on", "was on", "Parental Leave", R.drawable.status_maternity_bordered_small, R.drawable.status_maternity, Color.rgb(141, 95, 159), Color.rgb(141, 95, 159)));

        // Handles only press and release. Both return true over a ClickableSpan, but the span's
        // onClick fires only on ACTION_UP, so one tap triggers one click; touches elsewhere return
        // false and fall through to the view's normal handling.
        customTouchForMentionSpan = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView widget = (TextView) v;
                CharSequence text = ((TextView) v).getText();
                // Wraps the current text as a Spannable so its spans can be queried by character
                // offset.
                Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                boolean result = false;
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts the touch point into layout coordinates by removing padding and
                    // adding scroll; for example, a touch at x=120 with 20px of left padding and
                    // no scroll becomes x=100.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    // Finds the line under the touch, then the character offset nearest the
                    // horizontal position on that line.
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // A zero-width range finds any ClickableSpan covering that offset; when
                    // several overlap, only the first one returned is clicked.
                    ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        // Returning true on the press claims the gesture, so the release is
                        // delivered here too.
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                        result = true;
                    }
                }
                return result;
            }
        };
    }

    /**
     * builds the status text for single people.
     */
    public static SpannableStringBuilder buildSingPeopleText(SocialItem item, Action1<People> selectPeopleAction, Context context) {
        // Produces only the author's name span, clickable when the author is active; a null author
        // gives empty text.
        SpannableStringBuilder sb = new SpannableStringBuilder();

        // employee info
        appendEmployeeDisplayName(sb, selectPeopleAction, item.author, context, null);

        return sb;
    }

    /**
     * builds the status text for Kudos people.
     */
    public static CharSequence buildKudosText(Context context, KudosSocialItem item, Action1<People> selectPeopleAction, Delegate clickSpanCallback, @Nullable Integer linkColor) {
        // Yields '<author> gave a Kudos to <first>'. For two recipients it adds ' and <second>';
        // for more, it adds ' and N others' as one clickable span that calls clickSpanCallback
        // instead of naming anyone.
        SpannableStringBuilder sb = new SpannableStringBuilder();

        // employee info
        appendEmployeeDisplayName(sb, selectPeopleAction, item.author, context, null);
        sb.append(" gave a Kudos to ");

        List<People> givenToEmployees = item.givenToEmployees;
        // With no recipients, the text ends with the trailing ' gave a Kudos to '.
        if (CollectionHelper.isEmpty(givenToEmployees))
            return sb;

        // The first recipient gets the default active color, while the second uses linkColor.
        appendEmployeeDisplayName(sb, selectPeopleAction, givenToEmployees.get(0), context, null);

        int mentionedPeopleCount = givenToEmployees.size();
        if (mentionedPeopleCount == 2) {
            sb.append(" and ");
            appendEmployeeDisplayName(sb, selectPeopleAction, givenToEmployees.get(1), context, linkColor);
        } else if (mentionedPeopleCount > 2) {
            // Counts everyone after the first, so four recipients give '3 others'.
            int otherCount = mentionedPeopleCount - 1;
            sb.append(" and ");
            String groupText = String.valueOf(otherCount).concat(" other".concat(otherCount > 1 ? "s" : ""));
            appendStyleSpan(sb, new CustomClickableSpan(clickSpanCallback, Typeface.DEFAULT_BOLD, linkColor), groupText);
        }

        return sb;
    }

    /**
     * build the text for pool that share their leave status
     */
    public static CharSequence buildLeaveText(LeaveSocialItem item, Action1<People> selectPeopleAction, Context context) {
        // Only real leave statuses add text; for null, Available or NoStatus the result is just
        // the author's name.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendEmployeeDisplayName(sb, selectPeopleAction, item.author, context, null);

        if (isLeaveStatus(item.status)) {
            LeaveTypeDisplayConfig leaveConfig = getLeaveDisplayConfig(item.status);
            // The past-tense preposition is the default and is swapped for the present one while
            // the leave is still active. An empty preposition adds no spaces, so the bold label
            // then follows the name directly.
            String preposition = leaveConfig.inactivePreposition;
            if (item.isStatusNowActive) {
                preposition = leaveConfig.activePreposition;
            }

            if (!StringHelper.isEmpty(preposition)) {
                sb.append(" ").append(preposition).append(" ");
            }

            appendStyleSpan(sb, new StyleSpan(Typeface.BOLD), leaveConfig.statusStr);

            // A return date is added only when it exists and differs from the leave date, so equal
            // dates show no 'until' part; a null leave date still allows it.
            if (item.returningOn != null && (item.leavingOn == null || item.returningOn.compareTo(item.leavingOn) != 0)) {
                sb.append(" until ");
                // Uses the shorter weekday pattern only for dates in the current year; other years
                // get the full date with the year.
                String toDate = DateTimeHelper.format(item.returningOn, DateTimeHelper.isInCurrentYear(item.returningOn) ? "EEE MM/dd" : "MM/dd/yyyy");
                appendStyleSpan(sb, new StyleSpan(Typeface.BOLD), toDate);
            }
        }

        return sb;
    }

    /**
     * build the text for pool that share their time off leave status
     */
    public static CharSequence buildTimeOffLeaveText(TimeOffLeaveSocialItem item, Action1<People> selectPeopleAction, Context context) {
        // Unlike buildLeaveText, the status label is free text from the item and the verb is
        // fixed: 'is' while active, otherwise 'was'.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendEmployeeDisplayName(sb, selectPeopleAction, item.author, context, null);

        if (!StringHelper.isEmpty(item.timeOffAvailabilityStatus)) {
            sb.append(" ").append(item.isStatusNowActive ? "is" : "was").append(" ");

            // 'on' is inserted before every label except Sick, compared ignoring case, giving for
            // example 'is Sick' but 'was on Vacation'.
            if (!StringHelper.equalsIgnoreCase(item.timeOffAvailabilityStatus, "Sick"))
                sb.append("on ");

            appendStyleSpan(sb, new StyleSpan(Typeface.BOLD), item.timeOffAvailabilityStatus);

            // Same return-date rule and date patterns as buildLeaveText.
            if (item.returningOn != null && (item.leavingOn == null || item.returningOn.compareTo(item.leavingOn) != 0)) {
                sb.append(" until ");
                String toDate = DateTimeHelper.format(item.returningOn, DateTimeHelper.isInCurrentYear(item.returningOn) ? "EEE MM/dd" : "MM/dd/yyyy");
                appendStyleSpan(sb, new StyleSpan(Typeface.BOLD), toDate);
            }
        }

        return sb;
    }

    /**
     * builds the text for work anniversary
     *
     * @param fromDate       : the day user joins the company
     * @param anniversaryObj : represents the anniversary details: number of years
     */
    public static CharSequence buildWorkAnniversaryTxt(Context context, Date fromDate, AnniversarySocialItem anniversaryObj, Action1<People> selectPeopleAction) {
        // Produces '<name>'s <N><ordinal> Anniversary with the company, since <date>!'. The
        // possessive, count and 'Anniversary' share one bold span, and the date is bolded
        // separately.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int numberOfYears = anniversaryObj.numberOfAnniversaryYears;
        // Joins the year count with the suffix that DateTimeHelper.getOrdinal returns for it.
        String numberStr = String.valueOf(numberOfYears).concat(DateTimeHelper.getOrdinal(numberOfYears));

        // employee info
        appendEmployeeDisplayName(builder, selectPeopleAction, anniversaryObj.author, context, null);

        // append ordinal anniversary
        appendStyleSpan(builder, new StyleSpan(Typeface.BOLD), "'s ".concat(numberStr).concat(" Anniversary"));

        // add 'with the company, since'
        builder.append(" with the company, since ");

        // Without a join date, the text ends with ' since ' and has no date or exclamation mark.
        if (fromDate != null) {
            // A fixed US locale keeps the numeric month/day/year layout regardless of device
            // settings.
            SimpleDateFormat defaultDateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            appendStyleSpan(builder, new StyleSpan(Typeface.BOLD), defaultDateFormatter.format(fromDate).concat("!"));
        }

        return builder;
    }

    /**
     * Builds the status text specifying the people may be with.
     *
     * @param mentionedPeople    The list of mentioned people, if {@code null}, then
     *                           no additional text is added
     * @param selectPeopleAction the action performed when an active person's name is clicked
     * @param showPopupAction    the action performed when the "others" text is clicked
     * @param linkColor          The color for selected text, default will be used if
     *                           {@code null}
     */
    public static CharSequence buildTagPeopleText(List<People> mentionedPeople, Action1<People> selectPeopleAction, Delegate showPopupAction, Context context, @Nullable Integer linkColor) {
        // The leading ' with ' lets the result be appended straight after other status text; every
        // named person here uses linkColor.
        SpannableStringBuilder sb = new SpannableStringBuilder();

        // A null or empty list gives empty text, so callers append nothing.
        if (CollectionHelper.isEmpty(mentionedPeople))
            return sb;

        sb.append(" with ");

        appendEmployeeDisplayName(sb, selectPeopleAction, mentionedPeople.get(0), context, linkColor);

        int mentionedPeopleCount = mentionedPeople.size();
        if (mentionedPeopleCount == 2) {
            sb.append(" and ");
            appendEmployeeDisplayName(sb, selectPeopleAction, mentionedPeople.get(1), context, linkColor);
        } else if (mentionedPeopleCount > 2) {
            // Three people give '<first> and 2 others', with the count clickable through
            // showPopupAction.
            int otherCount = mentionedPeopleCount - 1;
            sb.append(" and ");
            String groupText = String.valueOf(otherCount).concat(" other".concat(otherCount > 1 ? "s" : ""));
            appendStyleSpan(sb, new CustomClickableSpan(showPopupAction, Typeface.DEFAULT_BOLD, linkColor), groupText);
        }

        return sb;
    }

    /**
     * builds the text for check in post
     */
    public static CharSequence buildCheckInText(SocialLocation location) {
        // Returns ' at <name>' with the name bold, or empty text when there is no location or its
        // name is empty.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if ((location != null && !StringHelper.isEmpty(location.name))) {
            builder.append(" at ");

            SpannableString locationNameSpan = new SpannableString(location.name);
            locationNameSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, location.name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            builder.append(locationNameSpan);
        }

        return builder;
    }

    /**
     * builds the text for Feeling post
     */
    public static CharSequence buildFeelingText(Context context, String feeling, int textSize) {
        // Looks the feeling up in the feeling_images array and, on a match, yields ' feeling
        // <icon> <feeling in lower case>'; without a match nothing is added.
        SpannableStringBuilder ssbStatus = new SpannableStringBuilder();

        if (!StringHelper.isEmpty(feeling)) {
            String[] feelingImages = context.getResources().getStringArray(R.array.feeling_images);
            Drawable drawableFeeling = null;
            Drawable temp = null;
            for (String image : feelingImages) {
                // Each array entry has the form 'name|drawableName'; the pipe is escaped because
                // split takes a regex. When several names match, the last one wins.
                String[] feelingImageArr = image.split("\\|");
                if (feelingImageArr[0].equalsIgnoreCase(feeling)) {
                    temp = getImageDrawable(context, feelingImageArr[1]);
                }
            }
            if (temp != null) {
                drawableFeeling = temp;
            }

            if (drawableFeeling != null) {
                ssbStatus.append(" feeling ");
                // The icon needs real characters to sit on, so the drawable's toString text is
                // appended as a placeholder, and an ImageSpan covering exactly those characters
                // draws the icon in their place.
                int startOffsetForIcon = ssbStatus.length();

                // An ImageSpan draws a drawable only within its bounds, so the icon is set to a
                // 16dp square here.
                drawableFeeling.setBounds(0, 0, (int) UIHelper.dp2Px(16), (int) UIHelper.dp2Px(16));
                ssbStatus.append(drawableFeeling.toString());
                ssbStatus.setSpan(new ImageSpan(drawableFeeling, ImageSpan.ALIGN_BASELINE), startOffsetForIcon, ssbStatus.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                ssbStatus.append(" ").append(feeling.toLowerCase());
            }
        }

        return ssbStatus;
    }

    /**
     * builds the text for birthday
     */
    public static CharSequence buildBirthDayTxt(Context context, BirthdaySocialItem item, Action1<People> selectPeopleAction) {
        // Yields 'It's <name>'s Birthday!' with the possessive and 'Birthday!' in one bold span.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("It's ");

        // add user name
        appendEmployeeDisplayName(builder, selectPeopleAction, item.author, context, null);

        // add style to ['s Birthday]
        String birthday = "'s Birthday!";
        appendStyleSpan(builder, new StyleSpan(Typeface.BOLD), birthday);
        return builder;
    }

    public static CharSequence buildPromotionTxt(Context context, TextSocialItem item, Action1<People> selectPeopleAction) {
        // Yields '<author> announced a Promotion' with only 'Promotion' bold.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // add user name
        appendEmployeeDisplayName(builder, selectPeopleAction, item.author, context, null);

        // append [announced a] to builder
        String promotion = " announced a ";
        builder.append(promotion);

        // add style to [Promotion]
        String newPromotion = "Promotion";
        appendStyleSpan(builder, new StyleSpan(Typeface.BOLD), newPromotion);
        return builder;
    }

    public static CharSequence buildAnnounceHireTxt(Context context, HireSocialItem item, Action1<People> selectPeopleAction) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (item.isAutoGenerated) {
            builder.append("Welcome ");
            appendEmployeeDisplayName(builder, selectPeopleAction, item.newHireEmp, context, null);
            builder.append("!");
        } else {
            // add user name
            appendEmployeeDisplayName(builder, selectPeopleAction, item.author, context, null);

            // append [announced a ] to builder
            String promotion = " announced a ";
            builder.append(promotion);

            // append [New Hire] to builder
            String newHire = "New Hire";
            appendStyleSpan(builder, new StyleSpan(Typeface.BOLD), newHire);
        }
        return builder;
    }

    /**
     * Add the people's name to the #SpannableStringBuilder
     *
     * @param selectPeopleAction the action performed when the name of an active people is clicked
     * @param people             people who need to append name
     * @param color              color of text for an active people, default will be used if {@code null}
     */
    public static void appendEmployeeDisplayName(SpannableStringBuilder builder, Action1<People> selectPeopleAction, People people, Context c, @Nullable Integer color) {
        // A null person appends nothing at all.
        if (people != null) {
            // Activity is read once here, so a name's style, and whether a tap calls
            // selectPeopleAction, stay as they were when the text was built. Active people are
            // bold in the given color or text_primary_color; inactive ones are regular in
            // text_second_color, and tapping them does nothing.
            final boolean isActive = people.isActiveUser();
            appendStyleSpan(builder, new CustomClickableSpan((a, s) -> {
                if (isActive) {
                    selectPeopleAction.call(people);
                }

            }, isActive ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT, isActive ? color != null ? color : c.getResources().getColor(R.color.text_primary_color) : c.getResources().getColor(R.color.text_second_color)), PeopleHelper.getFullName(c, people));
        }
    }

    /**
     * Add the text to the #SpannableStringBuilder
     *
     * @param builder The spannable string builder
     * @param span    The object defines the style of span text
     * @param text    The text need to be span and add to builder
     */
    public static void appendStyleSpan(SpannableStringBuilder builder, Object span, String text) {
        // Empty text adds nothing and no span. Otherwise the span covers exactly the appended
        // range; for example, with 5 characters already present, 'Sick' is spanned over offsets 5
        // to 9.
        if (!StringHelper.isEmpty(text)) {
            int fromIndex = builder.length();
            builder.append(text);
            builder.setSpan(span, fromIndex, fromIndex + text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * For each mention in textView, replace it by the People fullname, or by its display text when the people is unknown
     *
     * @param textView          the text view that has the mention text.
     * @param showGroupMemberAc the object will handle the people profile in group scenario
     */
    public static void createMentionSpan(final TextView textView, Map<String, People> idcacheMap, Action1<People> showGroupMemberAc) {
        // Rewrites the view's own text in place; empty text leaves the view and its listener
        // untouched.
        if (StringHelper.isEmpty(textView.getText().toString())) {
            return;
        }

        final Context context = textView.getContext();
        SpannableStringBuilder ssb = new SpannableStringBuilder(textView.getText());
        // The mention pattern comes from SocialItemHelper; group 2 holds the person's id used for
        // lookup, and group 1 the fallback display text.
        Matcher matcher = SocialItemHelper.MENTION_PATTERN.matcher(ssb);

        while (matcher.find()) {
            People people = PeopleHelper.getPeople(idcacheMap, matcher.group(2));
            SpannableString displayName;

            // Known people become their full name, styled by activity and clickable only when
            // active; unknown ids keep the mention's display text with a plain style span.
            if (people != null) {
                displayName = new SpannableString(PeopleHelper.getFullName(context, people));

                // set click span
                displayName.setSpan(new CustomClickableSpan((a, s) -> {
                    if (people.isActiveUser()) {
                        showGroupMemberAc.call(people);
                    }
                }, Typeface.DEFAULT, people.isActiveUser() ? ContextCompat.getColor(context, R.color.colorPrimaryDark) : ContextCompat.getColor(context, R.color.inactive_text)), 0, displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                displayName = new SpannableString(matcher.group(1));
                displayName.setSpan(new StyleSpan(0), 0, displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Replace the mention by span text
            String text = ssb.toString();
            // The mention is found again by its text, so when the same mention appears several
            // times, the first remaining occurrence is the one replaced.
            int start = text.indexOf(matcher.group());
            ssb.replace(start, (start + matcher.group().length()), displayName);
        }

        // The shared listener turns taps on the new spans into clicks.
        textView.setOnTouchListener(customTouchForMentionSpan);
        textView.setText(ssb);
        textView.setFocusable(false);
    }

    /**
     * Set color for #hashtag and status is clickable
     *
     * @param textView the textView that want to convert to clickable
     */
    public static void createHashTagSpan(final TextView textView) {
        // Empty text leaves the view and its listener untouched.
        if (StringHelper.isEmpty(textView.getText().toString())) {
            return;
        }

        final Context context = textView.getContext();
        SpannableStringBuilder ssb = new SpannableStringBuilder(textView.getText());
        // A hashtag is '#' followed by one or more word characters, so '#team_1!' matches
        // '#team_1' and a lone '#' is ignored.
        Pattern pattern = Pattern.compile("#\\w+");
        Matcher matcher = pattern.matcher(ssb);

        while (matcher.find()) {
            final String hashtag = matcher.group();

            SpannableString hashtagSpan = new SpannableString(hashtag);
            // Tapping a hashtag opens the filtered feed searching for that hashtag, '#' included.
            hashtagSpan.setSpan(new CustomClickableSpan((a, s) -> {
                DataParams dataParams = new DataParams();
                dataParams.setSearch(hashtag);

                FilterFeedActivity.Companion.startActivity(context, dataParams);
            }, Typeface.DEFAULT, ContextCompat.getColor(context, R.color.colorPrimaryDark)), 0, hashtagSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Replace the hashtag by span text
            int start = matcher.start();
            // The replacement has the same characters and length as the match, so the matcher's
            // later positions still line up with the builder's text.
            ssb.replace(start, (start + matcher.group().length()), hashtagSpan);
        }

        textView.setOnTouchListener(customTouchForMentionSpan);
        textView.setText(ssb);
        textView.setFocusable(false);
    }

    /**
     * Make each #hashtag in ssb text bold.
     */
    private static void _updateTagAppearance(SpannableStringBuilder ssb) {
        // Bolds hashtags in place without changing the text, so match offsets apply directly.
        Pattern pattern = Pattern.compile("#\\w+");
        Matcher matcher = pattern.matcher(ssb);
        while (matcher.find()) {
            ssb.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Get specified resource drawable
     *
     * @param context   Context of Application
     * @param imageName Name of the drawable
     * @return Drawable specified in parameter
     */
    public static Drawable getImageDrawable(Context context, String imageName) {
        // Resolves the name to a drawable id in the app's own package. An unknown name gives id 0,
        // and getDrawable then throws Resources.NotFoundException.
        String resourceName = "@drawable/" + imageName;
        int resourceId = context.getResources().getIdentifier(resourceName, null, context.getPackageName());
        Drawable drawableFeeling = context.getResources().getDrawable(resourceId);

        return drawableFeeling;
    }

    /**
     * Replace string exceeding maxLength characters by "... " followed by a clickable text
     *
     * @param textView             the textView that need to check string
     * @param maxLength            the maximum length of the string
     * @param changeTextSpanAction event handle click action
     */
    public static void ellipsizeByMaxChar(TextView textView, Delegate changeTextSpanAction, int maxLength, String text) {
        // Text at or under maxLength is left alone, and no touch listener is set. Longer text
        // keeps its first maxLength characters, spans included, then gets '... ' and the label;
        // for example, maxLength 200 on 250 characters keeps offsets 0 to 199.
        if (textView.getText().length() > maxLength) {
            SpannableStringBuilder textBuilder = new SpannableStringBuilder(textView.getText());
            SpannableString moreTextSpan = new SpannableString("... " + text);

            // Offset 4 skips the four characters of '... ', so only the label is clickable; a null
            // typeface and color are passed to CustomClickableSpan.
            moreTextSpan.setSpan(new CustomClickableSpan(changeTextSpanAction, null, null), 4, moreTextSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textBuilder.replace(maxLength, textBuilder.length(), "");
            textBuilder.append(moreTextSpan);

            textView.setText(textBuilder);
            textView.setOnTouchListener(customTouchForMentionSpan);
        }
    }

    public static String createMentionHtml(String html, String tagClick) {
        // Each mention becomes an anchor whose id is the person's id and whose text is the display
        // text, both HTML-escaped; clicking it calls the page script function named by tagClick
        // with that id.
        Matcher matcher = SocialItemHelper.MENTION_PATTERN.matcher(html);
        // The matcher scans the original string, since reassigning html does not affect it.
        // String.replace swaps every copy of a mention at once, so later matches of the same
        // mention change nothing.
        while (matcher.find()) {
            String tag = "<a href=\"#\" style=\"text-decoration: none;\" id=\"%s\" onClick=\"%s(event.target.id);\">%s</a>";
            html = html.replace(matcher.group(), String.format(tag, TextUtils.htmlEncode(matcher.group(2)), tagClick, TextUtils.htmlEncode(matcher.group(1))));
        }
        return html;
    }

    public static void processSearch(SpannableStringBuilder ssb, String keySearch, int color) {
        // Highlights every non-overlapping, case-insensitive occurrence of the search text with a
        // background color. Null builders and empty search text are skipped; an empty key would
        // otherwise match at the same offset forever.
        if (ssb != null && !StringHelper.isEmpty(keySearch)) {
            int startOffset, endOffset;
            keySearch = keySearch.toLowerCase();
            String text = ssb.toString().toLowerCase();
            // Matching runs on lower-cased copies, but the offsets found are applied to the
            // original builder.
            startOffset = text.indexOf(keySearch);
            int lengthSearch = keySearch.length();
            while (startOffset > -1) {
                BackgroundColorSpan colorSpan = new BackgroundColorSpan(color);
                endOffset = startOffset + lengthSearch;
                ssb.setSpan(colorSpan, startOffset, endOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search starts at the end of this match, so searching 'aa' in 'aaa'
                // highlights only offsets 0 to 2.
                startOffset = text.indexOf(keySearch, endOffset);
            }
        }
    }

    /**
     * Check if input of type SocialItem has a picture or not.
     *
     * @param socialItem The input
     * @return True if input has at least 1 picture, otherwise false.
     */
    public static boolean hasPicture(SocialItem socialItem) {
        // Only text posts are checked for media; every other item type, and null, gives false.
        TextSocialItem textSocialItem = null;
        if (socialItem instanceof TextSocialItem)
            textSocialItem = (TextSocialItem) socialItem;

        return textSocialItem != null && textSocialItem.media != null && !CollectionHelper.isEmpty(textSocialItem.media);
    }

    /**
     * Draw text view for a annivesarry bundle
     *
     * @param empList    The list of peoples that contain People Object
     * @param textColor  The color which be used to text
     * @param tagAcition is used to create tag people span
     * @return The string with SpannableStringBuilder
     */
    public static CharSequence buildAnniversaryBundleText(List<People> empList, Action1<People> selectPeopleAction, Delegate tagAcition, Context context, @Nullable Integer textColor) {
        // A null list counts as empty and yields empty text.
        int empCount = empList != null ? empList.size() : 0;
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (empCount > 0) {
            ssb.append("It's ");
            // Add user's name
            appendEmployeeDisplayName(ssb, selectPeopleAction, empList.get(0), context, textColor);

            // Two people read 'It's <A> and <B>'s Work Anniversary!'. More than two read 'It's <A>
            // and N others' Work Anniversary!', with the count clickable through tagAcition. A
            // single person gets no possessive: 'It's <A> Work Anniversary!'.
            if (empCount == 2) {
                ssb.append(" and ");
                appendEmployeeDisplayName(ssb, selectPeopleAction, empList.get(1), context, textColor);
                // Fixed bold parts use a CustomClickableSpan with a null delegate, giving them the
                // same bold typeface and textColor as the names.
                appendStyleSpan(ssb, new CustomClickableSpan((Delegate) null, Typeface.DEFAULT_BOLD, textColor), "'s");
            } else if (empCount > 2) {
                // Counts the people after the first, so three people give '2 others''.
                int numberOfExInvited = empCount - 1;
                ssb.append(" and ");
                String inviteText = String.valueOf(numberOfExInvited).concat(" other".concat(numberOfExInvited > 1 ? "s'" : "'"));
                appendStyleSpan(ssb, new CustomClickableSpan(tagAcition, Typeface.DEFAULT_BOLD, textColor), inviteText);
            }

            appendStyleSpan(ssb, new CustomClickableSpan((Delegate) null, Typeface.DEFAULT_BOLD, textColor), " Work Anniversary!");

        }
        return ssb;
    }

    /**
     * Draw text view for a birthday bundle
     *
     * @param empList    The list of peoples that contain People Object
     * @param textColor  The color which be used to text
     * @param tagAcition is used to create tag people span
     * @return The string with SpannableStringBuilder
     */
    public static CharSequence buildBirthdayBundleText(List<People> empList, Action1<People> selectPeopleAction, Delegate tagAcition, Context context, @Nullable Integer textColor) {
        // Follows the anniversary bundle text exactly but ends in ' Birthday!'; for example, three
        // people give 'It's <A> and 2 others' Birthday!'.
        int empCount = empList != null ? empList.size() : 0;
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (empCount > 0) {
            ssb.append("It's ");
            // Add user's name
            appendEmployeeDisplayName(ssb, selectPeopleAction, empList.get(0), context, textColor);

            if (empCount == 2) {
                ssb.append(" and ");
                appendEmployeeDisplayName(ssb, selectPeopleAction, empList.get(1), context, textColor);
                appendStyleSpan(ssb, new CustomClickableSpan((Delegate) null, Typeface.DEFAULT_BOLD, textColor), "'s");
            } else if (empCount > 2) {
                int numberOfExInvited = empCount - 1;
                ssb.append(" and ");
                String inviteText = String.valueOf(numberOfExInvited).concat(" other".concat(numberOfExInvited > 1 ? "s'" : "'"));
                appendStyleSpan(ssb, new CustomClickableSpan(tagAcition, Typeface.DEFAULT_BOLD, textColor), inviteText);
            }

            appendStyleSpan(ssb, new CustomClickableSpan((Delegate) null, Typeface.DEFAULT_BOLD, textColor), " Birthday!");

        }
        return ssb;
    }

    /**
     * Maps each leave status to its localized label; null, Available, NoStatus and any other
     * unlisted status give an empty string.
     */
    public static String getLeaveStatusText(Context context, LeaveStatusType type) {
        if (type == null)
            return "";
        String leaveStatus = "";
        switch (type) {
            case Sick:
                leaveStatus = context.getString(R.string.Sick);
                break;
            case Remote:
                leaveStatus = context.getString(R.string.Remote);
                break;
            case Vacation:
                leaveStatus = context.getString(R.string.Vacation);
                break;
            case Parental:
                leaveStatus = context.getString(R.string.Parental_Leave);
                break;
            case OutOfOffice:
                leaveStatus = context.getString(R.string.Out_of_Office);
                break;
            case BusinessTrip:
                leaveStatus = context.getString(R.string.Business_Trip);
                break;
            default:
                break;
        }
        return leaveStatus;
    }

    /**
     * Returns the localized prompt for each leave status, with the same empty-string cases as
     * getLeaveStatusText.
     */
    public static String getLeaveStatusHint(Context context, LeaveStatusType type) {
        if (type == null)
            return "";
        String leaveHint = "";
        switch (type) {
            case Sick:
                leaveHint = context.getString(R.string.Aww_How_are_you_feeling);
                break;
            case Remote:
                leaveHint = context.getString(R.string.What_are_you_working_on);
                break;
            case Vacation:
                leaveHint = context.getString(R.string.Share_the_excitement);
                break;
            case Parental:
                leaveHint = context.getString(R.string.Congrats_Tell_us_a_bit_more);
                break;
            case OutOfOffice:
                leaveHint = context.getString(R.string.What_s_up);
                break;
            case BusinessTrip:
                leaveHint = context.getString(R.string.What_is_it_about);
                break;
            default:
                break;
        }
        return leaveHint;
    }
}
