/*
 * Converts feed posts between the local feed store model (FeedItem), the SocialItem hierarchy
 * built by SocialItemFactory and the wire-level ApiSocialItem, and holds the post logic around
 * them: mention and hashtag parsing, local reaction counting, feed query URLs, sharing,
 * mandatory-read confirmation and composer settings. Store data goes through createItem into an
 * ApiSocialItem and then through SocialItemFactory into a SocialItem, while updateItem and convert
 * take a SocialItem back to an ApiSocialItem. Mentions live in post text as @[name](id):
 * spanToRawText writes that form from editor spans, and MENTION_PATTERN reads it back. sharePost
 * and confirmMandatory show a progress indicator, run their request on a new thread and hide the
 * indicator on the main thread on both the success and the error path. Every member is static, so
 * the two public flags are mutable state shared across the whole process.
 */
package drataren.workmates.social.business;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drataren.android.framework.function.IAction1;
import drataren.android.framework.helper.ThreadHelper;
import drataren.android.network.HttpResult;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.account.model.MessageModel;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.analytic.model.PostShareItem;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupSetting;
import drataren.workmates.group.model.constants.MemberType;
import drataren.workmates.group.model.constants.NotifyAudiencePostType;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.feed.action.UpdateFeedAction;
import drataren.workmates.kotlin.feed.model.AnimationType;
import drataren.workmates.kotlin.feed.model.ArticleDetail;
import drataren.workmates.kotlin.feed.model.ArticleType;
import drataren.workmates.kotlin.feed.model.CheckIn;
import drataren.workmates.kotlin.feed.model.CommentItem;
import drataren.workmates.kotlin.feed.model.ContentType;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.model.LeaveType;
import drataren.workmates.kotlin.feed.model.PollAnswer;
import drataren.workmates.kotlin.feed.model.PollDetail;
import drataren.workmates.kotlin.feed.model.Reaction;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.kudos.model.KudosBackgroundItem;
import drataren.workmates.kotlin.kudos.model.KudosBadgeItem;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.RatingHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.ActionModel;
import drataren.workmates.kotlin.upload.worker.WorkerHelper;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.model.SignatureData;
import drataren.workmates.shared.model.WebRequest;
import drataren.workmates.shared.model.SignaturePoint;
import drataren.workmates.shared.receiver.PostShareReceiver;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.AcceptDialog;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.ConfirmModel;
import drataren.workmates.social.models.EventDetails;
import drataren.workmates.social.models.FeedFilter;
import drataren.workmates.social.models.PollAnswerItem;
import drataren.workmates.social.models.PollDetails;
import drataren.workmates.social.models.PostShareModel;
import drataren.workmates.social.models.PostUIModel;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.models.SocialLocation;
import drataren.workmates.social.models.api.ApiReaction;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.api.CommentPermission;
import drataren.workmates.social.models.api.PostPermission;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.models.item.AnniversarySocialItem;
import drataren.workmates.social.models.item.BirthdaySocialItem;
import drataren.workmates.social.models.item.CompanyEventSocialItem;
import drataren.workmates.social.models.item.HireSocialItem;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.LeaveSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.models.item.SpotlightSocialItem;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.models.item.TimeOffLeaveSocialItem;
import drataren.workmates.social.models.item.UserPostItem;
import drataren.workmates.social.timeline.store.actions.UpdateSocialAction;
import drataren.workmates.social.ui.widget.customEditText.LinkSpan;
import drataren.workmates.social.ui.widget.customEditText.MentionSpan;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SocialItemHelper {
    /**
     * Matches a stored mention such as "@[Jo](e1)": group 1 is the display name and group 2 the
     * employee id. The lazy quantifiers stop each match at the first closing bracket and
     * parenthesis, so "@[A](1) and @[B](2)" gives two matches rather than one spanning both.
     */
    public final static Pattern MENTION_PATTERN = Pattern.compile("@\\[(.*?)\\]\\((.*?)\\)");
    /**
     * Writes the same shape that MENTION_PATTERN reads, so a mention written by spanToRawText can
     * be parsed again by extractMentionIds and getMentionFromText.
     */
    private final static String MENTION_FORMAT = "@[%s](%s)";
    /**
     * Entries are lowercase because getFirstLegalHashtag lowercases each tag it finds before
     * looking it up here.
     */
    private static final String[] SUPPORTED_HASHTAG = new String[]{"#newhire", "#thanks", "#congrats"};

    /**
     * Public mutable statics with no synchronisation; any code in the process can read or change
     * them at any time.
     */
    public static boolean isShowApproval;
    public static boolean showPublishAnnouncement;

    /**
     * A null person yields an ActionModel with empty text and value, so callers such as getSubText
     * can format sentences without null checks. Otherwise the text is the full name and the value
     * is a localized detail action built from the person's active flag and id.
     */
    public static ActionModel peopleAction(People people) {
        if (people == null) return new ActionModel("", "", false);
        return new ActionModel(people.fullName, LocalizeHelper.INSTANCE.detailAction(people.isActive, people.getId()), false);
    }

    /**
     * Fills an existing ApiSocialItem from a SocialItem, the reverse of SocialItemFactory. Nothing
     * happens when either argument is null. Fields are overwritten, never merged, so values
     * already set on newItem are lost for every field copied here.
     */
    public static void updateItem(ApiSocialItem newItem, SocialItem baseEntity) {
        if (newItem == null || baseEntity == null) return;

        // The post id is kept in postId on the SocialItem but in id on the API model, so that
        // field is renamed while the rest are copied under the same name.
        newItem.tag = baseEntity.tag;
        newItem.id = baseEntity.postId;
        newItem.title = baseEntity.title;
        newItem.groupId = baseEntity.groupId;
        newItem.authorId = baseEntity.authorId;
        newItem.contentType = baseEntity.contentType;
        newItem.createdOn = baseEntity.createdOn;
        newItem.pinnedDate = baseEntity.pinnedDate;
        newItem.publishedDate = baseEntity.publishedDate;
        newItem.acknowledgedOn = baseEntity.acknowledgedOn;
        newItem.commentCount = baseEntity.commentCount;
        newItem.totalReactionCount = baseEntity.totalReactionCount;
        newItem.numberOfAnniversaryYears = baseEntity.numberOfAnniversaryYears;
        newItem.isPinned = baseEntity.isPinned;
        newItem.isPending = baseEntity.isPending;
        newItem.isPublished = baseEntity.isPublished;
        newItem.isPostEdited = baseEntity.isPostEdited;
        newItem.isAcknowledged = baseEntity.isAcknowledged;
        newItem.notifyAudience = baseEntity.notifyAudience;
        newItem.isAutoGenerated = baseEntity.isAutoGenerated;
        newItem.canApprovePending = baseEntity.canApprovePending;
        newItem.areCommentsEnabled = baseEntity.areCommentsEnabled;
        newItem.notificationSmsText = baseEntity.notificationSmsText;
        newItem.isCompanyAnnouncement = baseEntity.isCompanyAnnouncement;
        newItem.notifyAudienceUsingSms = baseEntity.notifyAudienceUsingSms;
        newItem.notifyAudienceUsingPush = baseEntity.notifyAudienceUsingPush;
        newItem.hasAnnouncementBeenRead = baseEntity.hasAnnouncementBeenRead;
        newItem.notifyAudienceUsingEmail = baseEntity.notifyAudienceUsingEmail;
        newItem.privacyType = baseEntity.privacyType;
        newItem.coverImageId = baseEntity.coverImageId;
        newItem.postPermissions = baseEntity.postPermissions;
        newItem.commentPermissions = baseEntity.commentPermissions;
        newItem.settingsPermissions = baseEntity.settingsPermissions;
        newItem.weatherAlertBundleId = baseEntity.weatherAlertBundleId;
        newItem.weatherAlertFeatureId = baseEntity.weatherAlertFeatureId;
        newItem.kudosBackgroundImageId = baseEntity.kudosBackgroundImageId;
        newItem.kudosBackgroundImageName = baseEntity.kudosBackgroundImageName;
        newItem.newHireEmployeePositionName = baseEntity.newHireEmployeePositionName;
        newItem.newHireEmployeeLocationName = baseEntity.newHireEmployeeLocationName;
        newItem.coverResourceCropParametersCsv = baseEntity.coverResourceCropParametersCsv;
        newItem.coverResourceCropParametersCsvHeaderView = baseEntity.coverResourceCropParametersCsvHeaderView;
        newItem.privacies = baseEntity.privacies;
        newItem.pollDetails = baseEntity.pollDetails;
        newItem.assignedReactions = baseEntity.assignedReactions;
        newItem.signature = baseEntity.signature;
        newItem.socialPageId = baseEntity.socialPageId;
        newItem.ghostwriterId = baseEntity.ghostwriterId;
        newItem.socialPageInfo = baseEntity.socialPageInfo;
        // A shared post is converted recursively through convert, which returns null for a null
        // SocialItem, so the recursion stops at the innermost shared post.
        newItem.sharedPost = SocialItemHelper.convert(baseEntity.sharedPost);
        newItem.isSignatureRequired = baseEntity.isSignatureRequired;
        newItem.isCurrentEmployeeAudience = baseEntity.isCurrentEmployeeAudience;

        // These checks are independent ifs, not else-ifs, so an item matching several types runs
        // each matching block, and a later block overwrites fields such as leavingOn and
        // returningOn that an earlier block set.
        if (baseEntity instanceof UserPostItem) {
            newItem.content = ((UserPostItem) baseEntity).content;
            newItem.checkin = ((UserPostItem) baseEntity).checkin;
            newItem.feelingType = ((UserPostItem) baseEntity).feelingType;
            newItem.taggedEmployees = ((UserPostItem) baseEntity).taggedEmployeeIds;
        }
        if (baseEntity instanceof AnniversarySocialItem) {
            newItem.animation = ((AnniversarySocialItem) baseEntity).animation;
        }
        if (baseEntity instanceof BirthdaySocialItem) {
            newItem.animation = ((BirthdaySocialItem) baseEntity).animation;
        }
        if (baseEntity instanceof CompanyEventSocialItem) {
            newItem.eventDetails = ((CompanyEventSocialItem) baseEntity).eventDetails;
        }
        if (baseEntity instanceof HireSocialItem) {
            newItem.newHireId = ((HireSocialItem) baseEntity).newHireId;
        }
        if (baseEntity instanceof KudosSocialItem) {
            newItem.badge = ((KudosSocialItem) baseEntity).badge;
            newItem.givenByEmployeeId = ((KudosSocialItem) baseEntity).givenByEmployeeId;
            newItem.givenToEmployeeIds = ((KudosSocialItem) baseEntity).givenToEmployeeIds;
        }
        if (baseEntity instanceof LeaveSocialItem) {
            newItem.status = ((LeaveSocialItem) baseEntity).status;
            newItem.isStatusNowActive = ((LeaveSocialItem) baseEntity).isStatusNowActive;
            newItem.returningOn = ((LeaveSocialItem) baseEntity).returningOn;
            newItem.leavingOn = ((LeaveSocialItem) baseEntity).leavingOn;
        }
        if (baseEntity instanceof SpotlightSocialItem) {
            newItem.spotlightQuestionsAndAnswers = ((SpotlightSocialItem) baseEntity).spotlightQuestionsAndAnswers;
        }
        if (baseEntity instanceof TextSocialItem) {
            newItem.media = ((TextSocialItem) baseEntity).media;
            newItem.attachments = ((TextSocialItem) baseEntity).attachments;
            newItem.articleDetails = ((TextSocialItem) baseEntity).articleDetails;
        }
        if (baseEntity instanceof TimeOffLeaveSocialItem) {
            newItem.timeOffAvailabilityStatus = ((TimeOffLeaveSocialItem) baseEntity).timeOffAvailabilityStatus;
            newItem.isStatusNowActive = ((TimeOffLeaveSocialItem) baseEntity).isStatusNowActive;
            newItem.returningOn = ((TimeOffLeaveSocialItem) baseEntity).returningOn;
            newItem.leavingOn = ((TimeOffLeaveSocialItem) baseEntity).leavingOn;
        }
    }

    /**
     * Maps a store FeedItem to an ApiSocialItem. A null source returns null, which also ends the
     * recursion for shared posts. Enum values are mapped by name from the feed model enums to the
     * social constants, nested objects are rebuilt as new instances, and list fields are assigned
     * from the source getters without being copied.
     */
    public static ApiSocialItem createItem(FeedItem source) {
        if (source == null) return null;
        ApiSocialItem apiItem = new ApiSocialItem();
        apiItem.id = source.getId();
        apiItem.tag = source.getTag();
        apiItem.title = source.getTitle();
        apiItem.groupId = source.getGroupId();
        apiItem.content = source.getContent();
        apiItem.authorId = source.getAuthorId();
        apiItem.newHireId = source.getNewHireId();
        apiItem.signature = source.getSignature();
        apiItem.isPostEdited = source.isPostEdited();
        apiItem.feelingType = source.getFeelingType();
        apiItem.privacyType = source.getPrivacyType();
        apiItem.coverImageId = source.getCoverImageId();
        apiItem.socialPageId = source.getSocialPageId();
        apiItem.ghostwriterId = source.getGhostwriterId();
        apiItem.isAutoGenerated = source.isAutoGenerated();
        apiItem.socialPageInfo = source.getSocialPageInfo();
        // The store keeps last-changed time as a number of milliseconds, which is wrapped in a
        // Date here; parseSocialItems later copies this value onto the SocialItem.
        apiItem.lastChanged = new Date(source.getLastChanged());
        apiItem.canApprovePending = source.getCanApprovePending();
        apiItem.givenByEmployeeId = source.getGivenByEmployeeId();
        apiItem.promotedEmployeeId = source.getPromotedEmployeeId();
        apiItem.givenToEmployeeIds = source.getGivenToEmployeeIds();
        apiItem.isCompanyAnnouncement = source.isCompanyAnnouncement();
        apiItem.weatherAlertBundleId = source.getWeatherAlertBundleId();
        apiItem.weatherAlertFeatureId = source.getWeatherAlertFeatureId();
        apiItem.kudosBackgroundImageId = source.getKudosBackgroundImageId();
        apiItem.hasAnnouncementBeenRead = source.getHasAnnouncementBeenRead();
        apiItem.kudosBackgroundImageName = source.getKudosBackgroundImageName();
        apiItem.kudosBackgroundTextColor = source.getKudosBackgroundTextColor();
        apiItem.timeOffAvailabilityStatus = source.getTimeOffAvailabilityStatus();
        apiItem.hasKudosWaitingForApproval = source.getHasKudosWaitingForApproval();
        apiItem.kudosBackgroundOverlayColor = source.getKudosBackgroundOverlayColor();
        apiItem.newHireEmployeePositionName = source.getNewHireEmployeePositionName();
        apiItem.newHireEmployeeLocationName = source.getNewHireEmployeeLocationName();
        apiItem.kudosBackgroundCropParameters = source.getKudosBackgroundCropParameters();
        apiItem.coverResourceCropParametersCsv = source.getCoverResourceCropParametersCsv();
        apiItem.coverResourceCropParametersCsvHeaderView = source.getCoverResourceCropParametersCsvHeaderView();

        // A null status, or a value with no case below, leaves apiItem.status unassigned rather
        // than failing.
        LeaveType status = source.getStatus();
        if (status != null) {
            switch (status) {
                case OutOfOffice:
                    apiItem.status = LeaveStatusType.OutOfOffice;
                    break;
                case BusinessTrip:
                    apiItem.status = LeaveStatusType.BusinessTrip;
                    break;
                case Available:
                    apiItem.status = LeaveStatusType.Available;
                    break;
                case Vacation:
                    apiItem.status = LeaveStatusType.Vacation;
                    break;
                case Parental:
                    apiItem.status = LeaveStatusType.Parental;
                    break;
                case Remote:
                    apiItem.status = LeaveStatusType.Remote;
                    break;
                case Sick:
                    apiItem.status = LeaveStatusType.Sick;
                    break;
            }
        }

        // Same name-for-name mapping as the status switch; a feed content type with no case here
        // leaves apiItem.contentType unassigned.
        ContentType contentType = source.getContentType();
        if (contentType != null) {
            switch (contentType) {
                case TextPost:
                    apiItem.contentType = drataren.workmates.social.models.constants.ContentType.TextPost;
                    break;
                case KudosPost:
                    apiItem.contentType = drataren.workmates.social.models.constants.ContentType.KudosPost;
                    break;
                case AdvocacyPost:
                    apiItem.contentType = drataren.workmates.social.models.constants.ContentType.AdvocacyPost;
                    break;
                case BirthdayPost:
                    apiItem.contentType = drataren.workmates.social.models.constants.ContentType.BirthdayPost;
                    break;
                case SpotlightPost:
                    apiItem.contentType = drataren.workmates.social.models.constants.ContentType.SpotlightPost;
                    break;
                case AnnounceHirePost:
                    apiItem.contentType = drataren.workmates.social.models.constants.ContentType.AnnounceHirePost;
                    break;
                case PagePost:
                    apiItem.contentType = drataren.workmates.social.models.constants.ContentType.PagePost;
                    break;
                case PollPost:
                    apiItem.contentType = drataren.workmates.social.models.constants.ContentType.PollPost;
                    break;
                case MandatoryReadPost:
                    apiItem.contentType = drataren.workmates.social.models.constants.ContentType.MandatoryReadPost;
                    break;
                case LeaveRequestPost:
                    apiItem.contentType = drataren.workmates.social.models.constants.ContentType.LeaveRequestPost;
                    break;
                case PromotionPost:
                    apiItem.contentType = drataren.workmates.social.models.constants.ContentType.PromotionPost;
                    break;
                case CompanyEventPost:
                    apiItem.contentType = drataren.workmates.social.models.constants.ContentType.CompanyEventPost;
                    break;
                case AvailabilityStatusPost:
                    apiItem.contentType = drataren.workmates.social.models.constants.ContentType.AvailabilityStatusPost;
                    break;
                case WorkAnniversaryPost:
                    apiItem.contentType = drataren.workmates.social.models.constants.ContentType.WorkAnniversaryPost;
                    break;
            }
        }

        // Only the four listed animations are mapped; any other value leaves apiItem.animation
        // unassigned.
        AnimationType animation = source.getAnimation();
        if (animation != null) {
            switch (animation) {
                case Shark:
                    apiItem.animation = drataren.workmates.social.models.constants.AnimationType.Shark;
                    break;
                case Lion:
                    apiItem.animation = drataren.workmates.social.models.constants.AnimationType.Lion;
                    break;
                case Quokka:
                    apiItem.animation = drataren.workmates.social.models.constants.AnimationType.Quokka;
                    break;
                case RedPanda:
                    apiItem.animation = drataren.workmates.social.models.constants.AnimationType.RedPanda;
                    break;
            }
        }

        // The reaction list is created only when the source has at least one reaction, so an item
        // without reactions keeps whatever assignedReactions the ApiSocialItem constructor gives
        // it; updateSocialReact appends to this list.
        List<Reaction> items = source.getAssignedReactions();
        if (!CollectionHelper.isEmpty(items)) {
            apiItem.assignedReactions = new ArrayList<>();
            for (Reaction reaction : items) {
                ApiReaction apiReaction = new ApiReaction();
                apiReaction.count = reaction.getCount();
                apiReaction.authorId = reaction.getAuthorId();
                apiReaction.reactionType = reaction.getReactionType();
                apiReaction.isReactedByLoggedInUser = reaction.isReactedByLoggedInUser();
                apiItem.assignedReactions.add(apiReaction);
            }
        }

        apiItem.points = source.getPoints();
        apiItem.commentCount = source.getCommentCount();
        apiItem.totalReactionCount = source.getTotalReactionCount();
        apiItem.numberOfAnniversaryYears = source.getNumberOfAnniversaryYears();

        apiItem.isAcknowledged = source.isAcknowledged();
        apiItem.isStatusNowActive = source.isStatusNowActive();
        apiItem.isSignatureRequired = source.isSignatureRequired();
        apiItem.areCommentsEnabled = source.getAreCommentsEnabled();
        apiItem.notificationSmsText = source.getNotificationSmsText();
        apiItem.notifyAudienceUsingSms = source.getNotifyAudienceUsingSms();
        apiItem.notifyAudienceUsingPush = source.getNotifyAudienceUsingPush();
        apiItem.isCurrentEmployeeAudience = source.isCurrentEmployeeAudience();
        apiItem.notifyAudienceUsingEmail = source.getNotifyAudienceUsingEmail();

        // Store dates are local time and are turned into UTC through DateTimeHelper before they go
        // on the API model; the event start and end dates further down get the same conversion.
        apiItem.createdOn = DateTimeHelper.localToUtc(source.getCreatedOn());
        apiItem.leavingOn = DateTimeHelper.localToUtc(source.getLeavingOn());
        apiItem.pinnedDate = DateTimeHelper.localToUtc(source.getPinnedDate());
        apiItem.returningOn = DateTimeHelper.localToUtc(source.getReturningOn());
        apiItem.publishedDate = DateTimeHelper.localToUtc(source.getPublishedDate());
        apiItem.acknowledgedOn = DateTimeHelper.localToUtc(source.getAcknowledgedOn());
        apiItem.favoriteCreatedOn = DateTimeHelper.localToUtc(source.getFavoriteCreatedOn());

        // Only the predefined message, update time, name and id are copied into a new KudosBadge;
        // updatedOn later serves as the image version in loadKudosBadgeImage.
        KudosBadgeItem badge = source.getBadge();
        if (source.getBadge() != null) {
            apiItem.badge = new KudosBadge();
            apiItem.badge.predefinedMessage = badge.getPredefinedMessage();
            apiItem.badge.updatedOn = badge.getUpdatedOn();
            apiItem.badge.name = badge.getName();
            apiItem.badge.id = badge.getId();
        }

        CheckIn checkIn = source.getCheckin();
        if (checkIn != null) {
            apiItem.checkin = new SocialLocation();
            apiItem.checkin.name = checkIn.getName();
            apiItem.checkin.rating = checkIn.getRating();
            apiItem.checkin.address = checkIn.getAddress();
            apiItem.checkin.latitude = checkIn.getLatitude();
            apiItem.checkin.longitude = checkIn.getLongitude();
        }

        // When poll details exist, the answers list is always created, so a poll whose answers are
        // null becomes a poll with an empty answer list rather than a null one.
        PollDetail pollDetails = source.getPollDetails();
        if (pollDetails != null) {
            List<PollAnswerItem> pollAnswerItems = new ArrayList<>();
            apiItem.pollDetails = new PollDetails();
            apiItem.pollDetails.answers = pollAnswerItems;
            List<PollAnswer> answers = pollDetails.getAnswers();
            if (answers != null) {
                for (PollAnswer answer : answers) {
                    PollAnswerItem item = new PollAnswerItem();
                    item.id = answer.getId();
                    item.content = answer.getContent();
                    item.sortIndex = answer.getSortIndex();
                    item.numberOfVotes = answer.getNumberOfVotes();
                    item.isLoggedInUserVoted = answer.isLoggedInUserVoted();
                    pollAnswerItems.add(item);
                }
            }
        }

        ArticleDetail articleDetails = source.getArticleDetails();
        if (articleDetails != null) {
            ArticleType attachmentType = articleDetails.getType();
            String articleParseResult = articleDetails.getParseResult();
            ArticleDetails articleDetailsItem = new ArticleDetails();
            apiItem.articleDetails = articleDetailsItem;

            articleDetailsItem.title = articleDetails.getTitle();
            articleDetailsItem.summary = articleDetails.getSummary();
            articleDetailsItem.imageUrl = articleDetails.getImageUrl();
            articleDetailsItem.articleUrl = articleDetails.getArticleUrl();
            articleDetailsItem.imageWidth = articleDetails.getImageWidth();
            articleDetailsItem.imageHeight = articleDetails.getImageHeight();
            // An empty parse result or the exact string "ParseSuccess" counts as success; any
            // other string, such as a parse still in progress, becomes NotComplete.
            articleDetailsItem.parseResult = StringHelper.isEmpty(articleParseResult) || StringHelper.equals(articleParseResult, "ParseSuccess") ? ArticleDetails.ParseResult.ParseSuccess : ArticleDetails.ParseResult.NotComplete;
            if (attachmentType != null) {
                switch (attachmentType) {
                    case Giphy:
                        articleDetailsItem.type = ArticleDetails.AttachmentType.Giphy;
                        break;
                    case Image:
                        articleDetailsItem.type = ArticleDetails.AttachmentType.Image;
                        break;
                    case Website:
                        articleDetailsItem.type = ArticleDetails.AttachmentType.Website;
                        break;
                    case VevoVideo:
                        articleDetailsItem.type = ArticleDetails.AttachmentType.VevoVideo;
                        break;
                    case VimeoVideo:
                        articleDetailsItem.type = ArticleDetails.AttachmentType.VimeoVideo;
                        break;
                    case YoutubeVideo:
                        articleDetailsItem.type = ArticleDetails.AttachmentType.YoutubeVideo;
                        break;
                }
            }
        }

        EventDetails eventDetails = source.getEventDetails();
        if (eventDetails != null) {
            apiItem.eventDetails = new EventDetails();
            apiItem.eventDetails.title = eventDetails.title;
            apiItem.eventDetails.location = eventDetails.location;
            apiItem.eventDetails.pictureId = eventDetails.pictureId;
            apiItem.eventDetails.description = eventDetails.description;
            apiItem.eventDetails.attendeesCount = eventDetails.attendeesCount;
            apiItem.eventDetails.ends = DateTimeHelper.localToUtc(eventDetails.ends);
            apiItem.eventDetails.starts = DateTimeHelper.localToUtc(eventDetails.starts);
            apiItem.eventDetails.isLoggedInUserAttending = eventDetails.isLoggedInUserAttending;
        }

        apiItem.isPending = source.isPending();
        apiItem.isFavorite = source.isFavorite();
        apiItem.isPublished = source.isPublished();
        apiItem.postPermissions = source.getPostPermissions();
        apiItem.commentPermissions = source.getCommentPermissions();
        apiItem.settingsPermissions = source.getSettingsPermissions();
        apiItem.media = source.getMedia();
        apiItem.privacies = source.getPrivacies();
        apiItem.attachments = source.getAttachments();
        apiItem.taggedEmployees = source.getTaggedEmployees();
        // Recurses on the shared post; createItem(null) returns null, so a post without a shared
        // post gets a null sharedPost.
        apiItem.sharedPost = createItem(source.getSharedPost());
        apiItem.spotlightQuestionsAndAnswers = source.getSpotlightQuestionsAndAnswers();
        return apiItem;
    }


    /**
     * Builds a fresh ApiSocialItem and lets updateItem fill it, returning null for null input.
     */
    public static ApiSocialItem convert(SocialItem baseEntity) {
        if (baseEntity == null) return null;
        ApiSocialItem newItem = new ApiSocialItem();
        SocialItemHelper.updateItem(newItem, baseEntity);
        return newItem;
    }

    /**
     * The result must be non-null. A failed response, or a body that JsonHelper cannot turn into
     * an ApiSocialItem, gives null; otherwise SocialItemFactory picks the SocialItem subtype.
     */
    public static SocialItem getSocialItem(HttpResult<String> result) {
        ApiSocialItem apiItem = result.isSuccess()
                ? JsonHelper.deSerialize(ApiSocialItem.class, result.data, null)
                : null;
        return apiItem != null ? SocialItemFactory.getSocialItem(apiItem) : null;
    }

    public static boolean isArticleItem(TextSocialItem item) {
        return item != null && item.articleDetails != null;
    }

    public static boolean isArticleGifItem(TextSocialItem item) {
        return SocialItemHelper.isArticleItem(item) && item.articleDetails.type == ArticleDetails.AttachmentType.Giphy;
    }

    /**
     * Unlike its neighbours this reads item directly, so the caller must pass a non-null item.
     */
    public static boolean hasSharePost(TextSocialItem item) {
        return item.sharedPost != null;
    }

    public static boolean hasImagesAttached(TextSocialItem item) {
        if (item == null) return false;
        return !CollectionHelper.isEmpty(item.media);
    }

    public static boolean hasAttachments(TextSocialItem item) {
        if (item == null) return false;
        return !CollectionHelper.isEmpty(item.attachments);
    }

    /**
     * True only for a text post with no attached images and no Giphy article whose first supported
     * hashtag is #thanks or #congrats and which mentions at least one person. For example "#thanks
     * @[Jo](e1)" gives true, while "#thanks" alone gives false because it has no mention.
     */
    public static boolean isThanksCongratsPost(TextSocialItem socialItem) {
        if (hasImagesAttached(socialItem)) return false;
        if (isArticleGifItem(socialItem)) return false;

        String hashTag = getFirstLegalHashtag(socialItem.content);
        return !StringHelper.isEmpty(hashTag) &&
                ((hashTag.equalsIgnoreCase("#thanks") || hashTag.equalsIgnoreCase("#congrats")) &&
                        extractMentionIds(socialItem.content).size() > 0);
    }

    /**
     * Returns the employee ids from group 2 of each mention in order of appearance; duplicates are
     * kept, and empty or null input gives an empty list, never null.
     */
    public static List<String> extractMentionIds(String input) {
        List<String> result = new ArrayList<>();

        if (!StringHelper.isEmpty(input)) {
            Matcher matcher = MENTION_PATTERN.matcher(input);
            while (matcher.find()) {
                result.add(matcher.group(2));
            }
        }

        return result;
    }

    /**
     * Returns the first hashtag, in order of appearance, that is in SUPPORTED_HASHTAG, lowercased,
     * or "" if none is. For "#team #Thanks #congrats" the result is "#thanks". The greedy \w+
     * takes whole words, so "#thanksgiving" is read as one tag and does not match "#thanks".
     */
    public static String getFirstLegalHashtag(String input) {
        if (StringHelper.isEmpty(input)) return "";

        List<String> hashTags = Arrays.asList(SUPPORTED_HASHTAG);
        Pattern pattern = Pattern.compile("#\\w+");
        Matcher matcher = pattern.matcher(input.trim());
        while (matcher.find()) {
            // Lowercasing makes "#NewHire" and "#newhire" equal, and callers also compare the
            // result with equalsIgnoreCase.
            String hashTag = matcher.group().toLowerCase();
            if (hashTags.contains(hashTag)) {
                return hashTag;
            }
        }
        return "";
    }

    /**
     * Turns the editor's rich text back into stored raw text by replacing each link span with the
     * link format from ShareHelper and each mention span with @[name](id). It changes the Editable
     * passed in rather than working on a copy.
     */
    public static String spanToRawText(Editable input) {
        int linkStart = input.length();
        LinkSpan[] linkSpans = input.getSpans(0, linkStart, LinkSpan.class);
        for (LinkSpan span : linkSpans) {
            // Brackets and parentheses in the link text are backslash-escaped so they cannot be
            // mistaken for the delimiters of the link or mention markup.
            String text = span.text.replace("[", "\\[").replace("]", "\\]").replace("(", "\\(").replace(")", "\\)");
            String formatText = ShareHelper.INSTANCE.linkFormat(text, span.url);
            // Span positions are read just before each replace, because every earlier replacement
            // changes the length of the text and moves the spans that follow it.
            int sStart = input.getSpanStart(span);
            int sEnd = input.getSpanEnd(span);
            input.replace(sStart, sEnd, formatText);

        }
        // The length is read again here because the link replacements above have changed it since
        // linkStart was taken.
        MentionSpan[] mentionSpans = input.getSpans(0, input.length(), MentionSpan.class);
        for (MentionSpan span : mentionSpans) {
            String mentionText = String.format(MENTION_FORMAT, span.fullName, span.employeeId);
            int sStart = input.getSpanStart(span);
            int sEnd = input.getSpanEnd(span);
            input.replace(sStart, sEnd, mentionText);
        }
        // Only trailing whitespace is removed; leading whitespace stays in the stored text.
        return StringHelper.trimEnd(input.toString());
    }

    // Clears the user's previous reaction and selects the given one, adding a new reaction entry if none matches
    public static boolean updateSocialReact(SocialItem socialItem, String reactionType) {
        // An empty reaction type is rejected and returns false, so callers can tell that no count
        // was changed.
        if (socialItem == null || StringHelper.isEmpty(reactionType)) return false;
        boolean isFound = false;
        if (!CollectionHelper.isEmpty(socialItem.assignedReactions)) {
            for (ApiReaction reaction : socialItem.assignedReactions) {
                // Every entry the user had reacted with loses one count, and the post total drops
                // by one, before the new choice is applied.
                if (reaction.isReactedByLoggedInUser) {
                    reaction.count--;
                    socialItem.totalReactionCount--;
                    reaction.isReactedByLoggedInUser = false;
                }
                // Choosing the reaction already selected first takes one away and then gives it
                // back, so counts end where they started. For example like at 3 chosen by the user
                // and love at 1, choosing love, gives like 2 and love 2 with the total unchanged.
                if (StringHelper.equals(reaction.reactionType, reactionType)) {
                    reaction.count++;
                    socialItem.totalReactionCount++;
                    reaction.isReactedByLoggedInUser = true;
                    isFound = true;
                }
            }
        }
        // When no entry of the chosen type exists, the previous reaction has still been cleared
        // above, and a new entry with count 1 is appended, so the total ends where it was if the
        // user had reacted before, or one higher if not.
        if (isFound) return true;

        ApiReaction reaction = new ApiReaction();
        reaction.isReactedByLoggedInUser = true;
        reaction.reactionType = reactionType;
        reaction.count = 1;
        socialItem.totalReactionCount++;
        socialItem.assignedReactions.add(reaction);
        return true;
    }

    /**
     * Removes only the first reaction marked as the user's, lowering its count and the post total
     * by one, and returns false when the user had not reacted or the list is empty.
     */
    public static boolean deleteSocialReact(SocialItem socialItem) {
        if (socialItem == null) return false;
        if (!CollectionHelper.isEmpty(socialItem.assignedReactions)) {
            for (ApiReaction reaction : socialItem.assignedReactions) {
                if (reaction.isReactedByLoggedInUser) {
                    reaction.count--;
                    socialItem.totalReactionCount--;
                    reaction.isReactedByLoggedInUser = false;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The direction is from socialItem onto oldItem. Comment count, reaction total and the
     * reaction list are copied, and the list is shared by reference, so later changes through
     * either item show in both.
     */
    public static void updateSocialItemByOld(SocialItem socialItem, SocialItem oldItem) {
        if (socialItem == null || oldItem == null) return;
        oldItem.commentCount = socialItem.commentCount;
        oldItem.totalReactionCount = socialItem.totalReactionCount;
        oldItem.assignedReactions = socialItem.assignedReactions;
    }

    /**
     * True only when the first supported hashtag is #newhire and the content mentions at least one
     * person; "#newhire" without any mention gives false.
     */
    public static boolean isNewHirePost(String content) {
        String hashTag = getFirstLegalHashtag(content);
        return !StringHelper.isEmpty(hashTag) && hashTag.equalsIgnoreCase("#newhire") &&
                !CollectionHelper.isEmpty(extractMentionIds(content));
    }

    //region get list request
    public static String buildTopPostUrl(FeedFilter filter, String groupId, boolean isCompanyFeed) {
        // Builds the query for pinned posts at the top of a feed. filter must be non-null, while
        // groupId is optional and left out when empty. Types and scopes are joined with commas, so
        // types [A, B] give "&filterType=A,B".
        StringBuilder uri = new StringBuilder(WebApiUrl.getAllPostUrl());
        uri.append("?isTopMost=true&isCompanyFeed=").append(isCompanyFeed ? "true" : "false");
        if (!StringHelper.isEmpty(groupId)) {
            uri.append("&groupId=").append(groupId);
        }

        if (!StringHelper.isEmpty(filter.search)) {
            // Uri.encode escapes reserved characters, so a search text containing spaces, "&" or
            // "=" does not split into extra query parameters.
            uri.append("&search=").append(Uri.encode(filter.search));
        }
        if (!CollectionHelper.isEmpty(filter.types)) {
            uri.append("&filterType=").append(TextUtils.join(",", filter.types));
        }
        if (!CollectionHelper.isEmpty(filter.scopes)) {
            uri.append("&filterScope=").append(TextUtils.join(",", filter.scopes));
        }
        return uri.toString();
    }

    /**
     * Builds a paged feed query. With page 2, 20 items, no group and isCompanyFeed false, the
     * start is "?isTopMost=false&isCompanyFeed=false&pageIndex=2&pageSize=20", followed by the
     * optional change-detection, search, type, scope and bundle parameters.
     */
    public static String buildSearchUrl(FeedFilter filter, String groupId, boolean isCompanyFeed, int page, int itemsPerPage, boolean detectChangeOnly,
                                        Date lastSync, Date birthDate, Date workAnnivDate) {
        StringBuilder uri = new StringBuilder(WebApiUrl.getAllPostUrl());

        uri.append("?isTopMost=false&isCompanyFeed=").append(isCompanyFeed ? "true" : "false");
        uri.append("&pageIndex=").append(page);
        uri.append("&pageSize=").append(itemsPerPage);
        if (!StringHelper.isEmpty(groupId)) {
            uri.append("&groupId=").append(groupId);
        }

        // Change detection is sent only when it is requested and a last sync time exists; without
        // lastSync the query asks for the full page.
        if (detectChangeOnly && lastSync != null) {
            uri.append("&detectChangesOnly=").append(detectChangeOnly);
            uri.append("&lastSync=").append(DateTimeHelper.toServerFormatWithFraction(lastSync));
        }

        if (!StringHelper.isEmpty(filter.search)) {
            uri.append("&search=").append(Uri.encode(filter.search));
        }
        if (!CollectionHelper.isEmpty(filter.types)) {
            uri.append("&filterType=").append(TextUtils.join(",", filter.types));
        }
        if (!CollectionHelper.isEmpty(filter.scopes)) {
            uri.append("&filterScope=").append(TextUtils.join(",", filter.scopes));
        }

        // When either date is given, both bundle entries are always written, and a missing date
        // becomes an empty value. With only a birth date the tail is
        // "&bundlePostFilter=BirthdayPost,<birth date>;WorkAnniversaryPost,".
        if (birthDate != null || workAnnivDate != null) {
            String birthString = birthDate == null ? "" : DateTimeHelper.toServerFormatWithFraction(birthDate);
            String workAnniversaryString = workAnnivDate == null ? "" : DateTimeHelper.toServerFormatWithFraction(workAnnivDate);
            uri.append("&bundlePostFilter=BirthdayPost,").append(birthString);
            uri.append(";WorkAnniversaryPost,").append(workAnniversaryString);
        }

        return uri.toString();
    }
    //endregion

    public static String getPostPrivacy(PostingType postingType) {
        // Maps a posting type to the privacy name used by the server; null, or a value with no
        // case, gives "".
        if (postingType == null) return "";
        String result = "";
        switch (postingType) {
            case EVERYONE:
                result = "Everyone";
                break;
            case DIVISION:
                result = "RestrictedDivisions";
                break;
            case LOCATION:
                result = "RestrictedLocations";
                break;
            case DEPARTMENT:
                result = "RestrictedDepartments";
                break;
        }
        return result;
    }

    /**
     * Starts a new post with comments enabled and audience notification off; updatePostSetting may
     * change these later from the group setting.
     */
    public static ApiSocialItem createSocialItem() {
        ApiSocialItem apiItem = new ApiSocialItem();
        apiItem.areCommentsEnabled = true;
        apiItem.notifyAudience = false;
        return apiItem;
    }

    /**
     * Serializes the share item as the request body, posts it to the share URL for the item's post
     * id, and emits the parsed PostShareModel.
     */
    public static Observable<PostShareModel> postShare(PostShareItem shareItem) {
        String url = WebApiUrl.getShareAppUrl(shareItem.postId);
        String body = JsonHelper.serialize(shareItem);
        return NetworkHelper.rx_2.post(PostShareModel.class, url, body, null);
    }

    //region sharing
    public static void sharePost(final Context context, String postId) {
        // Asks the server for a share link and then opens the system share chooser with that link
        // as plain text. The progress indicator shown here is hidden in both callbacks.
        UIHelper.showWorkingProgress(context);
        // A new unique string identifies each share attempt; the appId returned by the server is
        // added to this same object before it is handed to the receiver.
        final PostShareItem shareItem = new PostShareItem(StringHelper.createUniqueString(), postId, "Other", "Android");
        postShare(shareItem).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PostShareModel>() {
            @Override
            public void call(PostShareModel result) {
                UIHelper.hideProgress();
                if (result != null) {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setType("text/plain");
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, result.url);

                    shareItem.appId = result.appId;
                    // The share item is passed to the receiver through a static field rather than
                    // intent extras, so a second share started before the first one's callback
                    // replaces the first item.
                    PostShareReceiver.shareItem = shareItem;
                    new AnalyticAction(AnalyticType.Share, LocalizeUtil.localize.loadSharingOption()).start();
                    int requestCode = 100;
                    // The chooser fires this broadcast after the user picks a target. FLAG_MUTABLE
                    // lets the system add the chosen component to the intent, and with the fixed
                    // request code and FLAG_UPDATE_CURRENT each share reuses and updates one
                    // PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, new Intent(context, PostShareReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.Share), pendingIntent.getIntentSender()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                UIHelper.hideProgress();
                // A missing network shows up as UnknownHostException and gets no snackbar; any
                // other error shows the generic message. A null result only hides the progress
                // indicator.
                if (!(throwable instanceof UnknownHostException)) {
                    SnackBarMessage.showError(context.getResources().getString(R.string.generic_error_msg));
                }
            }
        });
    }
    //endregion

    public static Collection<String> getMentionFromText(String content) {
        // Collects mention ids the same way as extractMentionIds, with a pattern equal to
        // MENTION_PATTERN compiled on each call, and returns an empty collection for empty or null
        // content.
        Collection<String> taggedEmployeeIds = new ArrayList<>();
        if (!StringHelper.isEmpty(content)) {
            SpannableStringBuilder str = new SpannableStringBuilder(content);
            Pattern mentionPattern = Pattern.compile("@\\[(.*?)\\]\\((.*?)\\)");
            Matcher mentionMatcher = mentionPattern.matcher(str);
            while (mentionMatcher.find()) {
                taggedEmployeeIds.add(mentionMatcher.group(2));
            }
        }
        return taggedEmployeeIds;
    }

    /**
     * Decorates the text already in txtContent; the content argument is only checked for
     * emptiness, and when it is empty the view is left as it is. The order matters: mention spans
     * first, external-link spans over that text, then search highlighting on top of both.
     */
    public static void processContent(final TextView txtContent, UserPostItem item, String content, String searchText, int highlightColor, Action1<People> callback) {
        if (StringHelper.isEmpty(content)) {
            return;
        }
        // Mentioned people are put in a map keyed by id so each mention span can find its person,
        // and callback receives the person when a mention is tapped.
        SocialItemUIHelper.createMentionSpan(txtContent, CollectionHelper.toMap(item.mentionEmployees, People::getId), callback);
        SpannableStringBuilder spannable = FeedHelper.INSTANCE.buildExternalSpan(txtContent.getContext(), txtContent.getText(), true, null);
        if (spannable != null) {
            txtContent.setText(spannable);
        }

        // This touch listener is what lets the clickable spans set above react to taps inside the
        // TextView.
        txtContent.setOnTouchListener(FeedHelper.INSTANCE.customTouchForSpan());
        // Highlighting works on a copy of the current text and then sets it back, so the mention
        // and link spans already on the text are kept.
        if (!StringHelper.isEmpty(searchText)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(txtContent.getText());
            SocialItemUIHelper.processSearch(builder, searchText, highlightColor);
            txtContent.setText(builder);
        }
    }

    /**
     * Fetches a page address for the post's analytics and opens it in the web request activity
     * with cookies attached. A failed first request becomes an Rx error, so no cookie request is
     * made.
     */
    public static void openAnalyticPost(Context context, String id) {
        String url = WebApiUrl.getMandatoryAnalyticUrl(id);
        Observable<WebRequest> obs = NetworkHelper.rx_2.get(url)
                .flatMap((Func1<HttpResult<String>, Observable<WebRequest>>) result -> {
                    if (!result.isSuccess()) {
                        return Observable.error(new Throwable());
                    }

                    // The response body is a JSON string holding the URL, which is why it is
                    // deserialized as String rather than used raw.
                    String cookieUrl = JsonHelper.deSerialize(String.class, result.data, null);
                    return WebRequestHelper.obsCookieRequest(cookieUrl);
                });
        WebRequestHelper.openWebRequestActivity(context, true, obs);
    }

    /**
     * Converts a change-detection result from API items to SocialItems. A null input gives an
     * empty result, not null. Paging and reset fields are copied as they are, so callers see the
     * same itemsLeft, shouldReset and lastUpdatedOn.
     */
    public static DetectResult<SocialItem> convertApiData(DetectResult<ApiSocialItem> apiData) {
        DetectResult<SocialItem> result = new DetectResult<>();
        if (apiData == null) return result;
        if (!CollectionHelper.isEmpty(apiData.items)) {
            for (ApiSocialItem item : apiData.items) {
                result.items.add(SocialItemFactory.getSocialItem(item));
            }
        }
        if (apiData.changes != null) {
            if (!drataren.workmates.shared.utilities.CollectionHelper.isEmpty(apiData.changes.added)) {
                for (ApiSocialItem item : apiData.changes.added) {
                    result.changes.added.add(SocialItemFactory.getSocialItem(item));
                }
            }
            if (!drataren.workmates.shared.utilities.CollectionHelper.isEmpty(apiData.changes.updated)) {
                for (ApiSocialItem item : apiData.changes.updated) {
                    result.changes.updated.add(SocialItemFactory.getSocialItem(item));
                }
            }
            // Deleted entries are ids rather than items, so they are assigned as they are with no
            // conversion.
            result.changes.deleted = apiData.changes.deleted;
        }
        result.itemsLeft = apiData.itemsLeft;
        result.shouldReset = apiData.shouldReset;
        result.lastUpdatedOn = apiData.lastUpdatedOn;
        return result;
    }

    /**
     * Unlike convertApiData, null input gives null here, while an empty list gives an empty list.
     */
    public static List<SocialItem> convertSocialList(List<ApiSocialItem> apiItems) {
        if (apiItems == null) return null;
        List<SocialItem> socialItems = new ArrayList<>();
        for (ApiSocialItem item : apiItems) {
            socialItems.add(SocialItemFactory.getSocialItem(item));
        }
        return socialItems;
    }


    public static boolean eventAttending(String status) {
        // Exact, case-sensitive comparison with the server status string; "attending" in lowercase
        // does not match.
        return StringHelper.equals(status, "Attending");
    }

    public static boolean eventNotAttending(String status) {
        return StringHelper.equals(status, "NotAttending");
    }

    public static void openCreateCompanyEvent(Context context, String id) {
        // The id is handed straight to the cookie request as its target. Nothing happens while the
        // app shows as offline or when there is no context.
        if (NetworkMessageHelper.isShowOffline() || context == null) return;

        Observable<WebRequest> obs = WebRequestHelper.obsCookieRequest(id);
        WebRequestHelper.openWebRequestActivity(context, true, obs);
    }

    public static void confirmMandatory(Context context, String id, SignatureData signatureData, ApiFileInfo fileInfo, Action0 callback) {
        // Asks the user to accept a mandatory-read post and sends the confirmation with optional
        // signature data. Nothing runs for an empty id, while offline or without context, and the
        // request starts only after the dialog's confirm action.
        if (StringHelper.isEmpty(id)) return;
        if (NetworkMessageHelper.isShowOffline() || context == null) return;
        AcceptDialog dialog = new AcceptDialog(context);
        dialog.setConfirmAction(()-> {
            UIHelper.showWorkingProgress(context);
            // Sends the serialized signature with a PUT on a new thread, maps the response to a
            // ConfirmModel there, and handles it on the main thread.
            IAction1<String> sendAction = signature -> {
                String url = WebApiUrl.getMandatoryReadUrl(id);
                NetworkHelper.rx_2.put(url, signature)
                        .subscribeOn(Schedulers.newThread())
                        .map(result -> {
                            SocialItem socialItem = null;
                            MessageModel messageModel = null;
                            if (result.isSuccess()) {
                                // The same success body is parsed twice: once as a FeedItem to
                                // update the feed store, and once through getSocialItem for the
                                // social timeline.
                                FeedItem feedItem = drataren.android.framework.helper.JsonHelper.INSTANCE.deSerialize(FeedItem.class, result.data);
                                if (feedItem != null) {
                                    new UpdateFeedAction(feedItem, null, false).start();
                                }
                                socialItem = SocialItemHelper.getSocialItem(result);
                            } else {
                                // Only a 400 response body is read as a MessageModel; any other
                                // failure leaves it null, and the user then sees the generic
                                // error.
                                messageModel = result.responseCode == HttpURLConnection.HTTP_BAD_REQUEST ? JsonHelper.deSerialize(MessageModel.class, result.data, null) : null;
                            }
                            return new ConfirmModel(socialItem, messageModel);
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(confirmModel -> {
                            // A non-null socialItem means success. It updates the timeline store,
                            // refreshes rating state and calls the optional callback, in that
                            // order, after the progress indicator is hidden.
                            UIHelper.hideProgress();
                            if (confirmModel.socialItem != null) {
                                new UpdateSocialAction(confirmModel.socialItem.groupId, confirmModel.socialItem).start();
                                RatingHelper.INSTANCE.updateRating();
                                if (callback != null) {
                                    callback.call();
                                }
                            } else if (confirmModel.messageModel != null) {
                                SnackBarMessage.showError(confirmModel.messageModel.message);
                            } else {
                                SnackBarMessage.showGenericError();
                            }
                        }, e -> {
                            UIHelper.hideProgress();
                            if (!(e instanceof UnknownHostException)) {
                                SnackBarMessage.showGenericError();
                            }
                        });
            };

            // The signature image must be uploaded first so its resource id can be sent along
            if (fileInfo != null && fileInfo.resourceId == null) {
                // The upload needs the signed-in user id and API token; if either is missing, the
                // confirmation stops with an error and nothing is sent.
                String userId = AuthStore.Companion.getInstance().getUserId();
                String token = AuthStore.Companion.getInstance().getApiToken();
                if (userId == null || token == null) {
                    SnackBarMessage.showGenericError();
                    UIHelper.hideProgress();
                    return;
                }
                // The upload blocks, so it runs on a background thread, and the outcome goes back
                // to the main thread before any UI or network step. signatureData must be non-null
                // on this path, because its signature gets the resource id.
                ThreadHelper.INSTANCE.runBackground(() -> {
                    try {
                        WorkerHelper.INSTANCE.uploadToAWS(userId, token, fileInfo, false, null);
                        ThreadHelper.INSTANCE.runMain(()-> {
                            // After the upload call the code reads fileInfo.resourceId again; a
                            // value that is still null counts as a failed upload, and nothing is
                            // sent.
                            if (fileInfo.resourceId != null) {
                                signatureData.signature.setResourceId(fileInfo.resourceId);
                                sendAction.call(JsonHelper.serialize(signatureData));
                            } else {
                                SnackBarMessage.showGenericError();
                                UIHelper.hideProgress();
                            }
                        });

                    } catch (Throwable e) {
                        // Any exception from the upload, including unchecked ones, hides the
                        // progress indicator and shows the generic error on the main thread.
                        ThreadHelper.INSTANCE.runMain(()-> {
                            UIHelper.hideProgress();
                            SnackBarMessage.showGenericError();
                        });
                    }
                });
            } else {
                // With no file, or a file that already has a resource id, the signature data is
                // sent at once.
                sendAction.call(JsonHelper.serialize(signatureData));
            }
        });
        dialog.show();
    }

    /**
     * Scales all four coordinates of each point by the same factor and serializes the list. For
     * scale 0.5, a point (10, 20, 30, 40) becomes (5, 10, 15, 20). Null or empty input gives "".
     */
    public static String parseSignature(List<SignaturePoint> points, float scale) {
        if (points == null || points.isEmpty()) return "";

        List<SignaturePoint> resultData = new ArrayList<>();
        for (SignaturePoint item : points) {
            resultData.add(new SignaturePoint(item.lx * scale, item.ly * scale, item.mx * scale, item.my * scale));
        }

        return JsonHelper.serialize(resultData);
    }

    /**
     * A post targets a group only when it has a group id and that id is not the company feed.
     */
    public static boolean isPostToGroup(String groupId) {
        if (StringHelper.isEmpty(groupId) || GroupHelper.isCompanyFeed(groupId))
            return false;
        return true;
    }

    public static boolean isArticleGif(ArticleDetails article) {
        // Null-safe form of isArticleGifItem that checks an ArticleDetails directly.
        return article != null && article.type == ArticleDetails.AttachmentType.Giphy;
    }

    // Picks up to cutLen random items first, then appends the remaining items in their original order
    public static List<SocialItem> getBundleList(List<SocialItem> data, int cutLen) {
        // Null input gives null. With fewer than two items the list is copied unchanged, because
        // there is nothing to reorder.
        if (data == null) return null;
        List<SocialItem> result = new ArrayList<>();
        int size = data.size();
        if (size < 2) {
            result.addAll(data);
            return result;
        }

        // Random indices are drawn until cutLen distinct ones are picked or every index is used. A
        // repeated draw is discarded, and a cutLen of zero or below can never equal the count, so
        // it shuffles the whole list. With five items and cutLen 2, drawing 3 and then 0 gives
        // [d3, d0, d1, d2, d4].
        List<Integer> list = new ArrayList<>();
        int random = 0;
        while (true) {
            random = new Random().nextInt(size);
            if (!list.contains(random)) {
                list.add(random);
                result.add(data.get(random));
                int bundleSize = list.size();
                if (bundleSize == cutLen || bundleSize == size) {
                    break;
                }
            }
        }

        // Items not picked keep their original relative order after the random head.
        for (int i = 0; i < size; i++) {
            if (!list.contains(i)) {
                result.add(data.get(i));
            }
        }
        return result;
    }

    /**
     * Builds a comma-separated privacy value from the map's keys only; the id lists in the values
     * are ignored. Null or empty input gives "Everyone", and keys appear in the map's iteration
     * order, such as "RestrictedDivisions,RestrictedLocations".
     */
    public static String getPolicyType(Map<PostingType, ArrayList<String>> privacies) {
        String privacy;
        if (privacies == null || privacies.size() == 0) {
            privacy = SocialItemHelper.getPostPrivacy(PostingType.EVERYONE);
        } else {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<PostingType, ArrayList<String>> item : privacies.entrySet()) {
                PostingType type = item.getKey();
                if (builder.length() > 0) builder.append(",");
                builder.append(SocialItemHelper.getPostPrivacy(type));
            }
            privacy = builder.toString();
        }
        return privacy;
    }

    /**
     * Builds the line after the author's name from feeling, tags and location, choosing a
     * localized template by which parts are present and by the tag count. tags must hold at least
     * the first two entries that countTag refers to, and with no feeling, no tags and no location
     * the result is "".
     */
    public static String getSubText(Context context, People author, boolean hasFeeling, boolean hasLocation, int countTag, String feeling, String location, List<People> tags) {
        String data = "";
        ActionModel authorItem = SocialItemHelper.peopleAction(author);
        if (hasFeeling) {
            String feelingText = FeedHelper.INSTANCE.getFellingText(context, StringHelper.toLowerCase(feeling));
            if (countTag > 0) {
                ActionModel item1 = SocialItemHelper.peopleAction(tags.get(0));
                // When there is only one tag, the second tag slot gets an empty placeholder; it is
                // not used by the one-tag templates.
                ActionModel item2 = countTag < 2 ? new ActionModel("", "", false) : SocialItemHelper.peopleAction(tags.get(1));
                if (hasLocation) {
                    if (countTag == 1) {
                        int res = R.string.name_is_felling_icon_with_tag_at_location;
                        data = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(context, res), authorItem.getText(), authorItem.getValue(), feelingText, item1.getText(), item1.getValue(), location);
                    } else if (countTag == 2) {
                        int res = R.string.name_is_feeling_icon_with_tag_and_tag_at_location;
                        data = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(context, res), authorItem.getText(), authorItem.getValue(), feelingText, item1.getText(), item1.getValue(), item2.getText(), item2.getValue(), location);
                    } else {
                        int res = R.string.name_is_feeling_icon_with_tag_and_others_at_location;
                        // For three or more tags the first tag is named and the rest are counted,
                        // so countTag 4 gives the first person and "3 others".
                        data = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(context, res), authorItem.getText(), authorItem.getValue(), feelingText, item1.getText(), item1.getValue(), countTag - 1, LocalizeHelper.INSTANCE.employeeOtherAction(), location);
                    }

                } else {
                    if (countTag == 1) {
                        int res = R.string.name_is_feeling_icon_with_tag;
                        data = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(context, res), authorItem.getText(), authorItem.getValue(), feelingText, item1.getText(), item1.getValue());
                    } else if (countTag == 2) {
                        int res = R.string.name_is_feeling_icon_with_tag_and_tag;
                        data = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(context, res), authorItem.getText(), authorItem.getValue(), feelingText, item1.getText(), item1.getValue(), item2.getText(), item2.getValue());
                    } else if (countTag > 2) {
                        int res = R.string.name_is_feeling_icon_with_tag_and_others;
                        data = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(context, res), authorItem.getText(), authorItem.getValue(), feelingText, item1.getText(), item1.getValue(), countTag - 1, LocalizeHelper.INSTANCE.employeeOtherAction());
                    }
                }
            } else {
                if (hasLocation) {
                    int res = R.string.name_is_feeling_icon_at_location;
                    data = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(context, res), authorItem.getText(), authorItem.getValue(), feelingText, location);
                } else {
                    int res = R.string.name_is_feeling_icon;
                    // This branch formats with String.format instead of LocalizeHelper.strFormat,
                    // so the template's placeholders are filled by the standard Java formatter.
                    data = String.format(ShareHelper.INSTANCE.getString(context, res), authorItem.getText(), authorItem.getValue(), feelingText);
                }
            }
        } else if (countTag > 0) {
            ActionModel item1 = SocialItemHelper.peopleAction(tags.get(0));
            ActionModel item2 = countTag < 2 ? new ActionModel("", "", false) : SocialItemHelper.peopleAction(tags.get(1));
            if (hasLocation) {
                if (countTag == 1) {
                    int res = R.string.name_is_with_tag_at_location;
                    data = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(context, res), authorItem.getText(), authorItem.getValue(), item1.getText(), item1.getValue(), location);
                } else if (countTag == 2) {
                    int res = R.string.name_is_with_tag_and_tag_at_location;
                    data = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(context, res), authorItem.getText(), authorItem.getValue(), item1.getText(), item1.getValue(), item2.getText(), item2.getValue(), location);
                } else {
                    int res = R.string.name_is_with_tag_and_others_at_location;
                    data = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(context, res), authorItem.getText(), authorItem.getValue(), item1.getText(), item1.getValue(), countTag - 1, LocalizeHelper.INSTANCE.employeeOtherAction(), location);
                }

            } else {
                if (countTag == 1) {
                    int res = R.string.name_is_with_tag;
                    data = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(context, res), authorItem.getText(), authorItem.getValue(), item1.getText(), item1.getValue());
                } else if (countTag == 2) {
                    int res = R.string.name_is_with_tag_and_tag;
                    data = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(context, res), authorItem.getText(), authorItem.getValue(), item1.getText(), item1.getValue(), item2.getText(), item2.getValue());
                } else {
                    int res = R.string.name_is_with_tag_and_others;
                    data = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(context, res), authorItem.getText(), authorItem.getValue(), item1.getText(), item1.getValue(), countTag - 1, LocalizeHelper.INSTANCE.employeeOtherAction());
                }
            }
        } else {
            // Without feeling or tags, only a location produces text; otherwise data stays "".
            if (hasLocation) {
                int res = R.string.name_is_at_location;
                data = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(context, res), authorItem.getText(), authorItem.getValue(), location);
            }
        }
        return data;

    }

    /**
     * Checks whether both lists have the same size and every old post id appears in the new list,
     * ignoring order. With duplicates, old [a, a] against new [a, b] still returns true, because
     * each old id is found.
     */
    public static boolean isSameSource(List<SocialItem> oldSource, List<SocialItem> newSource) {
        if (oldSource == null || newSource == null || oldSource.size() != newSource.size()) return false;
        for (SocialItem oldItem : oldSource) {
            boolean isSame = false;
            for (SocialItem newItem : newSource) {
                if (StringHelper.equals(newItem.postId, oldItem.postId)) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) return false;
        }
        return true;
    }

    /**
     * Map keys are ignored; null values are skipped, and the rest are ordered by their local sort
     * order before conversion, so the result follows that order rather than map order.
     */
    public static List<SocialItem> parseSocialItems(Map<String, FeedItem> feedItems, Map<String, KudosBackgroundItem> kudosBackgrounds) {
        List<SocialItem> socialItems = new ArrayList<>();
        if (feedItems != null) {
            List<FeedItem> sortedItems = new ArrayList<>();
            for (Map.Entry<String, FeedItem> entry : feedItems.entrySet()) {
                if (entry.getValue() == null) continue;
                sortedItems.add(entry.getValue());
            }
            // Ascending order, so the smallest local sort order comes first in the result.
            sortedItems.sort(Comparator.comparingInt(FeedItem::getLocalSortOrder));
            for (FeedItem feedItem : sortedItems) {
                ApiSocialItem apiItem = createItem(feedItem);
                if (apiItem == null) continue;
                SocialItem socialItem = SocialItemFactory.getSocialItem(apiItem);
                // lastChanged is set again from the API item so each SocialItem carries the
                // store's last-changed time.
                socialItem.lastChanged = apiItem.lastChanged;
                socialItems.add(socialItem);
            }
        }
        return socialItems;
    }

    /**
     * Loads the badge image from the API and passes its update time in milliseconds as the
     * version, or null when unknown, so a changed badge gives a different version value. A null
     * badge does nothing, and the callback is not called.
     */
    public static void loadKudosBadgeImage(ImageView imageView, KudosBadge badge, Delegate<Object> callback) {
        if (badge == null) return;
        String url = WebApiUrl.getKudosBadgeImageUrl(badge.id);
        String version = badge.updatedOn != null ? String.valueOf(badge.updatedOn.getTime()) : null;
        ImageHelper.loadImageFromApi(imageView, url, version, callback);
    }

    /**
     * Maps a store CommentItem to a SocialComment; item must be non-null. The article mapping
     * follows the same rules as in createItem, including the parse-result rule.
     */
    public static SocialComment createComment(CommentItem item) {
        SocialComment apiComment = new SocialComment();
        apiComment.setId(item.getId());
        apiComment.isPending = item.isPending();
        apiComment.createdOn = item.getCreatedOn();
        apiComment.likeCount = item.getLikeCount();
        apiComment.postId = item.getPostId();
        apiComment.groupId = item.getGroupId();
        apiComment.media = item.getMedia();
        apiComment.isCommentEdited = item.isCommentEdited();
        apiComment.content = item.getContent();
        apiComment.authorId = item.getAuthorId();
        apiComment.postOwnerId = item.getPostOwnerId();
        apiComment.isLikedByLoggedInUser = item.isLikedByLoggedInUser();
        // Only the delete right is carried over, into a PostPermission; any other comment
        // permission is not mapped.
        CommentPermission permission = item.getPermissions();
        if (permission != null) {
            PostPermission newPermission = new PostPermission();
            newPermission.canDelete = permission.canDelete;
            apiComment.permissions = newPermission;
        }
        if (item.getArticleDetails() != null) {
            ArticleDetail articleDetails = item.getArticleDetails();
            ArticleType attachmentType = articleDetails.getType();
            String articleParseResult = articleDetails.getParseResult();
            ArticleDetails articleDetailsItem = new ArticleDetails();
            apiComment.articleDetails = articleDetailsItem;

            articleDetailsItem.title = articleDetails.getTitle();
            articleDetailsItem.summary = articleDetails.getSummary();
            articleDetailsItem.imageUrl = articleDetails.getImageUrl();
            articleDetailsItem.articleUrl = articleDetails.getArticleUrl();
            articleDetailsItem.imageWidth = articleDetails.getImageWidth();
            articleDetailsItem.imageHeight = articleDetails.getImageHeight();
            articleDetailsItem.parseResult = StringHelper.isEmpty(articleParseResult) || StringHelper.equals(articleParseResult, "ParseSuccess") ? ArticleDetails.ParseResult.ParseSuccess : ArticleDetails.ParseResult.NotComplete;
            if (attachmentType != null) {
                switch (attachmentType) {
                    case Giphy:
                        articleDetailsItem.type = ArticleDetails.AttachmentType.Giphy;
                        break;
                    case Image:
                        articleDetailsItem.type = ArticleDetails.AttachmentType.Image;
                        break;
                    case Website:
                        articleDetailsItem.type = ArticleDetails.AttachmentType.Website;
                        break;
                    case VevoVideo:
                        articleDetailsItem.type = ArticleDetails.AttachmentType.VevoVideo;
                        break;
                    case VimeoVideo:
                        articleDetailsItem.type = ArticleDetails.AttachmentType.VimeoVideo;
                        break;
                    case YoutubeVideo:
                        articleDetailsItem.type = ArticleDetails.AttachmentType.YoutubeVideo;
                        break;
                }
            }
        }
        return apiComment;
    }

    /**
     * Applies a group's comment and notify settings to a post being composed and returns a pair:
     * whether the group allows comments, and whether audience notification is allowed by the group
     * or by the member being an admin or moderator.
     */
    public static Pair<Boolean, Boolean> updatePostSetting(PostUIModel post, boolean isEdit, boolean isCreateCustomField, GroupSetting setting, MemberType memberType) {
        // A null setting means comments are off, and notification is allowed only through the
        // admin or moderator role.
        boolean isCommentEnable = setting != null && setting.isCommentingEnabled;
        boolean isNotifyAudienceEnabled = (setting != null && setting.isNotifyAudienceEnabled) || ChannelHelper.INSTANCE.isAdminOrModerator(memberType);
        NotifyAudiencePostType notifyAudiencePostType = setting != null ? setting.notifyAudiencePostType : null;
        // On the normal path, comments are forced off when the group disables them and switched
        // back on only when editing; a new post keeps the value it already has.
        if (!isCreateCustomField) {
            if (!isCommentEnable) {
                post.entity.areCommentsEnabled = false;
            } else {
                if (isEdit) {
                    post.entity.areCommentsEnabled = true;
                }
            }
            // Without a notify post type, push and email notification are always cleared, whatever
            // the member's role.
            if (notifyAudiencePostType == null) {
                post.entity.notifyAudienceUsingPush = false;
                post.entity.notifyAudienceUsingEmail = false;
            } else {
                // Defaults per type are applied only when editing. For example AllPosts turns push
                // and email on, and None turns both off.
                if (notifyAudiencePostType != null && isEdit) {
                    switch (notifyAudiencePostType) {
                        case None:
                            post.entity.notifyAudienceUsingPush = false;
                            post.entity.notifyAudienceUsingEmail = false;
                            break;
                        case AllPosts:
                            post.entity.notifyAudienceUsingPush = true;
                            post.entity.notifyAudienceUsingEmail = true;
                            break;
                        // Announcements notifies only company announcements;
                        // AnnouncementsAndAdvocacies also notifies advocacy posts.
                        case Announcements:
                            boolean isCompAnnouncement = post.entity.isCompanyAnnouncement;
                            post.entity.notifyAudienceUsingEmail = isCompAnnouncement;
                            post.entity.notifyAudienceUsingPush = isCompAnnouncement;
                            break;
                        case AnnouncementsAndAdvocacies:
                            boolean isAdvocacies = post.entity.isCompanyAnnouncement ||
                                    post.entity.contentType == drataren.workmates.social.models.constants.ContentType.AdvocacyPost;
                            post.entity.notifyAudienceUsingEmail = isAdvocacies;
                            post.entity.notifyAudienceUsingPush = isAdvocacies;
                            break;
                    }
                }
            }
        } else {
            // On the custom-field path settings can only be turned off, never on; the notify flags
            // are left as they are whenever notification is allowed.
            if (!isCommentEnable) {
                post.entity.areCommentsEnabled = false;
            }
            if (!isNotifyAudienceEnabled) {
                // When notification is not allowed, a post keeps its flags only if the type still
                // covers it, for example a company announcement under Announcements; with type
                // None or null both flags are cleared.
                if (notifyAudiencePostType != null && notifyAudiencePostType != NotifyAudiencePostType.None) {
                    if (notifyAudiencePostType == NotifyAudiencePostType.Announcements) {
                        if (!post.entity.isCompanyAnnouncement) {
                            post.entity.notifyAudienceUsingPush = false;
                            post.entity.notifyAudienceUsingEmail = false;
                        }
                    } else if (notifyAudiencePostType == NotifyAudiencePostType.AnnouncementsAndAdvocacies) {
                        boolean isAdvocacies = post.entity.isCompanyAnnouncement ||
                                post.entity.contentType == drataren.workmates.social.models.constants.ContentType.AdvocacyPost;
                        if (!isAdvocacies) {
                            post.entity.notifyAudienceUsingPush = false;
                            post.entity.notifyAudienceUsingEmail = false;
                        }
                    }
                } else {
                    post.entity.notifyAudienceUsingPush = false;
                    post.entity.notifyAudienceUsingEmail = false;
                }
            }
        }
        // The pair is returned whether or not the post was changed, so callers can update their
        // toggles from it.
        return new Pair<>(isCommentEnable, isNotifyAudienceEnabled);
    }
}
