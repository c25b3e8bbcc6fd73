/*
 * Maps timeline items to integer view types, and view types to freshly built view holders.
 * viewType inspects an item's class, flags and content, picks a base type, and adds 1000 when the
 * item has a sharedPost. getView strips that offset and calls the matching factory from a static
 * map, which the static initializer fills once. Custom type ids are numbered upward from
 * ContentType.values().length + 1. The shared and non-shared variants therefore report different
 * types while getView builds the same holder for both.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.HireSocialItem;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.LeaveSocialItem;
import drataren.workmates.social.models.item.PollSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.models.item.TimeOffLeaveSocialItem;
import drataren.workmates.social.models.item.TweetSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.AnnouncementContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ArticleContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.AttachmentContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.GifContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ImageContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.PageContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.PollContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.PromotionContentViewHolder;

import rx.functions.Func1;

public class ViewHolderFactory {
    /**
     * Custom ids start one past the enum count. For example, with 20 ContentType constants,
     * TEXT_THANKS is 21, GALLERY_IMAGE is 23 and PROMOTION_POST is 45.
     */
    private static final int TEXT_THANKS = ContentType.values().length + 1;
    private static final int TEXT_TWITTER = ContentType.values().length + 2;
    /**
     * The only public id, so callers outside this class can refer to the gallery type.
     */
    public static final int GALLERY_IMAGE = ContentType.values().length + 3;
    private static final int TEXT_ARTICLE_GIF = ContentType.values().length + 4;
    private static final int TEXT_ARTICLE = ContentType.values().length + 5;
    private static final int TEXT_IMAGE = ContentType.values().length + 6;
    private static final int TEXT_ATTACHMENTS = ContentType.values().length + 7;
    private static final int KUDOS_ARTICLE = ContentType.values().length + 8;
    private static final int KUDOS_ARTICLE_GIF = ContentType.values().length + 9;
    private static final int KUDOS_IMAGE = ContentType.values().length + 10;
    private static final int KUDOS_ATTACHMENTS = ContentType.values().length + 11;
    private static final int KUDOS_SHARE = ContentType.values().length + 12;
    private static final int LEAVE_IMAGE = ContentType.values().length + 13;
    private static final int LEAVE_ARTICLE_GIF = ContentType.values().length + 14;
    private static final int LEAVE_ARTICLE = ContentType.values().length + 15;
    private static final int COMPANY_ANNOUNCEMENT = ContentType.values().length + 16;
    private static final int POLL_TEXT = ContentType.values().length + 17;
    private static final int POLL_IMAGE = ContentType.values().length + 18;
    private static final int POLL_ARTICLE = ContentType.values().length + 19;
    private static final int POLL_ARTICLE_GIF= ContentType.values().length + 20;
    private static final int POLL_ATTACHMENTS = ContentType.values().length + 21;
    private static final int BIRTHDAY_BUNDLE = ContentType.values().length + 22;
    private static final int ANNIVERSARY_BUNDLE = ContentType.values().length + 23;
    private static final int PAGE_POST = ContentType.values().length + 24;
    private static final int PROMOTION_POST = ContentType.values().length + 25;
    private static int _UID = ContentType.values().length + 26;

    /**
     * Keyed by the type without the 1000 offset. Each factory builds a new holder on every call,
     * so nothing is reused between calls.
     */
    private static Map<Integer, Func1<ViewGroup, SocialItemViewHolder>> _builder = new HashMap<>();

    static {
        // Plain text post with no inner content holder.
        _builder.put(ContentType.TextPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new TextViewHolder<>(parent, null);
            }
        });

        // The text family pairs TextViewHolder with a content holder typed to TextSocialItem.
        // viewType chooses among these by image, article GIF, article, thanks/congrats or
        // attachments.
        _builder.put(TEXT_ARTICLE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new TextViewHolder<>(parent, new ArticleContentViewHolder<TextSocialItem>(parent));
            }
        });

        _builder.put(TEXT_ARTICLE_GIF, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new TextViewHolder<>(parent, new GifContentViewHolder<TextSocialItem>(parent));
            }
        });

        _builder.put(TEXT_ATTACHMENTS, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new TextViewHolder<>(parent, new AttachmentContentViewHolder<TextSocialItem>(parent));
            }
        });

        _builder.put(TEXT_IMAGE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new TextViewHolder<>(parent, new ImageContentViewHolder<TextSocialItem>(parent));
            }
        });

        _builder.put(TEXT_THANKS, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new ThanksCongratsViewHolder(parent);
            }
        });

        // Reached by a LeaveSocialItem that has no images, article GIF or article.
        _builder.put(ContentType.AvailabilityStatusPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new LeaveStatusViewHolder(parent, null);
            }
        });

        // Reached by any TimeOffLeaveSocialItem. The content holder is null because that holder
        // builds its inner views during binding.
        _builder.put(ContentType.LeaveRequestPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new TimeOffLeaveViewHolder(parent, null);
            }
        });

        // The leave family has image, article GIF and article variants only; viewType never
        // assigns an attachments type to leave items.
        _builder.put(LEAVE_IMAGE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new LeaveStatusViewHolder(parent, new ImageContentViewHolder<LeaveSocialItem>(parent));
            }
        });

        _builder.put(LEAVE_ARTICLE_GIF, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new LeaveStatusViewHolder(parent, new GifContentViewHolder<LeaveSocialItem>(parent));
            }
        });

        _builder.put(LEAVE_ARTICLE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new LeaveStatusViewHolder(parent, new ArticleContentViewHolder<LeaveSocialItem>(parent));
            }
        });

        _builder.put(ContentType.WorkAnniversaryPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new AnniversaryViewHolder(parent);
            }
        });

        _builder.put(ContentType.BirthdayPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new BirthdayViewHolder(parent);
            }
        });

        _builder.put(ContentType.CompanyEventPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new CompanyEventViewHolder(parent);
            }
        });

        _builder.put(ContentType.AnnounceHirePost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new AnnounceHireViewHolder(parent);
            }
        });

        _builder.put(ContentType.SpotlightPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new SpotlightViewHolder(parent);
            }
        });

        // Only reachable through the public GALLERY_IMAGE id; viewType never returns it.
        _builder.put(GALLERY_IMAGE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new GalleryViewHolder(parent);
            }
        });

        _builder.put(ContentType.KudosPost.getValue(), new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new KudosViewHolder(parent, null);
            }
        });

        // Kudos that only carry a share post still use the attached layout, but without an inner
        // content holder.
        _builder.put(KUDOS_SHARE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new KudosAttachedViewHolder(parent, null);
            }
        });

        _builder.put(KUDOS_IMAGE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new KudosAttachedViewHolder(parent, new ImageContentViewHolder<KudosSocialItem>(parent));
            }
        });

        _builder.put(KUDOS_ARTICLE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new KudosAttachedViewHolder(parent, new ArticleContentViewHolder<KudosSocialItem>(parent));
            }
        });

        _builder.put(KUDOS_ARTICLE_GIF, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new KudosAttachedViewHolder(parent, new GifContentViewHolder<KudosSocialItem>(parent));
            }
        });

        _builder.put(KUDOS_ATTACHMENTS, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new KudosAttachedViewHolder(parent, new AttachmentContentViewHolder<KudosSocialItem>(parent));
            }
        });

        // Announcement holder with its own content holder; viewType picks it from the
        // isCompanyAnnouncement flag, whatever the item's class.
        _builder.put(COMPANY_ANNOUNCEMENT, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new AnnouncementViewHolder(parent, new AnnouncementContentViewHolder(parent));
            }
        });

        // All poll entries pass true as the second constructor argument to their content holder,
        // which the text, kudos and leave families do not.
        _builder.put(POLL_TEXT, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new PollViewHolder(parent, new PollContentViewHolder<PollSocialItem>(parent, true));
            }
        });

        _builder.put(POLL_IMAGE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new PollViewHolder(parent, new ImageContentViewHolder<PollSocialItem>(parent, true));
            }
        });

        _builder.put(POLL_ARTICLE_GIF, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new PollViewHolder(parent, new GifContentViewHolder<PollSocialItem>(parent, true));
            }
        });

        _builder.put(POLL_ARTICLE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new PollViewHolder(parent, new ArticleContentViewHolder<PollSocialItem>(parent, true));
            }
        });

        _builder.put(POLL_ATTACHMENTS, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new PollViewHolder(parent, new AttachmentContentViewHolder<PollSocialItem>(parent, true));
            }
        });

        // Bundle types are only returned when the item has a non-empty list of related posts.
        _builder.put(BIRTHDAY_BUNDLE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new BirthdayBundleViewHolder(parent);
            }
        });

        _builder.put(ANNIVERSARY_BUNDLE, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new AnniversaryBundleViewHolder(parent);
            }
        });

        _builder.put(PAGE_POST, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new PageViewHolder(parent, new PageContentViewHolder(parent));
            }
        });

        _builder.put(PROMOTION_POST, new Func1<ViewGroup, SocialItemViewHolder>() {
            @Override
            public SocialItemViewHolder call(ViewGroup parent) {
                return new PromotionViewHolder(parent, new PromotionContentViewHolder(parent));
            }
        });
    }

    /**
     * Types of 1000 or more carry the shared-post offset and map to the same holder. For example,
     * COMPANY_ANNOUNCEMENT + 1000 is reduced back to COMPANY_ANNOUNCEMENT. The reduced type must
     * have an entry in _builder; otherwise get returns null and call throws a
     * NullPointerException.
     */
    public static SocialItemViewHolder getView(ViewGroup parent, int type) {
        if (type >= 1000)
            type -= 1000;
        return _builder.get(type).call(parent);
    }

    /**
     * Uses the item's own relatedBundlePosts as the related list.
     */
    public static int viewType(SocialItem item) {
        return viewType(item, item.relatedBundlePosts);
    }

    /**
     * Checks run in a fixed order and the first match returns. Tweets are checked first and never
     * get the shared offset. The announcement flag is checked before content type and class, so an
     * announcement of any kind gets COMPANY_ANNOUNCEMENT, plus 1000 when shared.
     */
    public static int viewType(SocialItem item, List<SocialItem> relatedSocialItems) {
        if (item instanceof TweetSocialItem)
            return TEXT_TWITTER;

        if (item.isCompanyAnnouncement) {
            return item.sharedPost != null ? COMPANY_ANNOUNCEMENT + 1000 : COMPANY_ANNOUNCEMENT;
        }

        // Page and promotion posts are chosen by content type before any class check, so the class
        // of such items does not affect the result.
        if (item.contentType == ContentType.PagePost) {

            return item.sharedPost != null ? PAGE_POST + 1000 : PAGE_POST;
        }
        if (item.contentType == ContentType.PromotionPost) {
            return item.sharedPost != null ? PROMOTION_POST + 1000 : PROMOTION_POST;
        }

        // Leave precedence is images, then article GIF, then article, then the plain availability
        // status type.
        if (item instanceof LeaveSocialItem) {
            int viewType;
            LeaveSocialItem converted = (LeaveSocialItem)item;
            if (SocialItemHelper.hasImagesAttached(converted))
                viewType = LEAVE_IMAGE;
            else if (SocialItemHelper.isArticleGifItem(converted))
                viewType = LEAVE_ARTICLE_GIF;
            else if (SocialItemHelper.isArticleItem(converted))
                viewType = LEAVE_ARTICLE;
            else
                viewType = ContentType.AvailabilityStatusPost.getValue();

            return item.sharedPost != null ? viewType + 1000 : viewType;
        }

        // Time-off items always map to LeaveRequestPost with no shared-post offset, even when
        // sharedPost is set.
        if (item instanceof TimeOffLeaveSocialItem) {
            return ContentType.LeaveRequestPost.getValue();
        }

        // Kudos precedence is images, article GIF, article, attachments, then a share post, then
        // the plain kudos type. An item with both an image and a share post maps to KUDOS_IMAGE.
        if (item instanceof KudosSocialItem) {
            int viewType;
            KudosSocialItem converted = (KudosSocialItem)item;
            if (SocialItemHelper.hasImagesAttached(converted))
                viewType = KUDOS_IMAGE;
            else if (SocialItemHelper.isArticleGifItem(converted))
                viewType = KUDOS_ARTICLE_GIF;
            else if (SocialItemHelper.isArticleItem(converted))
                viewType = KUDOS_ARTICLE;
            else if (SocialItemHelper.hasAttachments(converted))
                viewType = KUDOS_ATTACHMENTS;
            else if (SocialItemHelper.hasSharePost(converted))
                viewType = KUDOS_SHARE;
            else
                viewType = ContentType.KudosPost.getValue();

            return item.sharedPost != null ? viewType + 1000 : viewType;
        }

        // Poll precedence mirrors kudos, but the fallback depends on pollDetails. With no media
        // and no poll details, the item falls back to the plain text type and so gets a
        // TextViewHolder.
        if (item instanceof PollSocialItem) {
            int viewType;
            PollSocialItem converted = (PollSocialItem)item;
            if (SocialItemHelper.hasImagesAttached(converted))
                viewType = POLL_IMAGE;
            else if (SocialItemHelper.isArticleGifItem(converted))
                viewType = POLL_ARTICLE_GIF;
            else if (SocialItemHelper.isArticleItem(converted))
                viewType = POLL_ARTICLE;
            else if (SocialItemHelper.hasAttachments(converted))
                viewType = POLL_ATTACHMENTS;
            else if (item.pollDetails != null)
                viewType = POLL_TEXT;
            else
                viewType = ContentType.TextPost.getValue();

            return item.sharedPost != null ? viewType + 1000 : viewType;
        }

        // Hire posts have a single layout; only the shared-post offset varies.
        if (item instanceof HireSocialItem)
            return item.sharedPost != null ? ContentType.AnnounceHirePost.getValue() + 1000 : ContentType.AnnounceHirePost.getValue();

        // The class checks above run first, so any earlier item class that is also a
        // TextSocialItem never reaches this branch. Thanks/congrats is tested after images and
        // articles but before attachments, so a thanks post with an image maps to TEXT_IMAGE.
        if (item instanceof TextSocialItem) {
            int viewType;
            TextSocialItem converted = (TextSocialItem)item;
            if (SocialItemHelper.hasImagesAttached(converted))
                viewType = TEXT_IMAGE;
            else if (SocialItemHelper.isArticleGifItem(converted))
                viewType = TEXT_ARTICLE_GIF;
            else if (SocialItemHelper.isArticleItem(converted))
                viewType = TEXT_ARTICLE;
            else if (SocialItemHelper.isThanksCongratsPost(converted))
                viewType = TEXT_THANKS;
            else if (SocialItemHelper.hasAttachments(converted))
                viewType = TEXT_ATTACHMENTS;
            else
                viewType = ContentType.TextPost.getValue();

            return item.sharedPost != null ? viewType + 1000 : viewType;
        }

        // Related posts only change the layout for birthday and anniversary content. Any other
        // content type with related posts falls back to plain text.
        if (!CollectionHelper.isEmpty(relatedSocialItems)) {
            int viewType;
            if (item.contentType == ContentType.BirthdayPost) {
                viewType = BIRTHDAY_BUNDLE;
            } else if (item.contentType == ContentType.WorkAnniversaryPost) {
                viewType = ANNIVERSARY_BUNDLE;
            } else
                viewType = ContentType.TextPost.getValue();

            return item.sharedPost != null ? viewType + 1000 : viewType;
        }

        // Remaining items use their content type's own value, with null treated as TextPost. For
        // example, an unshared BirthdayPost without related posts gets BirthdayPost's value and a
        // BirthdayViewHolder; shared, it gets that value plus 1000.
        int viewType = item.contentType == null ? ContentType.TextPost.getValue() : item.contentType.getValue();

        return item.sharedPost != null ? viewType + 1000 : viewType;
    }
}
