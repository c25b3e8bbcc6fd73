/*
 * Builds the post-type filter in three groups: regular, company and system posts. Each group is
 * added as a header through addGroupFilter, followed by its filters through addFilters. The call
 * order therefore sets the order in which groups and filters appear.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.page.store.PageHelper;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.social.models.constants.FilterPostType;

public class PostFilterDialog extends FilterDialog {
    public PostFilterDialog(Context context) {
        super(context);

        // Changes only the icon and label of the status filter; its value stays
        // FilterPostType.Status either way.
        boolean timeOffEnabled = SettingStore.instance.isTimeOffEnabled();
        List<Filter> list = new ArrayList<>();

        //Group regular Posts
        if (SettingHelper.isKudosEnabled()) {
            // Kudos is offered only when the setting helper reports it as enabled.
            list.add(new Filter(R.drawable.icn_kudos, context.getString(R.string.Kudos), FilterPostType.Kudos.toString()));
        }
        list.add(new Filter(R.drawable.icn_poll, context.getString(R.string.Polls), FilterPostType.Polls.toString()));
        list.add(new Filter(R.drawable.icn_post, context.getString(R.string.Simple_Posts), FilterPostType.SimplePosts.toString()));
        list.add(new Filter(timeOffEnabled ? R.drawable.icn_time_off : R.drawable.icn_status, context.getString(timeOffEnabled ? R.string.time_off : R.string.social_menu_status), FilterPostType.Status.toString()));
        addGroupFilter(context.getString(R.string.Regular_Posts));
        addFilters(list);
        // The same list is emptied and refilled for the next group.
        list.clear();

        //Group company Posts
        list.add(new Filter(R.drawable.icn_advocacy, context.getString(R.string.Advocacies), FilterPostType.Advocacies.toString()));
        list.add(new Filter(R.drawable.icn_announcement, context.getString(R.string.Announcements), FilterPostType.Announcements.toString()));
        list.add(new Filter(R.drawable.icn_event, context.getString(R.string.Events), FilterPostType.Events.toString()));
        list.add(new Filter(R.drawable.icn_newhires, context.getString(R.string.new_hires), FilterPostType.RecentHires.toString()));
        // The label comes from PageHelper rather than from a string resource.
        list.add(new Filter(R.drawable.ic_page, PageHelper.INSTANCE.pagesText(context, null), FilterPostType.PagePosts.toString()));
        list.add(new Filter(R.drawable.ic_promotion, context.getString(R.string.promotion), FilterPostType.Promotion.toString()));
        addGroupFilter(context.getString(R.string.Company_Posts));
        addFilters(list);
        list.clear();

        //Group system posts
        list.add(new Filter(R.drawable.icn_anniversary, context.getString(R.string.Anniversaries), FilterPostType.Anniversaries.toString()));
        list.add(new Filter(R.drawable.icn_birthday, context.getString(R.string.Birthdays), FilterPostType.Birthdays.toString()));
        list.add(new Filter(R.drawable.icn_spotlight, context.getString(R.string.Spotlights), FilterPostType.Spotlights.toString()));
        addGroupFilter(context.getString(R.string.System_Posts));
        addFilters(list);
        list.clear();

        setTitle(context.getString(R.string.Post_Types));
    }
}
