/*
 * Returns fixed English labels that name user actions in the app. No label depends on state or
 * locale. Two of them format two parts into the text.
 */
package drataren.workmates.shared.localize;

public class Localize {
    public String loadTask() {
        return "Load Tasks";
    }

    /**
     * Null parts become empty strings, so viewTaskDetail(null, "B") gives "View Task Details -  -
     * B".
     */
    public String viewTaskDetail(String text1, String text2) {
        return String.format(
                "View Task Details - %s - %s",
                text1 != null ? text1 : "",
                text2 != null ? text2 : ""
        );
    }

    /**
     * Formats the same way as viewTaskDetail; completeTask("A", null) gives "Complete Task - A -
     * ".
     */
    public String completeTask(String text1, String text2) {
        return String.format(
                "Complete Task - %s - %s",
                text1 != null ? text1 : "",
                text2 != null ? text2 : ""
        );
    }

    public String cancelTask() {
        return "Cancel Task";
    }

    public String completeOnWeb() {
        return "Click on Complete on web/Go to web button";
    }

    public String filterTaskStatus() {
        return "Filter tasks by Status";
    }

    public String filterTaskDueSoon() {
        return "Filter tasks by using Due Soon filter";
    }

    public String filterTaskMyTask() {
        return "Filter tasks by using My Task filter";
    }

    public String filterTaskApplication() {
        return "Filter tasks by using Application filter";
    }

    public String searchTask() {
        return "Search Tasks";
    }

    /**
     * From here the labels cover the feed, then calendar, favourites and channels.
     */
    public String loadFeed() {
        return "Load Feed";
    }

    public String searchFeed() {
        return "Search Feed";
    }

    public String filterByPostType() {
        return "Filter by Post Type";
    }

    public String filterByPostBy() {
        return "Filter by Posted By";
    }

    public String createPost() {
        return "Create post";
    }

    public String giveKudos() {
        return "Give Kudos";
    }

    public String reactToPost() {
        return "React to Posts";
    }

    public String viewReaction() {
        return "View Reactions";
    }

    public String commentToPost() {
        return "Comment to Posts";
    }

    public String viewPost() {
        return "View Post";
    }

    public String viewComment() {
        return "View Comments";
    }

    public String deletePost() {
        return "Delete Post";
    }

    public String loadCalendar() {
        return "Load Calendar";
    }

    public String loadFavourite() {
        return "Load Favourites";
    }

    public String editFavourite() {
        return "Edit Favourites";
    }

    public String addFavourite() {
        return "Add people to favourite list";
    }

    public String loadMyChannel() {
        return "Load My Channels";
    }

    public String loadDiscover() {
        return "Load Discover";
    }

    public String loadChannelDetailFromMyChannel() {
        return "Load Channel Details from my Channcels";
    }

    public String loadChannelDetailFromDiscover() {
        return "Load Channel Details from Discover";
    }

    public String joinChannel() {
        return "Join Channel";
    }

    public String createChannel() {
        return "Create Channel";
    }

    public String editChannel() {
        return "Edit Channel";
    }

    public String deleteChannel() {
        return "Delete Channel";
    }

    /**
     * Settings, sharing and login labels follow, then people and dashboard.
     */
    public String loadSetting() {
        return "Load settings";
    }

    public String setNotification() {
        return "Set notifications";
    }

    public String setEmaiNotification() {
        return "Set Email notifications";
    }

    public String setSound() {
        return "Set Sound";
    }

    public String changePassword() {
        return "Change Password";
    }

    public String changePassCode() {
        return "Set/Change Passcode Lock";
    }

    public String loadSharingOption() {
        return "Load Sharing options";
    }

    public String sendSharing() {
        return "Send out sharing";
    }

    public String sendInvite() {
        return "Send out invite to friends";
    }

    public String login() {
        return "Login";
    }

    public String loadPeople() {
        return "Load People";
    }

    public String searchPeople() {
        return "Search people";
    }

    public String loadDashboard() {
        return "Load Dashboard";
    }

    public String addTimeOffDashboard() {
        return "Add Time Off";
    }

    public String viewBalanceDashboard() {
        return "View Available Balances";
    }

    public String viewTaskDashboard() {
        return "View tasks from Task widget";
    }

    public String viewProfilePeople() {
        return "View Employee profile from anywhere in the app";
    }

    public String viewDirectReportDashboard() {
        return "View direct reports from Team widget";
    }

    /**
     * Notification labels, then conversation and inbox labels to the end.
     */
    public String clickOnNotification() {
        return "Click on Notification bell";
    }

    public String clickOnNotificationItem() {
        return "Click on Notification items";
    }

    public String viewConversationList() {
        return "View Conversation List";
    }

    public String viewConversationDetail() {
        return "View Conversation Detail";
    }

    public String createConversation() {
        return "Create Conversation";
    }

    public String deleteConversations() {
        return "Delete Conversations";
    }

    public String archiveConversations() {
        return "Archive Conversations";
    }

    public String unarchiveConversations() {
        return "Unarchive Conversations";
    }

    public String filterUnread() {
        return "Filter Unread";
    }

    public String searchInInbox() {
        return "Searching in Inbox";
    }

    public String muteConversations() {
        return "Mute Conversations";
    }

    public String unmuteConversations() {
        return "Unmute Conversations";
    }
}
