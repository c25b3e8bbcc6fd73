/*
 * Utility functions that turn inbox thread and message data into display text and actions. A raw
 * MessageItem is first deserialized and normalized by updateMessageInfo, then updateDataInfo
 * resolves its JOIN and REMOVE people into the MessageUIModel. getMessageText reads those resolved
 * fields, so it depends on updateDataInfo having run for that model. Other helpers classify
 * threads and bot users, build member-list and relative-time labels, filter member lists, and
 * start pin or chat-creation requests. Network work in startChat runs on a background thread and
 * goes back to the main thread for UI updates.
 */
package drataren.workmates.inbox.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import drataren.android.framework.function.IFunction1;
import drataren.android.framework.helper.LogHelper;
import drataren.android.framework.helper.ThreadHelper;
import drataren.workmates.R;
import drataren.workmates.inbox.action.PinMessageAction;
import drataren.workmates.inbox.model.MeetingType;
import drataren.workmates.inbox.model.Member;
import drataren.workmates.inbox.model.MessageAttachment;
import drataren.workmates.inbox.model.MessageInfo;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.MessageMedia;
import drataren.workmates.inbox.model.MessageStatus;
import drataren.workmates.inbox.model.MessageType;
import drataren.workmates.inbox.model.MessageUIModel;
import drataren.workmates.inbox.model.ThreadItem;
import drataren.workmates.inbox.model.ThreadUIModel;
import drataren.workmates.inbox.ui.MessageActivity;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class InboxHelper {

    /**
     * Maps the stored integer code to a meeting provider: 1 is Zoom, 2 is MS Teams, 3 is Google
     * Meet, and any other value, including 0 and negatives, gives NONE. getMessageText passes 0
     * when the message has no meeting type, so such messages resolve to NONE.
     */
    public static MeetingType getMeetingType(int meetingType) {
        if (meetingType == 1) {
            return MeetingType.ZOOM;
        }
        if (meetingType == 2) {
            return MeetingType.MS_TEAMS;
        }
        if (meetingType == 3) {
            return MeetingType.GOOGLE_MEET;
        }
        return MeetingType.NONE;
    }

    /**
     * A thread is one-to-one only when its type field is exactly 1. A null thread gives false
     * rather than throwing, so callers can pass an unloaded thread.
     */
    public static boolean isOneToOneThread(ThreadItem threadItem) {
        if (threadItem != null && threadItem.type == 1) {
            return true;
        }
        return false;
    }

    /**
     * A thread counts as a group only when its type is exactly 2. Because this checks a different
     * value than isOneToOneThread, at most one of the two returns true for a given thread, and
     * both return false for null or other types.
     */
    public static boolean isGroupThread(ThreadItem threadItem) {
        if (threadItem != null && threadItem.type == 2) {
            return true;
        }
        return false;
    }

    /**
     * Only the first media entry is inspected. It is treated as playable video only when its
     * duration is present and strictly positive, so a duration of 0 or null returns null, as do a
     * missing message or an empty media list.
     */
    public static String getVideoResId(MessageInfo messageInfo) {
        MessageMedia mediaInfo = null;
        if (messageInfo != null && !CollectionHelper.isEmpty(messageInfo.media)) {
            mediaInfo = messageInfo.media.get(0);
        }
        if (mediaInfo != null && mediaInfo.durationInSeconds != null && mediaInfo.durationInSeconds > 0) {
            return mediaInfo.resourceId;
        }
        return null;
    }

    /**
     * Parses the JSON in messageItem.data into a MessageInfo, passing a fresh MessageInfo as the
     * fallback, and stores the result on the item. The MULTI-type normalization is applied only to
     * synchronized items; other items keep the type as parsed.
     */
    public static void updateMessageInfo(MessageItem messageItem) {
        if (messageItem == null) {
            return;
        }
        MessageInfo messageInfo = JsonHelper.deSerialize(MessageInfo.class, messageItem.data, new MessageInfo());
        // Normalization rewrites type, resource and attachments in place, so it is limited to
        // synchronized items.
        if (messageItem.isSynchronized()) {
            updateMessageInfo(messageInfo);
        }

        messageItem.messageInfo = messageInfo;
    }

    /**
     * Rewrites a MULTI message into a single renderable type, in place. Precedence is attachments
     * first, then the first media entry, then an article. Only MULTI messages are touched. If none
     * of the three sources yields a value, the type stays MULTI.
     */
    public static void updateMessageInfo(MessageInfo messageInfo) {
        if (messageInfo == null) {
            return;
        }
        if (messageInfo.type == MessageType.MULTI) {
            // Any non-empty attachment list makes the message a FILE, and media and article are
            // then ignored.
            if (!CollectionHelper.isEmpty(messageInfo.attachments)) {
                messageInfo.type = MessageType.FILE;
            } else if (!CollectionHelper.isEmpty(messageInfo.media)) {
                MessageMedia media = messageInfo.media.get(0);
                if (media != null) {
                    String extension = ShareHelper.INSTANCE.getFileExtension(media.name);
                    // An svg media item is not rendered as an image. Instead it is wrapped in a
                    // new single-entry attachment list that carries its name and resource id, so
                    // it displays as a downloadable file. Any existing attachments are replaced.
                    if (StringHelper.equals(extension, "svg")) {
                        MessageAttachment messageAttachment = new MessageAttachment();
                        messageInfo.attachments = new ArrayList<>();
                        messageInfo.attachments.add(messageAttachment);

                        messageInfo.type = MessageType.FILE;
                        messageAttachment.name = media.name;
                        messageAttachment.resourceId = media.resourceId;
                    } else if (media.thumbnailResourceId != null) {
                        messageInfo.type = MessageType.FILE;
                        messageInfo.resource = media.thumbnailResourceId;
                    } else if (media.resourceId != null) {
                        messageInfo.type = MessageType.FILE;
                        messageInfo.resource = media.resourceId;
                    }
                }
            } else if (messageInfo.article != null){
                messageInfo.type = MessageType.GIF;
                messageInfo.url = messageInfo.article.imageUrl;
                messageInfo.width = messageInfo.article.imageWidth;
                messageInfo.height = messageInfo.article.imageHeight;
            }

            if (!CollectionHelper.isEmpty(messageInfo.attachments)) {
                messageInfo.type = MessageType.FILE;
            } else if (!CollectionHelper.isEmpty(messageInfo.media)) {
                MessageMedia media = messageInfo.media.get(0);
                if (media != null) {
                    String extension = ShareHelper.INSTANCE.getFileExtension(media.name);
                    if (StringHelper.equals(extension, "svg")) {
                        MessageAttachment messageAttachment = new MessageAttachment();
                        messageInfo.attachments = new ArrayList<>();
                        messageInfo.attachments.add(messageAttachment);

                        messageInfo.type = MessageType.FILE;
                        messageAttachment.name = media.name;
                        messageAttachment.resourceId = media.resourceId;
                    } else if (media.thumbnailResourceId != null) {
                        messageInfo.type = MessageType.FILE;
                        messageInfo.resource = media.thumbnailResourceId;
                    } else if (media.resourceId != null) {
                        messageInfo.type = MessageType.FILE;
                        messageInfo.resource = media.resourceId;
                    }
                }
            } else if (messageInfo.article != null){
                messageInfo.type = MessageType.GIF;
                messageInfo.url = messageInfo.article.imageUrl;
                messageInfo.width = messageInfo.article.imageWidth;
                messageInfo.height = messageInfo.article.imageHeight;
            }
        }
    }

    /**
     * Only ids that pass isBotUser are changed. The display names are overwritten with the
     * localized System_Bot string and the person is forced active, so the bot never appears greyed
     * out as an inactive user.
     */
    public static void updateSurveyBotPeople(People sentBy) {
        if (sentBy == null || !isBotUser(sentBy.employeeId)) {
            return;
        }

        // The first name is copied from the full name, so both fields show the same bot label.
        sentBy.fullName = UIHelper.getResString(R.string.System_Bot);
        sentBy.firstName = sentBy.fullName;
        sentBy.isActive = true;
    }

    /**
     * Reads the duration of the first media entry only. Returns null for a null message, an empty
     * media list or a null first entry, so callers must handle the boxed null.
     */
    public static Double getDurationInSeconds(MessageInfo messageInfo) {
        MessageMedia media = null;
        if (messageInfo != null && !CollectionHelper.isEmpty(messageInfo.media)) {
            media = messageInfo.media.get(0);
        }
        return media != null ? media.durationInSeconds : null;
    }

    /**
     * Produces a relative label for a thread timestamp. The yesterday check comes first, so a date
     * from yesterday shows "Yesterday" even if it was under 24 hours ago. The remaining branches
     * compare the gap from now in milliseconds against increasing thresholds. For example, a 3000
     * ms gap is "Just now".
     */
    public static String getThreadTimeText(Context context, Date date) {
        if (date == null) {
            return null;
        }

        if (DateTimeHelper.isYesterday(date)) {
            return context.getString(R.string.Yesterday);
        }

        Date now = new Date();
        long milliseconds = date.getTime();
        long dateDifference = now.getTime() - milliseconds;
        String textTime;

        // Gaps under five seconds, including future dates with a negative gap, fall into "Just
        // now".
        if (dateDifference < 5000) {
            textTime = context.getString(R.string.Just_now);
        } else if (dateDifference < DateTimeHelper.ONE_MINUTE_TIME) {
            textTime = context.getString(R.string.A_few_seconds_ago);
        } else if (dateDifference < DateTimeHelper.ONE_MINUTE_TIME * 2) {
            // The second minute is fixed at 1 so the singular string is used. Past that, the
            // plural string takes the gap divided by the minute span.
            textTime = String.format(context.getString(R.string.number_minute_ago), 1);
        } else if (dateDifference < DateTimeHelper.ONE_HOUR_TIME) {
            int minutes = Math.round(dateDifference / DateTimeHelper.ONE_MINUTE_TIME);
            textTime = String.format(context.getString(R.string.number_minutes_ago), minutes);
        } else if (dateDifference < DateTimeHelper.ONE_HOUR_TIME * 2) {
            int hours = Math.round(dateDifference / DateTimeHelper.ONE_HOUR_TIME);
            textTime = String.format(context.getString(R.string.number_hour_ago), hours);
        } else if (dateDifference < DateTimeHelper.ONE_DAY_TIME) {
            int hours = Math.round(dateDifference / DateTimeHelper.ONE_HOUR_TIME);
            textTime = String.format(context.getString(R.string.number_hours_ago), hours);
        } else if (DateTimeHelper.getNumberYear(now) != DateTimeHelper.getNumberYear(date)) {
            textTime = DateTimeHelper.format(date, "MMM dd, yyyy");
        } else {
            textTime = DateTimeHelper.format(date, "MMM dd");
        }

        return textTime;
    }

    /**
     * Collects the ids of members not flagged as removed, keeping the thread's member order. A
     * null model or a model without an item yields an empty mutable list, never null.
     */
    public static List<String> getActiveMemberIds(ThreadUIModel threadUIModel) {
        List<String> ids = new ArrayList<>();
        if (threadUIModel == null || threadUIModel.item == null) {
            return ids;
        }

        for (Member member : threadUIModel.item.members) {
            if (!member.isRemoved) {
                ids.add(member.id);
            }
        }
        return ids;
    }

    /**
     * Bot accounts are recognized only by the case-sensitive "Bot_" prefix on the employee id:
     * "Bot_42" is a bot, "bot_42" and null are not.
     */
    public static boolean isBotUser(String employeeId) {
        return employeeId != null && employeeId.startsWith("Bot_");
    }

    /**
     * Builds the thread title from a list of people. Names of inactive people are painted with
     * color, and matches of search are highlighted with searchColor through
     * ShareHelper.searchSpan. Any exception is logged and the builder is returned as built so far,
     * possibly empty, instead of propagating.
     */
    public static SpannableStringBuilder getMemberText(final Context context, List<People> people, final String search,
                                                       final int color, final int searchColor, final String currentId) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();

        try {
            int count = people != null ? people.size() : 0;

            final boolean isSearch = !StringHelper.isEmpty(search);
            IFunction1<String, CharSequence> action;
            String text;
            // The branch depends on the list size: none, a single person, a pair, or three and
            // more, where at most three name slots are filled.
            switch (count) {
                case 0:
                    builder.append(context.getString(R.string.No_People));
                    break;
                case 1:
                    final People people1 = people.get(0);

                    final String fullName;
                    fullName = PeopleHelper.getFullName(context, people1);

                    CharSequence charSequence;
                    // The current user alone is shown as the localized "you" without search
                    // highlighting. Everyone else gets their full name with matches highlighted.
                    if (StringHelper.equals(people1.getId(), currentId)) {
                        charSequence = context.getString(R.string.you);
                    } else {
                        charSequence = ShareHelper.INSTANCE.searchSpan(fullName, search, searchColor, false);
                    }

                    builder.append(charSequence);

                    // The inactive color span covers the whole appended text, which starts at 0
                    // because the builder was empty.
                    if (!people1.isActiveUser()) {
                        builder.setSpan(new ForegroundColorSpan(color), 0, charSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                case 2:
                    final People people1_2 = people.get(0);
                    final People people2_2 = people.get(1);

                    // In search mode full names are used so the matched text can be highlighted.
                    // Otherwise the shorter first names are used.
                    final String name1 = isSearch ? PeopleHelper.getFullName(context, people1_2) : PeopleHelper.getFirstName(context, people1_2);
                    final String name2 = isSearch ? PeopleHelper.getFullName(context, people2_2) : PeopleHelper.getFirstName(context, people2_2);

                    text = context.getString(R.string.name_and_name);

                    // LocalizeHelper.format invokes this callback for the placeholders in the
                    // template. The callback ignores its argument and counts its own calls, so the
                    // first call returns the first person and the second call returns the second.
                    // Calls beyond two return an empty builder.
                    action = new IFunction1<String, CharSequence>() {
                        int index = 1;

                        @Override
                        public CharSequence call(String s) {
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
                            if (index == 1) {
                                spannableStringBuilder = ShareHelper.INSTANCE.searchSpan(name1, search, searchColor, false);
                                if (spannableStringBuilder != null && !people1_2.isActiveUser()) {
                                    spannableStringBuilder.setSpan(new ForegroundColorSpan(color), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            } else if (index == 2) {
                                spannableStringBuilder = ShareHelper.INSTANCE.searchSpan(name2, search, searchColor, false);
                                if (spannableStringBuilder != null && !people2_2.isActiveUser()) {
                                    spannableStringBuilder.setSpan(new ForegroundColorSpan(color), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            index++;
                            return spannableStringBuilder;
                        }
                    };

                    LocalizeHelper.INSTANCE.format(builder, text, action);
                    break;
                // Reached for three or more people. Only the first three entries are read.
                default:
                    count = people.size();

                    boolean hasOther;
                    hasOther = count > 3;

                    final People people1_3 = people.get(0);
                    final People people2_3 = people.get(1);
                    final People people3_3 = people.get(2);

                    // Without a search, first names fill a three-slot template. With a search, the
                    // two-slot template is used with the first person's full name and an "N
                    // others" count of everyone else. For example, 5 people in search mode give
                    // the first name plus "4 others".
                    final boolean showFirstName = !isSearch;

                    final String guests1 = showFirstName ? PeopleHelper.getFirstName(context, people1_3) : PeopleHelper.getFullName(context, people1_3);


                    final String guests2;
                    final String guests3;
                    if (!showFirstName) {
                        text = context.getString(R.string.name_and_name);
                        guests2 = String.format(context.getString(R.string.number_others), count - 1);
                        guests3 = "";
                    } else {
                        text = context.getString(R.string.name_name_and_text);
                        guests2 = showFirstName ? PeopleHelper.getFirstName(context, people2_3) : PeopleHelper.getFullName(context, people2_3);
                        // Without a search, the third slot is the third person's first name when
                        // there are exactly three. With more, it becomes an "N others" text
                        // counting everyone after the second, so 5 people give "3 others".
                        guests3 = hasOther ? String.format(context.getString(R.string.number_others), count - 2) : PeopleHelper.getFirstName(context, people3_3);
                    }

                    // Same call-counting scheme as the two-person case, with a third slot.
                    action = new IFunction1<String, CharSequence>() {
                        int index = 1;

                        @Override
                        public CharSequence call(String s) {
                            SpannableStringBuilder charSequence = new SpannableStringBuilder("");
                            if (index == 1) {
                                charSequence = ShareHelper.INSTANCE.searchSpan(guests1, search, searchColor, false);
                                if (charSequence != null && !people1_3.isActiveUser()) {
                                    charSequence.setSpan(new ForegroundColorSpan(color), 0, charSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            } else if (index == 2) {
                                charSequence = ShareHelper.INSTANCE.searchSpan(guests2, search, searchColor, false);
                                if (charSequence != null && !people2_3.isActiveUser()) {
                                    charSequence.setSpan(new ForegroundColorSpan(color), 0, charSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            } else if (index == 3) {
                                // An "others" count is plain text with no highlight and no
                                // inactive color, because it does not stand for one person.
                                if (hasOther) {
                                    charSequence = new SpannableStringBuilder(guests3);
                                } else {
                                    charSequence = ShareHelper.INSTANCE.searchSpan(guests3, search, searchColor, false);
                                }

                                if (charSequence != null && !hasOther && !people3_3.isActiveUser()) {
                                    charSequence.setSpan(new ForegroundColorSpan(color), 0, charSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            index++;
                            return charSequence;
                        }
                    };

                    LocalizeHelper.INSTANCE.format(builder, text, action);
                    break;
            }
        } catch (Throwable e) {
            LogHelper.INSTANCE.error(e);
        }

        return builder;
    }

    /**
     * Resolves the people referenced by system messages into the UI model before getMessageText
     * renders them. JOIN data is a comma-separated id list, so "a,b" produces two invitees in that
     * order. REMOVE data is a single id. Messages without a type or with empty data, and all other
     * types, leave the model unchanged.
     */
    public static void updateDataInfo(MessageUIModel uiModel, Map<String, People> people) {
        MessageInfo messageInfo = uiModel != null && uiModel.item != null ? uiModel.item.messageInfo : null;
        if (messageInfo == null || messageInfo.type == null || StringHelper.isEmpty(messageInfo.data)) {
            return;
        }

        final String currentId = AuthStore.Companion.getInstance().getEmployeeId();
        switch (messageInfo.type) {
            case JOIN:
                List<People> invites = new ArrayList<>();
                boolean isInvited = false;

                // Pattern.quote makes the comma a literal separator for split.
                String[] ids = messageInfo.data.split(Pattern.quote(","));
                for (String id : ids) {
                    // Once the current user is found among the ids, isInvited stays true for the
                    // rest of the loop.
                    if (!isInvited) {
                        isInvited = StringHelper.equals(currentId, id);
                    }

                    // Each looked-up person is added even when PeopleHelper finds no match, so the
                    // invites list keeps one entry per id.
                    People people1 = PeopleHelper.getPeople(people, id);
                    invites.add(people1);
                }

                uiModel.invites = invites;
                uiModel.isInvited = isInvited;
                break;
            case REMOVE:
                People removePeople = PeopleHelper.getPeople(people, messageInfo.data);
                uiModel.removePeople = removePeople;
                break;
        }
    }

    /**
     * Returns the preview or body text for a message. The name argument is the sender's display
     * name, and it is replaced by "you" when the current user sent the message. Deleted messages
     * and messages without a parsed type are handled before the type switch. Any type that
     * produces no text falls back to the raw content, or to the unsupported-type string.
     */
    public static CharSequence getMessageText(final Context context, MessageUIModel uiModel, final String currentId,
                                              String name, final boolean isRealTime) {
        final MessageItem item = uiModel != null ? uiModel.item : null;
        if (item == null) {
            return null;
        }

        // Any status other than Active is shown as deleted, whatever the message type.
        if (item.status != MessageStatus.Active.getValue()) {
            return context.getString(R.string.This_message_was_deleted);
        }

        if (item.messageInfo == null || item.messageInfo.type == null) {
            return !StringHelper.isEmpty(item.content) ? item.content : ShareHelper.INSTANCE.getString(context, R.string.This_message_type_is_not_supported);
        }

        final boolean isSentByMe = StringHelper.equals(currentId, item.sentBy != null ? item.sentBy.id : null);
        String text = null;
        switch (item.messageInfo.type) {
            // JOIN reads the invites that updateDataInfo resolved. The current user, when invited,
            // is moved into the first name slot as lowercase "you", and the others shift right.
            // The sender check comes first, so if the current user both sent and appears in the
            // list, only the sender becomes "you".
            case JOIN:
                final List<People> people = uiModel.invites;
                if (CollectionHelper.isEmpty(people)) {
                    return null;
                }

                int count = people.size();
                People people1 = people.get(0);
                String name1 = PeopleHelper.getFullName(context, people1);

                switch (count) {
                    case 1:
                        if (isSentByMe) {
                            name = context.getString(R.string.you);
                        } else if (StringHelper.equals(people1.getId(), currentId)) {
                            name1 = StringHelper.toLowerCase(context.getString(R.string.you));
                        }

                        text = context.getString(R.string.name_added_name_to_the_group);
                        text = String.format(text, name, name1);
                        break;
                    case 2:
                        People people2 = people.get(1);
                        String name2 = PeopleHelper.getFullName(context, people2);

                        if (isSentByMe) {
                            name = context.getString(R.string.you);
                        } else if (StringHelper.equals(people1.getId(), currentId)) {
                            name1 = StringHelper.toLowerCase(context.getString(R.string.you));
                        } else if (StringHelper.equals(people2.getId(), currentId)) {
                            // The current user is always named first
                            name2 = name1;
                            name1 = StringHelper.toLowerCase(context.getString(R.string.you));
                        }

                        text = context.getString(R.string.name_added_name_and_name_to_the_group);
                        text = String.format(text, name, name1, name2);
                        break;
                    case 3:
                        people2 = people.get(1);
                        name2 = PeopleHelper.getFullName(context, people2);

                        final People people3 = people.get(2);
                        String name3 = PeopleHelper.getFullName(context, people3);
                        if (isSentByMe) {
                            name = context.getString(R.string.you);
                        } else if (StringHelper.equals(people1.getId(), currentId)) {
                            name1 = StringHelper.toLowerCase(context.getString(R.string.you));
                        } else if (StringHelper.equals(people2.getId(), currentId)) {
                            name2 = name1;
                            name1 = StringHelper.toLowerCase(context.getString(R.string.you));
                        } else if (StringHelper.equals(people3.getId(), currentId)) {
                            name3 = name2;
                            name2 = name1;
                            name1 = StringHelper.toLowerCase(context.getString(R.string.you));
                        }

                        text = context.getString(R.string.name_added_name_name_and_name_to_the_group);
                        text = String.format(text, name, name1, name2, name3);
                        break;
                    // With four or more invitees, only two names and a count of the rest are
                    // shown. For 5 invitees the count is 3. The isInvited flag from updateDataInfo
                    // replaces a per-position check. If the current user is anywhere after the
                    // first slot, they take slot one and the first invitee moves to slot two, so a
                    // user in fourth place still appears by name.
                    default:
                        people2 = people.get(1);
                        name2 = PeopleHelper.getFullName(context, people2);
                        if (isSentByMe) {
                            name = context.getString(R.string.you);
                        } else if (uiModel.isInvited) {
                            if (StringHelper.equals(people1.getId(), currentId)) {
                                name1 = StringHelper.toLowerCase(context.getString(R.string.you));
                            } else {
                                name2 = name1;
                                name1 = StringHelper.toLowerCase(context.getString(R.string.you));
                            }
                        }

                        text = context.getString(R.string.name_added_name_name_and_number_others_to_the_group);
                        text = String.format(text, name, name1, name2, count - 2);
                        break;
                }
                break;
            // REMOVE reads removePeople, which updateDataInfo resolved from the message data.
            case REMOVE:
                String name2 = PeopleHelper.getFullName(context, uiModel.removePeople);
                if (isSentByMe) {
                    name = context.getString(R.string.you);
                } else if (StringHelper.equals(currentId, uiModel.removePeople.getId())) {
                    name2 = StringHelper.toLowerCase(context.getString(R.string.you));
                }
                text = context.getString(R.string.name_removed_name_from_the_group);
                text = String.format(text, name, name2);
                break;
            case PIN:
                String pinName = null;
                if (isSentByMe) {
                    pinName = context.getString(R.string.you_pinned_a_message);
                } else {
                    pinName = context.getString(R.string.name_pinned_a_message);
                    pinName = String.format(pinName, name);
                }
                text = pinName;
                break;
            case GIF:
                text = !StringHelper.isEmpty(item.content) ? item.content : isSentByMe ? context.getString(R.string.You_sent_a_GIF) : String.format(context.getString(R.string.name_sent_a_GIF), name);
                break;
            // For FILE the caption text has priority. Then attachments make it a file. Then the
            // MIME type of the first media name decides between image, video and file. A FILE with
            // none of these is described as an image.
            case FILE:
                if (!StringHelper.isEmpty(item.content)) {
                    text = item.content;
                    break;
                }

                if (!CollectionHelper.isEmpty(item.messageInfo.attachments)) {
                    text = isSentByMe ? context.getString(R.string.You_sent_a_file) : String.format(context.getString(R.string.name_sent_a_file), name);
                    break;
                }

                if (!CollectionHelper.isEmpty(item.messageInfo.media)) {
                    MessageMedia media = item.messageInfo.media.get(0);
                    String type = ShareHelper.INSTANCE.getMimeTypeByName(media != null ? media.name : null);
                    if (ShareHelper.INSTANCE.isImageMimeType(type)) {
                        text = isSentByMe ? context.getString(R.string.You_sent_an_image) : String.format(context.getString(R.string.name_sent_an_image), name);
                    } else if (ShareHelper.INSTANCE.isVideoMimeType(type)) {
                        text = isSentByMe ? context.getString(R.string.You_sent_a_video) : String.format(context.getString(R.string.name_sent_a_video), name);
                    } else {
                        text = isSentByMe ? context.getString(R.string.You_sent_a_file) : String.format(context.getString(R.string.name_sent_a_file), name);
                    }
                    break;
                }

                text = isSentByMe ? context.getString(R.string.You_sent_an_image) : String.format(context.getString(R.string.name_sent_an_image), name);
                break;
            case LEAVE:
                text = isSentByMe ? context.getString(R.string.you_left_the_group) : String.format(context.getString(R.string.name_left_the_group), name);
                break;
            case RENAME:
                // A rename with empty data means the group name was cleared, which uses a
                // different string than a new name.
                String dataMessage = item.messageInfo.data != null ? item.messageInfo.data : "";
                if (isSentByMe) {
                    name = context.getString(R.string.you);
                }

                if (StringHelper.isEmpty(dataMessage)) {
                    text = String.format(context.getString(R.string.name_removed_the_name_from_this_group), name);
                } else {
                    text = context.getString(R.string.name_changed_the_name_of_the_group_to_group);
                    text = String.format(text, name, dataMessage);
                }
                break;
            case INACTIVE:
                text = String.format(context.getString(R.string.name_has_been_removed_from_this_conversation), name);
                break;
            // Meeting invitations return a formatted builder straight away and skip the fallback.
            // An unknown meeting type leaves text null, so the content or unsupported fallback is
            // used instead.
            case INTEGRATION_MEETING:
                int mType = item.messageInfo.meetingType != null ? item.messageInfo.meetingType.intValue() : 0;
                final MeetingType type = getMeetingType(mType);
                if (type == null || type == MeetingType.NONE) {
                    break;
                }

                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The template is an inline English string rather than a resource. The callback
                // maps each placeholder to its position number through getStringFormatIndex. For
                // example, %2$s gives index 2, which becomes the join link.
                LocalizeHelper.INSTANCE.format(builder, "Hi there,\nPlease join my %1$s meeting by %2$s.\nMeeting ID: %3$s\nPasscode: %4$s", new IFunction1<String, CharSequence>() {
                    @Override
                    public CharSequence call(String s) {
                        CharSequence result = "";
                        int index = ShareHelper.INSTANCE.getStringFormatIndex(s);
                        if (index == 1) {
                            switch (type) {
                                case ZOOM:
                                    result = "Zoom";
                                    break;
                                case MS_TEAMS:
                                    result = "MS Teams";
                                    break;
                                case GOOGLE_MEET:
                                    result = "Google Meet";
                                    break;
                            }
                        } else if (index == 2) {
                            String link = "clicking here";
                            // The clickable URL span is built only for real-time rendering.
                            // Otherwise the plain link wording is returned.
                            if (!isRealTime) {
                                result = link;
                            } else {
                                result = ShareHelper.INSTANCE.buildUrlClickSpan(context, link, item.messageInfo.joinUrl);
                            }
                        } else if (index == 3) {
                            result = item.messageInfo.meetingId;
                        } else if (index == 4) {
                            result= item.messageInfo.meetingPassword;
                        }

                        return result;
                    }
                });
                return builder;
            default:
                break;
        }

        // The fallback covers types that set no text, such as a JOIN with an unexpected outcome or
        // an unlisted type.
        if (text == null || StringHelper.isEmpty(text)) {
            return !StringHelper.isEmpty(item.content) ? item.content : ShareHelper.INSTANCE.getString(context, R.string.This_message_type_is_not_supported);
        }

        return text;
    }

    /**
     * Filters people to those whose member record exists and is not removed, excluding the sender,
     * and keeps the order of peoples. Bot people are relabelled in place through
     * updateSurveyBotPeople. When either list is null, peoples is returned as given, which may
     * itself be null.
     */
    public static List<People> getRealMembers(List<Member> members, List<People> peoples, String senderId) {
        if (members == null || peoples == null) {
            return peoples;
        }

        // Members are indexed by id, so each person lookup is a single map access. How duplicate
        // member ids are handled depends on CollectionHelper.toMap.
        Map<String, Member> memberMap = CollectionHelper.toMap(members, model -> model.id);
        List<People> result = new ArrayList<>();
        for (People people : peoples) {
            Member member = memberMap.get(people.getId());
            if (member != null && !member.isRemoved && !StringHelper.equals(member.id, senderId)) {
                if (isBotUser(member.id)) {
                    updateSurveyBotPeople(people);
                }
                result.add(people);
            }
        }

        return result;
    }

    /**
     * Starts the pin or unpin action for the message in its thread. It does nothing for a null
     * model or while the offline state is shown, and it gives the user no feedback in that case.
     */
    public static void pinMessage(MessageUIModel uiModel, boolean pinned) {
        if (uiModel == null || NetworkMessageHelper.isShowOffline()) {
            return;
        }

        new PinMessageAction(uiModel.threadId, uiModel.item, pinned).start();
    }

    /**
     * Asks the server for the latest thread containing the given members, then opens
     * MessageActivity for that thread. Empty id lists and the offline state return before any
     * progress UI is shown.
     */
    public static void startChat(Activity activity, List<String> ids, boolean isFromSearch) {
        if (CollectionHelper.isEmpty(ids)) {
            return;
        }

        if (NetworkMessageHelper.isShowOffline()) {
            return;
        }

        UIHelper.showProgress(activity);
        // Serialization and the POST run off the main thread. Only the result handling is posted
        // back to the main thread, because it touches views and starts an activity.
        ThreadHelper.INSTANCE.runBackground(() -> {
            String idsText = JsonHelper.serialize(ids);
            // The serialized id array is wrapped as the memberIds field of the JSON request body.
            String request = drataren.android.framework.helper.JsonHelper.INSTANCE.jsonListString("memberIds", idsText);

            // The returned pair's first value is the success flag and its second value is the
            // parsed ThreadItem.
            Pair pair = InboxApp.post(InboxApp.getLatestThreadForMembersUrl(), request, ThreadItem.class, new ThreadItem());

            ThreadHelper.INSTANCE.runMain(() -> {
                UIHelper.hideProgress();

                // A null result or a false success flag shows the generic error and opens nothing.
                if (pair == null || !(boolean) pair.first) {
                    SnackBarMessage.showGenericError();
                    return;
                }

                ThreadItem threadItem = (ThreadItem) pair.second;
                Intent intent = MessageActivity.getIntent(activity, threadItem.getId().intValue(), null, false, false, isFromSearch);
                // The extras tell MessageActivity this is a newly started chat and which member
                // ids it was started with.
                intent.putExtra("isCreateChat", true);
                intent.putStringArrayListExtra("memberIds", new ArrayList<>(ids));
                UIHelper.hideProgress();
                // Started for a result, using the request code from ActivityHelper.requestClose.
                activity.startActivityForResult(intent, ActivityHelper.INSTANCE.requestClose());
            });
        });
    }
}
