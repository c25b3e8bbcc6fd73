/*
 * Builds outgoing chat message items and turns their payload into JSON for sending. Control
 * messages (leave, remove, rename, join) get their MessageInfo serialized into the item right
 * away, while media, GIF and attachment messages only carry an unserialized MULTI info. For those,
 * getMessageData has to run before sending: it uploads each local file that has no resource id
 * yet, swaps the local file fields for the returned ids, and only then serializes the info.
 * isOneEmojiIcon is a separate check on short strings.
 */
package drataren.workmates.inbox.business;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import drataren.android.framework.helper.LogHelper;
import drataren.workmates.inbox.model.MessageArticle;
import drataren.workmates.inbox.model.MessageAttachment;
import drataren.workmates.inbox.model.MessageInfo;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.MessageMedia;
import drataren.workmates.inbox.model.MessageType;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.feed.model.ArticleType;
import drataren.workmates.kotlin.upload.worker.WorkerHelper;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class MessageHelper {
    public static boolean isOneEmojiIcon(String str) {
        // Only strings of one or two UTF-16 chars can pass; null, empty and anything of three or
        // more chars return false.
        if (str != null && str.length() > 0 && str.length() <= 2) {
            if (str.length() == 1) {
                int codePoint = str.codePointAt(0);
                // A single char passes only when its code point lies strictly inside one of these
                // three ranges, since every bound is exclusive; for example "a" (0x61) fails, and
                // so does a char equal to 0x20A0.
                return (codePoint > 0x20A0 && codePoint < 0x32FF)
                        || (codePoint > 0x1F000 && codePoint < 0x1FFFF)
                        || (codePoint > 0xFE4E5 && codePoint < 0xFE4EE);
            }

            // A two-char string counts as one emoji when every char is part of a surrogate pair
            for (char c : str.toCharArray())
                if (!Character.isHighSurrogate(c) && !Character.isLowSurrogate(c) && !Character.isSurrogate(c))
                    return false;
            return true;
        }
        return false;
    }

    public static MessageItem getLeaveMessage(String userName) {
        MessageInfo info = new MessageInfo(MessageType.LEAVE);
        MessageItem message = new MessageItem(null, userName);
        // The info is kept both serialized in data and as the live object in messageInfo, so the
        // type can be read without parsing the JSON.
        message.data = JsonHelper.serialize(info);
        message.messageInfo = info;
        return message;
    }


    public static MessageItem getRemoveMessage(String removeID) {
        MessageInfo info = new MessageInfo(MessageType.REMOVE);
        // The removed id goes into the info payload and is also passed as the item's second
        // constructor argument.
        info.data = removeID;
        MessageItem message = new MessageItem(null, removeID);
        message.data = JsonHelper.serialize(info);
        message.messageInfo = info;
        return message;
    }


    public static MessageItem getMessage(String msg, String fullName) {
        return new MessageItem(fullName, msg);
    }


    public static MessageItem getRenameMessage(String msg, String threadName) {
        MessageInfo info = new MessageInfo(MessageType.RENAME);
        info.data = threadName;
        // The three-argument constructor takes the serialized info directly, and the new thread
        // name is also kept on the item in rename.
        MessageItem message = new MessageItem(null, msg, JsonHelper.serialize(info));
        message.messageInfo = info;
        message.rename = threadName;
        return message;
    }


    public static MessageItem getInviteMessage(String inviter, List<String> invitees) {
        MessageInfo info = new MessageInfo(MessageType.JOIN);
        // Invitee ids travel as one comma-joined string, for example ["7","9"] becomes "7,9"; a
        // null list leaves data null, while joinIds keeps the list itself.
        info.data = invitees == null ? null : TextUtils.join(",", invitees);
        MessageItem message = new MessageItem(null, inviter, JsonHelper.serialize(info));
        message.messageInfo = info;
        message.joinIds = invitees;
        return message;
    }


    public static MessageItem getMediaMessage(String msg, ArrayList<MessageMedia> medias) {
        // MULTI messages leave data unset here; the info is serialized later by getMessageData,
        // once the local files are uploaded.
        MessageInfo info = new MessageInfo(MessageType.MULTI);
        MessageItem message = new MessageItem(null, msg);
        message.messageInfo = info;
        // The list is attached after messageInfo is assigned, which works because the item holds
        // this same info instance.
        info.media = medias;
        return message;
    }


    public static MessageItem getGifMessage(String msg, String url, int width, int height) {
        MessageInfo info = new MessageInfo(MessageType.MULTI);
        MessageArticle article = new MessageArticle();
        // A GIF is sent as an article that points to a remote image URL, so getMessageData has
        // nothing to upload for it.
        article.type = ArticleType.Giphy;
        info.article = article;
        article.imageHeight = height;
        article.imageWidth = width;
        article.imageUrl = url;
        MessageItem message = new MessageItem(null, msg);
        message.messageInfo = info;
        return message;
    }


    public static MessageItem getAttachMessage(String msg, ArrayList<MessageAttachment> attachments) {
        MessageInfo info = new MessageInfo(MessageType.MULTI);
        MessageItem message = new MessageItem(null, msg);
        info.attachments = attachments;
        message.messageInfo = info;
        return message;
    }


    /**
     * Returns the JSON for message.messageInfo, or an empty string as the failure signal: when no
     * user id or API token is stored, when messageInfo is null, or when any conversion or upload
     * step throws.
     */
    public static String getMessageData(final MessageItem message) {
        try {
            String userId = AuthStore.Companion.getInstance().getUserId();
            String secureToken = AuthStore.Companion.getInstance().getApiToken();
            if (userId == null || secureToken == null || message.messageInfo == null)
                return "";

            List<MessageAttachment> attachments = message.messageInfo.attachments;
            List<MessageMedia> media = message.messageInfo.media;


            if (!CollectionHelper.isEmpty(attachments)) {
                for (MessageAttachment attachment : attachments) {
                    // Items that already carry a resource id are skipped. Items uploaded before a
                    // failure were already rewritten in place, so a retry only uploads what is
                    // left.
                    if (!StringHelper.isEmpty(attachment.resourceId))
                        continue;

                    ApiFileInfo fileInfo = new ApiFileInfo();
                    fileInfo.path = attachment.path;
                    fileInfo.name = attachment.name;
                    fileInfo.mimeType = attachment.mimeType;
                    fileInfo.fileSize = attachment.sizeInBytes;

                    // The resource id is read straight after this call, so the code relies on
                    // uploadToAWS filling fileInfo.resourceId before it returns. A null id is
                    // turned into an exception, which ends the whole method with an empty string.
                    WorkerHelper.INSTANCE.uploadToAWS(userId, secureToken, fileInfo, false, null);
                    if (fileInfo.resourceId == null)
                        throw new Exception();


                    // Local-only fields are cleared so the serialized JSON carries the resource id
                    // instead of the device path, MIME type and size.
                    attachment.path = null;
                    attachment.mimeType = null;
                    attachment.sizeInBytes = null;
                    attachment.resourceId = fileInfo.resourceId;
                }
            }

            if (!CollectionHelper.isEmpty(media)) {
                for (MessageMedia object : media) {
                    if (!StringHelper.isEmpty(object.resourceId))
                        continue;

                    ApiFileInfo fileInfo = new ApiFileInfo();
                    fileInfo.path = object.path;
                    fileInfo.name = object.name;
                    fileInfo.mimeType = object.mimeType;
                    fileInfo.fileSize = object.sizeInBytes;
                    fileInfo.videoScaleSize = object.videoScaleSize;
                    // The video flag comes from the MIME type and is passed on to the upload call.
                    fileInfo.isVideo = ShareHelper.isVideo(object.mimeType);


                    // Conversion runs before the upload on the same fileInfo instance, and a false
                    // result aborts the whole method.
                    if (!ShareHelper.convertVideo(fileInfo))
                        throw new Exception();

                    WorkerHelper.INSTANCE.uploadToAWS(userId, secureToken, fileInfo, fileInfo.isVideo, null);
                    if (fileInfo.resourceId == null)
                        throw new Exception();


                    object.path = null;
                    object.mimeType = null;
                    object.thumbnail = null;
                    object.sizeInBytes = null;
                    // The name and the thumbnail resource id are copied back from fileInfo after
                    // the upload, while the local thumbnail and scale size are dropped.
                    object.name = fileInfo.name;
                    object.videoScaleSize = null;
                    object.resourceId = fileInfo.resourceId;
                    object.thumbnailResourceId = fileInfo.thumbnailResourceId;
                }
            }

        } catch (Throwable ex) {
            // Catching Throwable means errors as well as exceptions end here; they are logged and
            // mapped to the empty-string result.
            LogHelper.INSTANCE.error(ex);
            return "";
        }
        return JsonHelper.serialize(message.messageInfo);
    }
}
