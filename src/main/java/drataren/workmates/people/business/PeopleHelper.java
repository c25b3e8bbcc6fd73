/*
 * Helpers that turn employee records from the Kotlin model into the older People types, and then
 * read, filter, format and display them. Employee and EmployeeDetail objects become NewPeople
 * through createPeople and createFullPeople, which also convert the leave, role and account enums.
 * Streams from TempPeopleStore and the UI sources are merged with Observable.combineLatest, so
 * their results are emitted again whenever either input emits. Most of the other methods are
 * null-tolerant, stateless lookups used by views: labels, colours, permission checks and field-key
 * tests. Some methods, such as obsOrgPeople, getCurrentPeople and trim, change the objects they
 * are given in place.
 */
package drataren.workmates.people.business;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.network.HttpResult;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupMember;
import drataren.workmates.group.store.GroupSocialUISource;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.kotlin.employee.model.ActionLink;
import drataren.workmates.kotlin.employee.model.ActionLinkType;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.employee.model.EmployeeAction;
import drataren.workmates.kotlin.employee.model.EmployeeDetail;
import drataren.workmates.kotlin.employee.model.EmployeePermission;
import drataren.workmates.kotlin.employee.model.EmployeeSpotlight;
import drataren.workmates.kotlin.employee.model.EmployeeUIModel;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.favorite.action.UpdateFavoriteEmployeeAction;
import drataren.workmates.kotlin.favorite.activity.FavoriteActivity;
import drataren.workmates.kotlin.feed.model.MentionModel;
import drataren.workmates.kotlin.org.model.Organization;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.people.models.NewPeople;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeoplePermission;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.people.models.SkillModel;
import drataren.workmates.people.models.TempOrgData;
import drataren.workmates.people.models.UpdatePeople;
import drataren.workmates.people.models.UpdatedPeople;
import drataren.workmates.people.models.constants.AccountStatusType;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.WebRequest;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.constants.LeaveStatusType;

import rx.Observable;
import rx.functions.Func1;

public class PeopleHelper {

    /**
     * The directory is shown to HR admin users no matter what the setting is; for everyone else
     * the SettingStore flag decides.
     */
    public static boolean showPeople() {
        return AuthenticationStore.isHrAdminUser() || SettingStore.instance.isShowDirectory();
    }

    /**
     * Comparator-style result: negative, zero or positive, ordering by fullName. When full names
     * tie, the id decides, so two people both named "Ann Lee" still get a fixed order. If either
     * argument is null the result is 0, which means "equal".
     */
    public static int sortByFullNameASC(People people1, People people2) {
        if (people1 == null || people2 == null) return 0;

        int compare = StringHelper.sort(people1.fullName, people2.fullName);
        return compare == 0 ? StringHelper.sort(people1.getId(), people2.getId()) : compare;
    }

    /**
     * A blank filter or a model with no people matches, so the row is kept. The filter is
     * lower-cased and split on single spaces. For example, "Ann Lee" becomes the keywords ["ann",
     * "lee"], and these are tested against fullName only.
     */
    public static boolean filterPeople(PeopleUIModel people, String toString) {
        if (people == null || people.people == null || StringHelper.isEmpty(toString)) return true;

        String[] keywords = toString.toLowerCase().split(" ");
        return ShareHelper.searchByWords(keywords, new String[]{people.people.fullName});
    }

    /**
     * Same rule as the PeopleUIModel overload, applied directly to a People. A null person or an
     * empty filter counts as a match.
     */
    public static boolean filterPeople(People people, String toString) {
        if (people == null || StringHelper.isEmpty(toString)) return true;

        String[] keywords = toString.toLowerCase().split(" ");
        return ShareHelper.searchByWords(keywords, new String[]{people.fullName});
    }

    /**
     * The result follows the order of userIds, not the map's order. Ids with no entry in the map
     * are skipped. An id listed twice adds the same People twice. An empty or null id list or map
     * gives a new empty list, never null.
     */
    public static List<People> getPeople(Map<String, People> newPeoples, List<String> userIds) {
        if (CollectionHelper.isEmpty(userIds)
                || newPeoples == null
                || newPeoples.isEmpty()) return new ArrayList<>();

        List<People> peoples = new ArrayList<>();
        for (String id : userIds) {
            People people = newPeoples.get(id);
            if (people != null) peoples.add(people);
        }

        return peoples;
    }

    /**
     * Builds a new People from the source's fields. The fields that the constructor does not take
     * are assigned afterwards by reference, so the result shares objects such as permissions and
     * currentTimeOffLeaveRequest with the source. The people argument must not be null.
     */
    public static People clone(People people) {
        People result = new People(people.firstName, people.lastName, people.fullName, people.nickName,
                people.email, people.personalEmail, people.positionName,
                people.departmentName, people.locationName,
                people.workPhone, people.cellPhone,
                people.startDate, people.birthDate,
                people.aboutMe, people.funThingsAboutMe, people.responsibilitiesAtWork,
                people.isActive, people.originalPictureId, people.skypeName, people.hangoutsUsername,
                people.linkedInUrl, people.yammerUrl, people.googlePlusId,
                people.twitterHandle, people.updatedOn,
                people.employeeId, people.tenantId, people.spotlight,
                people.availableAdminActions,
                people.securityRole,
                people.accountStatus,
                people.canChangePassword,
                people.avatarId,
                people.canChangeManager,
                people.managerId,
                people.neverBeenActivated,
                people.mediumPictureId,
                people.smallPictureId,
                people.permissions);
        // The location, division and department ids, the division name, the leave status and the
        // current time-off request are not constructor arguments, so they are copied here; without
        // this the clone would lose them.
        result.locationId = people.locationId;
        result.divisionId = people.divisionId;

        result.permissions = people.permissions;
        result.leaveStatus = people.leaveStatus;

        result.departmentId = people.departmentId;
        result.divisionName = people.divisionName;

        result.currentTimeOffLeaveRequest = people.currentTimeOffLeaveRequest;

        return result;
    }

    public static UpdatedPeople cloneUpdated(People people) {
        // The conversion is left entirely to the UpdatedPeople constructor; isDirty later compares
        // two such snapshots.
        return new UpdatedPeople(people);
    }

    public static UpdatePeople cloneUpdate(People people, List<SkillItem> skills) {
        // Builds the outgoing update payload from the same fields clone uses. Afterwards startDate
        // is replaced with its date-only value, and several flags and ids are assigned again on
        // top of the constructor result.
        UpdatePeople result = new UpdatePeople(people.firstName, people.lastName, people.fullName, people.nickName,
                people.email, people.personalEmail, people.positionName,
                people.departmentName, people.locationName,
                people.workPhone, people.cellPhone,
                people.startDate, people.birthDate,
                people.aboutMe, people.funThingsAboutMe, people.responsibilitiesAtWork,
                people.isActive, people.originalPictureId, people.skypeName, people.hangoutsUsername,
                people.linkedInUrl, people.yammerUrl, people.googlePlusId,
                people.twitterHandle, people.updatedOn,
                people.employeeId, people.tenantId, people.spotlight,
                people.availableAdminActions,
                people.securityRole,
                people.accountStatus,
                people.canChangePassword,
                people.avatarId,
                people.canChangeManager,
                people.managerId,
                people.neverBeenActivated,
                people.mediumPictureId,
                people.smallPictureId,
                people.permissions);

        // update extra fields
        result.startDate = DateTimeHelper.getDateWithoutTime(people.startDate);
        // A null skills argument becomes an empty list, so the payload always carries a list and
        // never null.
        result.skills = skills != null ? skills : new ArrayList<>();
        result.canChangePassword = people.canChangePassword;
        result.canChangeManager = people.canChangeManager;
        result.departmentId = people.departmentId;
        result.locationId = people.locationId;
        result.divisionId = people.divisionId;
        result.managerId = people.managerId;

        return result;
    }

    /**
     * True when any one of the listed fields differs. Strings go through StringHelper.equals and
     * the two dates through DateTimeHelper.compareDate. Fields not listed, such as linkedInUrl or
     * twitterHandle, do not make the record dirty. Both arguments must be non-null.
     */
    public static boolean isDirty(UpdatedPeople people1, UpdatedPeople people2) {
        return !StringHelper.equals(people1.firstName, people2.firstName)
                || !StringHelper.equals(people1.lastName, people2.lastName)
                || !StringHelper.equals(people1.email, people2.email)
                || !StringHelper.equals(people1.personalEmail, people2.personalEmail)
                || !StringHelper.equals(people1.workPhone, people2.workPhone)
                || !StringHelper.equals(people1.cellPhone, people2.cellPhone)
                || !StringHelper.equals(people1.skypeName, people2.skypeName)
                || !StringHelper.equals(people1.hangoutsUsername, people2.hangoutsUsername)
                || !StringHelper.equals(people1.positionName, people2.positionName)
                || !StringHelper.equals(people1.locationName, people2.locationName)
                || !StringHelper.equals(people1.departmentName, people2.departmentName)
                || DateTimeHelper.compareDate(people1.birthDate, people2.birthDate) != 0
                || DateTimeHelper.compareDate(people1.startDate, people2.startDate) != 0
                || !StringHelper.equals(people1.aboutMe, people2.aboutMe)
                || !StringHelper.equals(people1.funThingsAboutMe, people2.funThingsAboutMe)
                || !StringHelper.equals(people1.responsibilitiesAtWork, people2.responsibilitiesAtWork)
                || !StringHelper.equals(people1.managerId, people2.managerId)
                || !StringHelper.equals(people1.facebookUrl, people2.facebookUrl)
                || !StringHelper.equals(people1.instagramUrl, people2.instagramUrl);
    }

    /**
     * Nothing happens for a null or inactive person, or when no activity is current. The image
     * view is passed on to PeopleDetailActivity together with the person's id.
     */
    public static void navigateToPeopleDetail(People people, ImageView imagePeople) {
        Activity activity = ApplicationState.getCurrentActivity();
        if (activity != null && people != null && people.isActive) {
            PeopleDetailActivity.startActivity(activity, people.getId(), imagePeople);
        }
    }

    /**
     * Active uses the enum's own toString, while the other two statuses use localized strings, and
     * any other constant gives "". The item must not be null, because a switch on a null enum
     * throws NullPointerException.
     */
    public static String getAccountStatusLabel(Context context, AccountStatusType item) {
        switch (item) {
            case Active:
                return item.toString();
            case InActive:
                return context.getString(R.string.inactive);
            case PendingActivation:
                return context.getString(R.string.pending);
            default:
                return "";
        }
    }

    /**
     * Order of precedence: a non-empty securityRoleName on the item is returned as it is.
     * Otherwise the role comes from item.people when the item and its people are present, and from
     * the securityRole argument when they are not. A null role gives "".
     */
    public static String getSecurityRoleLabel(Context context, SecurityRoleType securityRole, PeopleUIModel item) {
        SecurityRoleType role = securityRole;
        if (item != null && item.people != null) {
            if (!StringHelper.isEmpty(item.securityRoleName))
                return item.securityRoleName;
            role = item.people.securityRole;
        }

        if (role == null) return "";

        switch (role) {
            case HrUser:
                return context.getString(R.string.HR_User);
            case ItUser:
                return context.getString(R.string.IT_User);
            case HrAdmin:
                return context.getString(R.string.Admin_Role);
            case Manager:
                return context.getString(R.string.Manager_Role);
            case Employee:
                // The Employee label comes from EmployeeHelper, not from a fixed string resource.
                return EmployeeHelper.INSTANCE.employeeText(context, null);
            default:
                // Any role without its own label, such as None, falls back to the enum constant's
                // name.
                return role.toString();
        }
    }

    /**
     * Trims every free-text field of the payload in place, including the spotlight answers when a
     * spotlight exists. The object is changed and nothing is returned, so call it before the
     * payload is sent or compared.
     */
    public static void trim(UpdatePeople people) {
        if (people == null) return;

        if (people.spotlight != null) {
            people.spotlight.doingNow = StringHelper.trim(people.spotlight.doingNow);
            people.spotlight.hiddenTalent = StringHelper.trim(people.spotlight.hiddenTalent);
            people.spotlight.doingBefore = StringHelper.trim(people.spotlight.doingBefore);
            people.spotlight.anotherJob = StringHelper.trim(people.spotlight.anotherJob);
            people.spotlight.favorites = StringHelper.trim(people.spotlight.favorites);
            people.spotlight.animal = StringHelper.trim(people.spotlight.animal);
            people.spotlight.wishToDo = StringHelper.trim(people.spotlight.wishToDo);
        }

        people.firstName = StringHelper.trim(people.firstName);
        people.lastName = StringHelper.trim(people.lastName);
        people.fullName = StringHelper.trim(people.fullName);
        people.nickName = StringHelper.trim(people.nickName);
        people.email = StringHelper.trim(people.email);
        people.personalEmail = StringHelper.trim(people.personalEmail);
        people.positionName = StringHelper.trim(people.positionName);
        people.departmentName = StringHelper.trim(people.departmentName);
        people.locationName = StringHelper.trim(people.locationName);
        people.workPhone = StringHelper.trim(people.workPhone);
        people.cellPhone = StringHelper.trim(people.cellPhone);
        people.aboutMe = StringHelper.trim(people.aboutMe);
        people.funThingsAboutMe = StringHelper.trim(people.funThingsAboutMe);
        people.responsibilitiesAtWork = StringHelper.trim(people.responsibilitiesAtWork);
        people.skypeName = StringHelper.trim(people.skypeName);
        people.hangoutsUsername = StringHelper.trim(people.hangoutsUsername);
        people.linkedInUrl = StringHelper.trim(people.linkedInUrl);
        people.yammerUrl = StringHelper.trim(people.yammerUrl);
        people.googlePlusId = StringHelper.trim(people.googlePlusId);
        people.twitterHandle = StringHelper.trim(people.twitterHandle);
        people.managerId = StringHelper.trim(people.managerId);
        people.facebookUrl = StringHelper.trim(people.facebookUrl);
        people.instagramUrl = StringHelper.trim(people.instagramUrl);
    }

    /**
     * Prefers the medium picture id and falls back to the original picture id when the medium one
     * is empty. A null person or a missing employeeId gives "".
     */
    public static String getPeopleImageResourceUrl(People people) {
        if (people != null && people.employeeId != null) {
            String pictureId = !StringHelper.isEmpty(people.mediumPictureId) ? people.mediumPictureId : people.originalPictureId;
            return WebApiUrl.getPeopleImageUrl(people.employeeId, pictureId);
        }

        return "";
    }

    /**
     * Shows the location and the position either on one line or split over two TextViews,
     * depending on whether the combined text fits. Any null argument makes this a no-op.
     */
    public static void setLocationAndPosition(People people, TextView txtLocationAndPosition, TextView txtLocationAndPositionExtra) {
        if (people == null
                || txtLocationAndPosition == null
                || txtLocationAndPositionExtra == null) return;

        // With neither value present, both views are hidden and no layout work is needed.
        if (StringHelper.isEmpty(people.locationName) && StringHelper.isEmpty(people.positionName)) {
            txtLocationAndPosition.setVisibility(View.GONE);
            txtLocationAndPositionExtra.setVisibility(View.GONE);
            return;
        }

        final String locationAndPosition = people.getLocationAndPosition().toUpperCase();

        // With only one of the two values present, nothing can be split, so the combined text goes
        // on the first line and the extra line is hidden.
        if (StringHelper.isEmpty(people.locationName) || StringHelper.isEmpty(people.positionName)) {
            txtLocationAndPosition.setText(locationAndPosition);
            txtLocationAndPosition.setVisibility(View.VISIBLE);
            txtLocationAndPositionExtra.setVisibility(View.GONE);
            return;
        }

        // The view's width is only known once layout has run, so the fit test waits for the next
        // pre-draw pass. Measuring right away could read a width of 0 and always split the text.
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int containerWidth = txtLocationAndPosition.getWidth();

                // If the upper-cased combined string is wider than the first view, the location
                // goes on the first line and the position on the second. Otherwise the combined
                // string stays on one line.
                if (UIHelper.getTextWidth(locationAndPosition, txtLocationAndPosition.getPaint()) > containerWidth) {
                    txtLocationAndPosition.setText(people.locationName.toUpperCase());
                    txtLocationAndPositionExtra.setText(people.positionName.toUpperCase());
                    txtLocationAndPosition.setVisibility(View.VISIBLE);
                    txtLocationAndPositionExtra.setVisibility(View.VISIBLE);
                } else {
                    txtLocationAndPosition.setText(locationAndPosition);
                    txtLocationAndPosition.setVisibility(View.VISIBLE);
                    txtLocationAndPositionExtra.setVisibility(View.GONE);
                }

                // The listener removes itself after its first run so the measurement happens once
                // per bind, not on every frame. Returning true lets that frame draw.
                txtLocationAndPosition.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        };

        txtLocationAndPosition.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * Gives the active people visible in a group's context. It returns null when either source
     * observable is null, so callers must check before subscribing. combineLatest emits only after
     * both sources have emitted at least once, and then again on each later emission from either
     * one.
     */
    public static Observable<Collection<PeopleUIModel>> peoplesInGroup(final String groupId,
                                                                 final PeopleUISource peopleUISource,
                                                                 final GroupSocialUISource groupSocialUISource) {
        Observable<Group> group = groupSocialUISource.checkInMyGroup(groupId);
        Observable<Collection<PeopleUIModel>> peoples = peopleUISource.peoples();
        if (group == null || peoples == null) return null;

        return Observable.combineLatest(peoples, group, (ps, g) -> {
            List<PeopleUIModel> peopleUIModels = new ArrayList<>();

            // A null group or the company feed id means everyone: every active person is returned
            // in the order of the source collection.
            if (g == null || GroupHelper.isCompanyFeed(g.id)) {
                if (ps != null) {
                    for (PeopleUIModel p : ps) {
                        if (p == null || p.people == null || !p.people.isActiveUser()) continue;

                        peopleUIModels.add(p);
                    }
                }
                return peopleUIModels;
            }

            // for group
            if (g.memberList != null && ps != null) {
                // Active people are indexed by id so that each group member can be looked up
                // directly. The result then follows the group's member order, and members who have
                // no active person are dropped.
                Map<String, PeopleUIModel> peopleUIModelMap = new HashMap<>();
               
                for (PeopleUIModel people : ps) {
                    if (people == null || people.people == null || !people.people.isActiveUser()) continue;
                    peopleUIModelMap.put(people.people.getId(), people);
                }
               
                for (GroupMember member : g.memberList) {
                    if (member == null) continue;
                   
                    PeopleUIModel memberModel = peopleUIModelMap.get(member.memberId);
                    if (memberModel != null) peopleUIModels.add(memberModel);
                }
            }

            return peopleUIModels;
        });
    }

    /**
     * isExpandTimeOffView chooses which signal counts. When it is true, only a time-off request
     * counts; when it is false, only the leave status counts. p must not be null.
     */
    public static boolean peopleHasLeave(boolean isExpandTimeOffView, People p) {
        return hasTimeOffLeave(isExpandTimeOffView, p) || hasLeaveStatus(isExpandTimeOffView, p);
    }

    public static boolean isActiveUser(boolean isActive, boolean isDeleted) {
        return isActive;
    }

    public static boolean hasTimeOffLeave(boolean isExpandTimeOffView, People p) {
        return isExpandTimeOffView && p.hasTimeOffRequest();
    }

    public static boolean hasLeaveStatus(boolean isExpandTimeOffView, People p) {
        return !isExpandTimeOffView && p.isOnLeave();
    }

    /**
     * At most one of the two flags can be true, because they need opposite values of
     * isExpandTimeOffView. With isShowLeaveStatus false the icon is hidden, but its image may
     * still be set below.
     */
    public static void bindPeopleStatus(ImageView imgStatusLeave, People people, boolean isShowLeaveStatus, boolean isExpandTimeOffView) {
        if (people == null) return;

        boolean hasLeaveStatus = hasLeaveStatus(isExpandTimeOffView, people);
        boolean hasTimeOffLeave = hasTimeOffLeave(isExpandTimeOffView, people);

        imgStatusLeave.setVisibility(isShowLeaveStatus && (hasTimeOffLeave || hasLeaveStatus) ? View.VISIBLE : View.GONE);

        // A leave status that has no display config leaves the image as it was. In recycled views
        // that can be a previous row's icon.
        if (hasLeaveStatus) {
            LeaveTypeDisplayConfig leaveStatusDisplayInfo = SocialItemUIHelper.getLeaveDisplayConfig(people.leaveStatus);
            if (leaveStatusDisplayInfo != null) {
                imgStatusLeave.setImageResource(leaveStatusDisplayInfo.iconId);
            }
        } else if (hasTimeOffLeave) {
            imgStatusLeave.setImageResource(R.drawable.ic_time_off_list);
        }
    }

    /**
     * Returns a new list without null entries and without the person whose id matches. Every kept
     * person is passed to InboxHelper.updateSurveyBotPeople on the way. An empty list or an empty
     * id gives an empty list, not a copy of the input.
     */
    public static List<People> removePeople(List<People> peoples, String peopleId) {
        List<People> result = new ArrayList<>();
        if (CollectionHelper.isEmpty(peoples) || StringHelper.isEmpty(peopleId)) {
            return result;
        }

        for (People people : peoples) {
            if (people == null || StringHelper.equals(peopleId, people.getId())) {
                continue;
            }

            InboxHelper.updateSurveyBotPeople(people);
            result.add(people);
        }

        return result;
    }

    /**
     * Builds a short recipient summary. No people gives the "To" label and one person gives the
     * fullName. Two or three people give first names joined by the format resources. Larger lists
     * name the first two and pass size - 2 to number_others; for example, five people give the
     * first two first names and 3.
     */
    public static String getPeopleSubject(Context context, List<People> peoples) {
        int size = peoples != null ? peoples.size() : 0;
        if (size == 0) {
            return context.getString(R.string.To);
        }

        StringBuilder builder = new StringBuilder();
        switch (size) {
            case 3:
                People people1 = peoples.get(0);
                People people2 = peoples.get(1);
                People people3 = peoples.get(2);
                // Inside this case size is always 3, so lastText is always the third person's
                // first name.
                String lastText = size == 3 ? people3.firstName : String.format(context.getString(R.string.number_others), size - 2);
                builder.append(
                        String.format(context.getString(R.string.name_name_and_text),
                                people1.firstName,
                                people2.firstName,
                                lastText)
                );
                break;
            case 2:
                people1 = peoples.get(0);
                people2 = peoples.get(1);
                builder.append(
                        String.format(context.getString(R.string.name_and_name),
                                people1.firstName,
                                people2.firstName)
                );
                break;
            case 1:
                people1 = peoples.get(0);
                builder.append(people1.fullName);
                break;
            default:
                people1 = peoples.get(0);
                people2 = peoples.get(1);
                people3 = peoples.get(2);
                builder.append(
                        String.format(context.getString(R.string.name_name_and_text),
                                people1.firstName,
                                people2.firstName,
                                String.format(context.getString(R.string.number_others), size - 2))
                );
                break;
        }

        return builder.toString();
    }

    /**
     * Returns the first entry with a matching id, or null if there is none or the inputs are
     * empty. Every element must be non-null, because getId is called on each one.
     */
    public static People getPeopleById(List<People> peoples, String peopleId) {
        if (CollectionHelper.isEmpty(peoples) || StringHelper.isEmpty(peopleId)) {
            return null;
        }

        for (People people : peoples) {
            if (StringHelper.equals(people.getId(), peopleId)) {
                return people;
            }
        }

        return null;
    }

    /**
     * The key tests in this group compare against fixed lower-case field keys with
     * StringHelper.equals, so "Email" with a capital letter does not match "email".
     */
    public static boolean email(String key) {
        return StringHelper.equals("email", key);
    }

    public static boolean aboutMe(String key) {
        return StringHelper.equals("aboutme", key);
    }

    public static boolean funThings(String key) {
        return StringHelper.equals("funthingsaboutme", key);
    }

    public static boolean responseAtWork(String key) {
        return StringHelper.equals("responsibilitiesatwork", key);
    }

    public static boolean personalEmail(String key) {
        return StringHelper.equals("personalemail", key);
    }

    public static boolean workPhone(String key) {
        return StringHelper.equals("workphone", key);
    }

    public static boolean cellPhone(String key) {
        return StringHelper.equals("cellphone", key);
    }

    public static boolean skypeName(String key) {
        return StringHelper.equals("skypename", key);
    }

    public static boolean hangoutsUserName(String key) {
        return StringHelper.equals("hangoutsusername", key);
    }

    public static boolean firstName(String key) {
        return StringHelper.equals("firstname", key);
    }

    public static boolean lastName(String key) {
        return StringHelper.equals("lastname", key);
    }

    public static boolean startDate(String key) {
        return StringHelper.equals("startdate", key);
    }

    public static boolean birthDate(String key) {
        return StringHelper.equals("birthdate", key);
    }

    public static boolean positionName(String key) {
        return StringHelper.equals("positionname", key);
    }

    public static boolean locationName(String key) {
        return StringHelper.equals("locationname", key);
    }

    public static boolean departmentName(String key) {
        return StringHelper.equals("departmentname", key);
    }

    /**
     * The permission tests in this group check whether a list of field keys contains the exact
     * lower-case key. A null list means no permission.
     */
    public static boolean firstNamePermission(List<String> strings) {
        return strings != null && strings.contains("firstname");
    }

    public static boolean lastNamePermission(List<String> strings) {
        return strings != null && strings.contains("lastname");
    }

    public static boolean aboutMePermission(List<String> strings) {
        return strings != null && strings.contains("aboutme");
    }

    public static boolean funThingsPermission(List<String> strings) {
        return strings != null && strings.contains("funthingsaboutme");
    }

    public static boolean responseAtWorkPermission(List<String> strings) {
        return strings != null && strings.contains("responsibilitiesatwork");
    }

    public static boolean emailPermission(List<String> strings) {
        return strings != null && strings.contains("email");
    }

    public static boolean skypeNamePermission(List<String> strings) {
        return strings != null && strings.contains("skypename");
    }

    public static boolean workPhonePermission(List<String> strings) {
        return strings != null && strings.contains("workphone");
    }

    public static boolean cellPhonePermission(List<String> strings) {
        return strings != null && strings.contains("cellphone");
    }

    public static boolean personalEmailPermission(List<String> strings) {
        return strings != null && strings.contains("personalemail");
    }

    public static boolean hangOutPermission(List<String> strings) {
        return strings != null && strings.contains("hangoutsusername");
    }

    public static boolean twitterPermission(List<String> strings) {
        return strings != null && strings.contains("twitterhandle");
    }

    public static boolean birthDayPermission(List<String> strings) {
        return strings != null && strings.contains("birthdate");
    }

    public static boolean startDatePermission(List<String> strings) {
        return strings != null && strings.contains("startdate");
    }

    public static boolean positionPermission(List<String> strings) {
        return strings != null && strings.contains("positionname");
    }

    public static boolean locationPermission(List<String> strings) {
        return strings != null && strings.contains("locationname");
    }

    public static boolean departmentPermission(List<String> strings) {
        return strings != null && strings.contains("departmentname");
    }

    public static boolean linkedInPermission(List<String> strings) {
        return strings != null && strings.contains("linkedinurl");
    }

    public static boolean yammerUrlPermission(List<String> strings) {
        return strings != null && strings.contains("yammerurl");
    }

    public static boolean facebookUrlPermission(List<String> strings) {
        return strings != null && strings.contains("facebookurl");
    }

    public static boolean instagramUrlPermission(List<String> strings) {
        return strings != null && strings.contains("instagramurl");
    }

    /**
     * Does nothing while the offline notice is showing. Otherwise it fetches a JSON string holding
     * the profile URL and turns that into a cookie-carrying web request. The resulting observable
     * is handed to the web request activity, which subscribes to it.
     */
    public static void openProfileOnWeb(Context context, String userId) {
        if (NetworkMessageHelper.isShowOffline()) return;

        String url = WebApiUrl.getViewProfileUrl(userId);
        WebRequestHelper.openWebRequestActivity(context, true, NetworkHelper.rx_2.get(url).flatMap(new Func1<HttpResult<String>, Observable<WebRequest>>() {
            @Override
            public Observable<WebRequest> call(HttpResult<String> rs) {
                // An unsuccessful HTTP result becomes an error with an empty Throwable, so the web
                // request activity gets an error and no URL.
                if (!rs.isSuccess()) {
                    return Observable.error(new Throwable());
                }

                // The response body is a JSON-encoded string, so it is deserialized into the plain
                // URL before the cookie request is built.
                String fullUrl = JsonHelper.deSerialize(String.class, rs.data, null);
                return WebRequestHelper.obsCookieRequest(fullUrl);
            }
        }));
    }

    /**
     * These Boolean flags can be null. A null person or a null flag reads as false.
     */
    public static boolean canChangeManager(People people) {
        return people != null && people.canChangeManager != null && people.canChangeManager;
    }

    public static boolean canChangePassword(People people) {
        return people != null && people.canChangePassword != null && people.canChangePassword;
    }

    public static boolean neverBeenActivated(People people) {
        return people != null && people.neverBeenActivated != null && people.neverBeenActivated;
    }

    /**
     * Despite the name, the matching person is moved to index 2 when there are more than two
     * people, or to index 1 when there are exactly two. For example, [A, B, C, D] with A as
     * current becomes [B, C, A, D]. Lists shorter than two and ids with no match are left
     * unchanged.
     */
    public static void moveCurrentToLast(List<People> peoples, String employeeId) {
        int size = peoples != null ? peoples.size() : 0;
        if (size < 2) return;

        int i = 0;
        People temp = null;

        // i counts the elements before the match. When there is no match, temp stays null and
        // nothing moves. Elements must be non-null.
        for (People user : peoples) {
            if (StringHelper.equals(employeeId, user.getId())) {
                temp = user;
                break;
            }

            i++;
        }

        if (temp != null) {
            if (size > 2 && i != 2) {
                peoples.remove(temp);
                peoples.add(2, temp);
            } else if (size == 2 && i != 1) {
                peoples.remove(temp);
                peoples.add(1, temp);
            }
        }
    }

    /**
     * Maps the Kotlin Employee into a NewPeople with the basic directory fields. The org names
     * stay unset and are filled in later by obsOrgPeople from the organization ids. A null
     * employee gives null.
     */
    public static NewPeople createPeople(Employee employee) {
        if (employee == null) return null;

        NewPeople people = new NewPeople();

        people.employeeId = employee.getId();
        people.isActive = employee.isActive();

        people.fullName = employee.getFullName();
        people.lastName = employee.getLastName();
        people.startDate = employee.getStartDate();

        people.startDate = employee.getStartDate();
        people.firstName = employee.getFirstName();
        people.managerId = employee.getManagerId();

        people.positionId = employee.getPositionId();
        people.locationId = employee.getLocationId();
        people.divisionId = employee.getDivisionId();
        people.departmentId = employee.getDepartmentId();

        people.mediumPictureId = employee.getMediumPictureId();
        // The enum values are converted through the mapping helpers below. A value those helpers
        // do not map becomes null.
        people.leaveStatus = getLeaveStatus(employee.getLeaveStatus());
        people.securityRole = getSecurityRole(employee.getSecurityRole());
        people.accountStatus = getAccountStatus(employee.getAccountStatus());
        people.currentTimeOffLeaveRequest = employee.getCurrentTimeOffLeaveRequest();

        return people;
    }

    /**
     * Starts from createPeople and then adds the detail fields, admin actions, permissions and
     * spotlight. employee must not be null, because createPeople would return null and the first
     * assignment would throw.
     */
    public static NewPeople createFullPeople(EmployeeDetail employee) {
        NewPeople people = createPeople(employee);

        people.email = employee.getEmail();
        people.aboutMe = employee.getAboutMe();
        people.avatarId = employee.getAvatarId();
        people.tenantId = employee.getTenantId();
        people.birthDate = employee.getBirthDate();
        people.updatedOn = employee.getUpdatedOn();
        people.workPhone = employee.getWorkPhone();
        people.cellPhone = employee.getCellPhone();
        people.skypeName = employee.getSkypeName();
        people.yammerUrl = employee.getYammerUrl();
        people.linkedInUrl = employee.getLinkedInUrl();
        people.googlePlusId = employee.getGooglePlusId();
        people.personalEmail = employee.getPersonalEmail();
        people.twitterHandle = employee.getTwitterHandle();
        people.smallPictureId = employee.getSmallPictureId();
        people.hangoutsUsername = employee.getHangoutsUsername();
        people.funThingsAboutMe = employee.getFunThingsAboutMe();
        people.responsibilitiesAtWork = employee.getResponsibilitiesAtWork();
        people.currentTimeOffLeaveRequest = employee.getCurrentTimeOffLeaveRequest();

        // A nested object is created only when the detail has the matching model. Otherwise
        // availableAdminActions, permissions and spotlight stay as NewPeople left them.
        EmployeeAction adminAction = employee.getAvailableAdminActions();
        if (adminAction != null) {
            people.availableAdminActions = new People.AdminActions();
            people.availableAdminActions.canResetPassword = adminAction.getCanResetPassword();
            people.availableAdminActions.canChangeAccountStatus = adminAction.getCanChangeAccountStatus();
            people.availableAdminActions.canChangeSecurityProfile = adminAction.getCanChangeSecurityProfile();
            people.availableAdminActions.canResendActivationEmail = adminAction.getCanResendActivationEmail();
        }

        EmployeePermission permissionModel = employee.getPermissions();
        if (permissionModel != null) {
            people.permissions = new PeoplePermission();
            people.permissions.readableFields = permissionModel.getReadableFields();
            people.permissions.editableFields = permissionModel.getEditableFields();
        }

        EmployeeSpotlight spotlightModel = employee.getSpotlight();
        if (spotlightModel != null) {
            people.spotlight = new People.Spotlight();
            people.spotlight.animal = spotlightModel.getAnimal();
            people.spotlight.doingNow = spotlightModel.getDoingNow();
            people.spotlight.wishToDo = spotlightModel.getWishToDo();
            people.spotlight.favorites = spotlightModel.getFavorites();
            people.spotlight.anotherJob = spotlightModel.getAnotherJob();
            people.spotlight.doingBefore = spotlightModel.getDoingBefore();
            people.spotlight.hiddenTalent = spotlightModel.getHiddenTalent();
        }

        people.canChangeManager = employee.getCanChangeManager();
        people.canChangePassword = employee.getCanChangePassword();
        people.neverBeenActivated = employee.getNeverBeenActivated();
        // A SkillModel is always attached, and canUpdate defaults to false when the detail does
        // not give a value.
        people.skills = new SkillModel();
        Boolean canUpdateSkill = employee.getCanUpdateSkill();
        people.skills.canUpdate = canUpdateSkill == null ? false : canUpdateSkill;

        return people;
    }

    /**
     * Converts between the two enums with the same names. Null, or any constant not listed, gives
     * null.
     */
    public static LeaveStatusType getLeaveStatus(drataren.workmates.kotlin.employee.model.LeaveStatusType value) {
        if (value == null) return null;

        switch (value) {
            case Available: return LeaveStatusType.Available;
            case BusinessTrip: return LeaveStatusType.BusinessTrip;
            case OutOfOffice: return LeaveStatusType.OutOfOffice;
            case Parental: return LeaveStatusType.Parental;
            case Remote: return LeaveStatusType.Remote;
            case Sick: return LeaveStatusType.Sick;
            case Vacation: return LeaveStatusType.Vacation;
        }
        return null;
    }

    /**
     * Converts role constants by name. Null, or an unlisted constant, gives null.
     */
    public static SecurityRoleType getSecurityRole(drataren.workmates.kotlin.employee.model.SecurityRoleType value) {
        if (value == null) return null;

        switch (value) {
            case None: return SecurityRoleType.None;
            case Employee: return SecurityRoleType.Employee;
            case HrAdmin: return SecurityRoleType.HrAdmin;
            case HrUser: return SecurityRoleType.HrUser;
            case ItUser: return SecurityRoleType.ItUser;
            case Manager: return SecurityRoleType.Manager;
        }
        return null;
    }

    /**
     * The Kotlin Inactive maps to the local InActive constant. Null, or an unlisted constant,
     * gives null.
     */
    public static AccountStatusType getAccountStatus(drataren.workmates.kotlin.employee.model.AccountStatusType value) {
        if (value == null) return null;

        switch (value) {
            case Active: return AccountStatusType.Active;
            case Inactive: return AccountStatusType.InActive;
            case PendingActivation: return AccountStatusType.PendingActivation;
        }
        return null;
    }

    /**
     * Fills the org names of every NewPeople in the temporary-people map from the cached
     * organization data, and re-emits the same map. The People objects are changed in place.
     * Returns null when no TempPeopleStore is registered.
     */
    public static Observable<Map<String, People>> obsOrgPeople() {
        TempPeopleStore tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
        if (tempPeopleStore == null) return null;

        Observable<Map<String, People>> obsTempPeople = tempPeopleStore.obsTempPeople;
        Observable<TempOrgData> obsOrganization = tempPeopleStore.obsOrganization;

        return Observable.combineLatest(obsTempPeople, obsOrganization,
                (temps, data) -> {
                    // With no organization data yet, the map is emitted unchanged. An id missing
                    // from a lookup table sets that name to null. A table that is itself null
                    // leaves the name untouched.
                    if (data != null) {
                        for (Map.Entry<String, People> t : temps.entrySet()) {
                            People p = t.getValue();
                            NewPeople np = p instanceof NewPeople ? (NewPeople) p : null;
                            if (np == null) continue;

                            if (data.positions != null) {
                                Organization org = data.positions.get(np.positionId);
                                np.positionName = org == null ? null : org.getTitle();
                            }

                            if (data.locations != null) {
                                Organization org = data.locations.get(np.locationId);
                                np.locationName = org == null ? null : org.getTitle();
                            }

                            if (data.divisions != null) {
                                Organization org = data.divisions.get(np.divisionId);
                                np.divisionName = org == null ? null : org.getTitle();
                            }

                            if (data.departments != null) {
                                Organization org = data.departments.get(np.departmentId);
                                np.departmentName = org == null ? null : org.getTitle();
                            }
                        }
                    }
                    return temps;
                });
    }

    /**
     * Single-person form of obsOrgPeople. It emits the temp person with the given id, with names
     * filled from the organization data, or null when the map has no such id. Returns null when
     * the store or the id is missing.
     */
    public static Observable<People> obsOrgPeople(final String tempPeopleId) {
        TempPeopleStore tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
        if (tempPeopleStore == null || tempPeopleId == null) return null;

        Observable<Map<String, People>> obsTempPeople = tempPeopleStore.obsTempPeople;
        Observable<TempOrgData> obsOrganization = tempPeopleStore.obsOrganization;

        return Observable.combineLatest(obsTempPeople, obsOrganization,
                (temps, data) -> {
                    People p = temps.get(tempPeopleId);
                    if (data != null) {
                        NewPeople np = p instanceof NewPeople ? (NewPeople) p : null;
                        if (np != null) {
                            if (data.positions != null) {
                                Organization org = data.positions.get(np.positionId);
                                np.positionName = org == null ? null : org.getTitle();
                            }

                            if (data.locations != null) {
                                Organization org = data.locations.get(np.locationId);
                                np.locationName = org == null ? null : org.getTitle();
                            }

                            if (data.divisions != null) {
                                Organization org = data.divisions.get(np.divisionId);
                                np.divisionName = org == null ? null : org.getTitle();
                            }

                            if (data.departments != null) {
                                Organization org = data.departments.get(np.departmentId);
                                np.departmentName = org == null ? null : org.getTitle();
                            }
                        }
                    }

                    return p;
                });
    }

    /**
     * Looks in the map first and then in EmployeeHelper's loaded employees. If both fail, it
     * records the id as missing and returns an inactive placeholder with the localized unknown
     * name. So a non-null id never yields null, and peoples must be non-null.
     */
    public static People getPeople(Map<String, People> peoples, String peopleId) {
        if(peopleId == null) return null;

        People p = peoples.get(peopleId);
        if (p == null) {
            Employee employee = EmployeeHelper.INSTANCE.loadEmployee(peopleId);
            if (employee != null) {
                p = createPeople(employee);
            }
        }

        if (p == null) {
            EmployeeHelper.INSTANCE.addMissing(peopleId);

            Resources resources = UIHelper.getResources();
            // When no Resources object is available, the placeholder's name falls back to "".
            String unknown = resources != null ? resources.getString(R.string.Unknown_User) : "";
            p = new People(unknown, "", "",
                    "unknown@unknown.com");
            EmployeeHelper.INSTANCE.addMissing(peopleId);
            p.isActive = false;
            p.fullName = unknown;
            p.employeeId = peopleId;
        }

        return p;
    }

    /**
     * Builds an active placeholder carrying the system bot label and the given id.
     * UIHelper.getResources must be non-null here.
     */
    public static People getSystemBot(String peopleId) {
        String systemBot = UIHelper.getResources().getString(R.string.System_Bot);
        People p = new People(systemBot, "", "", "unknown@unknown.com");
        p.isActive = true;
        p.fullName = systemBot;
        p.employeeId = peopleId;

        return p;
    }

    /**
     * If people is the current user, the org names from the map's copy are copied onto it and
     * people is returned. Otherwise the map's entry for currentUserId is returned, which may be
     * null.
     */
    public static People getCurrentPeople(Map<String, People> userMap, People people, String currentUserId) {
        People updated = userMap.get(currentUserId);

        if (people != null && StringHelper.equals(people.employeeId, currentUserId)) {
            if (updated != null) {
                people.positionName = updated.positionName;
                people.locationName = updated.locationName;
                people.divisionName = updated.divisionName;
                people.departmentName = updated.departmentName;
            }

            return people;
        }

        return updated;
    }

    /**
     * The reverse of getCurrentPeople: when update is the current user, it takes the org names
     * from people. Nothing is returned; update is changed in place.
     */
    public static void updateCurrentPeople(People people, People update, String currentUserId) {
        if (update != null && StringHelper.equals(update.employeeId, currentUserId) && people != null) {
            update.positionName = people.positionName;
            update.locationName = people.locationName;
            update.divisionName = people.divisionName;
            update.departmentName = people.departmentName;
        }
    }

    /**
     * Keys each mention by its employee id and skips mentions without one. A mention with no
     * Employee still gets an entry, with a null value, because createPeople(null) returns null.
     * Items must be non-null.
     */
    public static Map<String, People> getPeopleMap(List<MentionModel> empList) {
        HashMap<String, People> map = new HashMap<>();
        if (empList == null) return map;

		for (MentionModel item : empList) {
            Employee emp = item.getEmployee();
            String empId = item .getEmployeeId();
            if (empId == null) continue;

			map.put(empId, createPeople(emp));
		}

        return map;
    }

    /**
     * Gives a drawable id and a label for an action link. A null item or an unlisted type gives
     * (0, null), so callers should treat 0 as "no icon".
     */
    public static Pair<Integer, String> getLinks(Context context, ActionLink item) {
        if (item == null) return new Pair<>(0, null);

        int imageId = 0;
        String label = null;
        ActionLinkType actionType = item.getActionType();

        if (actionType != null) {
            switch (actionType) {
                case AddBonus:
                    label = context.getString(R.string.Add_Bonus);
                    imageId = R.drawable.icn_coin;
                    break;

                case ChangePosition:
                    label = context.getString(R.string.Change_Position);
                    imageId = R.drawable.icn_case;
                    break;

                case ChangeSalary:
                    label = context.getString(R.string.Change_Salary);
                    imageId = R.drawable.icn_money;
                    break;

                case ChangeStartDate:
                    label = context.getString(R.string.Change_Start_Date);
                    imageId = R.drawable.icn_calendar;
                    break;

                case ChangeEmploymentStatus:
                    label = context.getString(R.string.Change_Employment_Status);
                    imageId = R.drawable.icn_person_check;
                    break;

                case InitiateRehire:
                    label = context.getString(R.string.Initiate_Hire);
                    imageId = R.drawable.ic_publish;
                    break;

                case TerminateEmployee:
                    label = EmployeeHelper.INSTANCE.terminateEmployeeText(context, null);
                    imageId = R.drawable.icn_remove;
                    break;

                // Custom history entries use the link's own label instead of a string resource.
                case AddCustomHistory:
                    label = item.getLabel();
                    imageId = R.drawable.icn_action;
                    break;
            }
        }

        return new Pair<>(imageId, label);
    }

    /**
     * Inactive people get the localized inactive marker after their first name, for example "Ann
     * (inactive)". Without a context the plain first name is returned, and a null person gives "".
     */
    public static String getFirstName(Context context, People people) {
        if (context != null && people != null && !people.isActive) {
            return String.format("%s (%s)", people.firstName, context.getString(R.string.inactive));
        }

        return people == null ? "" : people.firstName;
    }

    /**
     * Same rule as getFirstName, applied to fullName.
     */
    public static String getFullName(Context context, People people) {
        if (context != null && people != null && !people.isActive) {
            return String.format("%s (%s)", people.fullName, context.getString(R.string.inactive));
        }

        return people == null ? "" : people.fullName;
    }

    /**
     * A null context gives 0. Inactive people always get the secondary text colour. For active or
     * null people, a colorId of 0 means "use the primary colour", and any other value is returned
     * as it is.
     */
    public static int getPeopleTextColor(Context context, People people, int colorId) {
        if (context == null) return 0;

        if (people != null && !people.isActive) {
            return drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.getColor(context, R.color.text_second_color);
        }

        return colorId == 0 ? drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.getColor(context, R.color.text_primary_color) : colorId;
    }

    /**
     * Boolean form of the same rule: active uses colorId or, when colorId is 0, the primary
     * colour; inactive uses the secondary colour.
     */
    public static int getPeopleTextColor(Context context, boolean isActive, int colorId) {
        if (context == null) return 0;

        if (isActive) return colorId == 0 ? drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.getColor(context, R.color.text_primary_color): colorId;
        return drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.getColor(context, R.color.text_second_color);
    }

    /**
     * Starts the favorite update action, then shows the snackbar at once without waiting for the
     * action's result. Only the "added" message offers a View All action, which opens
     * FavoriteActivity.
     */
    public static void updateFavorite(Context context, String employeeId, List<String> customSnackBarActions, boolean isFavorite) {
        new UpdateFavoriteEmployeeAction(employeeId, isFavorite, customSnackBarActions).start();

        if (isFavorite) {
            SnackBarMessage.showNotification(
                context.getString(R.string.Added_to_Favorites),
                context.getString(R.string.View_All),
                () -> ActivityHelper.INSTANCE.startActivity(context, FavoriteActivity.class, null)
            );
        } else {
            SnackBarMessage.showNotification(context.getString(R.string.Removed_from_Favorites));
        }
    }

    /**
     * Wraps each employee's converted NewPeople in a PeopleUIModel carrying its online flag and a
     * null date. Elements must be non-null, and an empty or null list gives a new empty list.
     */
    public static List<PeopleUIModel> employeeToPeople(List<EmployeeUIModel> employees) {
        if (CollectionHelper.isEmpty(employees)) {
            return new ArrayList<>();
        }

        ArrayList<PeopleUIModel> setItems = new ArrayList<>();
        for (EmployeeUIModel e : employees) {
            NewPeople people = PeopleHelper.createPeople(e.getEmployee());

            PeopleUIModel model = new PeopleUIModel(people, e.isOnline(), null);
            setItems.add(model);
        }
        return setItems;
    }

    public static LeaveStatusType parseLeaveStatus(String value) {
        // value must not be null, since a switch on a null String throws NullPointerException.
        // Matching is exact and case-sensitive, and any string not listed, including "Available",
        // gives null.
        switch (value) {
            case "Sick":return LeaveStatusType.Sick;
            case "Remote":return LeaveStatusType.Remote;
            case "Vacation":return LeaveStatusType.Vacation;
            case "Parental":return LeaveStatusType.Parental;
            case "BusinessTrip":return LeaveStatusType.BusinessTrip;
            case "OutOfOffice":return LeaveStatusType.OutOfOffice;
        }
        return null;
    }

    /**
     * Appends three placeholder rows (i runs from 0 to 2) flagged isEmpty, built on blank People.
     * Each is given the time of the call.
     */
    public static void addLoadingPeople(ArrayList<PeopleUIModel> list) {
        for (int i = 0; i <= 2; i++) {
            PeopleUIModel model = new PeopleUIModel(new People(), false, new Date());
            model.isEmpty = true;
            list.add(model);
        }
    }

    /**
     * Exact, case-sensitive membership test of the person's email against a fixed list. A null
     * person or an empty email gives false.
     */
    public static boolean isTestEmail(People p) {
        String email = p != null ? p.email : null;
        if (StringHelper.isEmpty(email)) return false;

        List<String> list = new ArrayList<>();

        list.add("tester01@mail.example");
        list.add("tester02@mail.example");
        list.add("tester03@mail.example");
        list.add("tester04@mail.example");
        list.add("tester05@mail.example");
        list.add("tester06@mail.example");
        list.add("tester07@mail.example");
        list.add("tester08@mail.example");
        list.add("tester09@mail.example");

        list.add("tester10@mail.example");
        list.add("tester11@mail.example");

        list.add("tester12@mail.example");

        return list.contains(email);
    }
}
