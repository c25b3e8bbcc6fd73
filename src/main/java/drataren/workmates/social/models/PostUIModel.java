/*
 * Holds the editing state of a post being composed around an ApiSocialItem entity: text, title,
 * tagged and mentioned people, feeling, check-in, gif or article preview, images, file
 * attachments, poll answers and audience policy. Most setters write into the entity or into local
 * fields and then call Anvil.render() so the view redraws. Tag, feeling and check-in setters
 * rebuild the localized suffix text, and that rebuild also re-runs the audience check unless it
 * has been switched off. checkPeople and checkValidPeople compare the tagged and mentioned people
 * with the policy's location, division and department lists and the member map, and store the
 * outcome in userNotPartCount. isDirty and isAllowPost then decide whether there is anything to
 * post and whether posting is allowed.
 */
package drataren.workmates.social.models;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.framework.function.IAction0;
import drataren.android.framework.function.IFunction1;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.chat.chatDetail.models.GifData;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.model.ActionModel;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.model.SelectFileInfo;
import drataren.workmates.shared.model.UIModel;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiSocialItem;

import trikita.anvil.Anvil;

public class PostUIModel extends UIModel<ApiSocialItem> {
    protected String _htmlContent;
    protected ApiFileInfo _coverImage;
    public IAction0 _checkPeopleAction;
    /**
     * Written only through setValid, which also re-renders.
     */
    protected boolean _isValid = true;
    /**
     * When false, buildSuffixText skips checkPeople; setTaggedPeople lowers it for one call and
     * then restores it to true.
     */
    protected boolean _checkPeople = true;
    /**
     * False by default, so setTagPeople does nothing until setTagIds is called with true.
     */
    protected boolean _checkTag;
    /**
     * Filled from the entity's media in the constructor; replaced by an empty list when a gif is
     * set.
     */
    protected ArrayList<ImageFileInfo> _attachImages = new ArrayList<>();
    protected ArrayList<SelectFileInfo> _attachments = new ArrayList<>();
    protected GifData.GifImageData _gifImageData;
    /**
     * One of the four conditions isAllowPost requires.
     */
    public boolean isContentSafe = true;
    public boolean isVisibleAnnouncement;
    public boolean isVisibleMentionList;
    public boolean hasEveryone;
    public boolean hasPolicy;
    public boolean visibleGifSearch;
    public int iconHighlightColor;
    public People author;
    public List<People> tags;
    public List<People> mentions = new ArrayList<>();
    /**
     * Zero means no tagged or mentioned person falls outside the audience; the scans set it to 0
     * or 1 because they stop at the first such person, while updateUserNotPart can raise it
     * further.
     */
    public int userNotPartCount = 0;
    protected String sharedPostId;
    protected CharSequence suffixText;
    public ArrayList<PollAnswerModel> answers;
    protected String groupName;
    /**
     * Keyed by member id through setMemberIds; when non-empty, checkPeople flags tagged or
     * mentioned people who are missing from it.
     */
    public HashMap<String, Object> memberMap = new HashMap<>();
    /**
     * A null list places no limit at that level; when all three lists are null, isEveryone is
     * true.
     */
    public ArrayList<String> locationIds;
    public ArrayList<String> divisionIds;
    public ArrayList<String> departmentIds;

    public Context _context;

    public PostUIModel(ApiSocialItem data, Context context, int position) {
        super(data);
        _context = context;
        iconHighlightColor = ContextCompat.getColor(context, R.color.colorPrimary);

        if (data == null || data.articleDetails == null) {
            //Do nothing
        } else {
            // Data arriving from the server already has its article details, so they are marked as
            // parsed rather than parsed again.
            data.articleDetails.parseResult = ArticleDetails.ParseResult.ParseSuccess;
            // A Giphy attachment is rebuilt into gif data so that isGifAttached and
            // getGifImageData work for posts that are being edited.
            if (data.articleDetails.type == ArticleDetails.AttachmentType.Giphy) {
                GifData gifData = new GifData(data.articleDetails);
                _gifImageData = gifData.images.original;
            }
        }
        if (data != null && !CollectionHelper.isEmpty(data.media)) {
            for (SocialMedia m : data.media) {
                // Each image gets a fresh unique id, which removeImage later uses to find it.
                final String fileId = StringHelper.createUniqueString();
                ImageFileInfo fi = new ImageFileInfo(fileId, m.getImageResourceId());
                // A missing duration becomes 0 seconds.
                fi.durationInSecond = m.durationInSeconds == null ? 0 : m.durationInSeconds;
                _attachImages.add(fi);
            }
        }

    }

    /**
     * With no poll (answers null) the result is true; otherwise the post text must be non-empty
     * and every answer must have content. For example, content "Lunch?" with answers "Pizza" and
     * "" gives false, and the loop stops at the empty answer.
     */
    protected boolean validAnswers() {
        boolean result = true;
        if (answers == null)
            return result;

        result = !StringHelper.isEmpty(entity.content);
        for (PollAnswerModel m : answers) {
            result &= !StringHelper.isEmpty(m.content);
            if (!result)
                break;
        }
        return result;
    }

    /**
     * True as soon as one answer has content; a null or empty answer list gives false.
     */
    protected boolean hasAnswers() {
        boolean result = false;
        if (answers == null)
            return result;

        for (PollAnswerModel m : answers) {
            result |= !StringHelper.isEmpty(m.content);
            if (result)
                break;
        }
        return result;
    }

    public boolean isEveryone() {
        return locationIds == null && divisionIds == null && departmentIds == null;
    }

    /**
     * With an unrestricted audience and no member map, the count is reset to 0. Otherwise it
     * checks tags first and mentions only if no tag was flagged. A person is flagged when they
     * fall outside the policy lists (restricted audience only) or are absent from the member map
     * (when the map is non-empty).
     */
    public void checkPeople() {
        boolean everyone = isEveryone();
        boolean hasSelectedPeople = !memberMap.isEmpty();

        if (everyone && !hasSelectedPeople) {
            userNotPartCount = 0;
        } else {
            int count = 0;
            if (tags != null) {
                for (People people : tags) {
                    if ((!everyone && checkUserNotPart(people))
                            || (hasSelectedPeople && !memberMap.containsKey(people.getId()))) {
                        count++;
                        break;
                    }
                }
            }
            if (count == 0) {
                if(mentions != null) {
                    for (People people : mentions) {
                        if ((!everyone && checkUserNotPart(people))
                                || (hasSelectedPeople && !memberMap.containsKey(people.getId()))) {
                            count++;
                            break;
                        }
                    }
                }
            }
            // A stored nonzero value survives while a person is still flagged: stored 2 and count
            // 1 keep 2, while count 0 always resets the value to 0.
            if (userNotPartCount == 0 || count == 0)
                userNotPartCount = count;
        }
    }

    /**
     * A person counts as inside when any one of their location, division or department ids is in
     * the matching list. Example: locationIds [L1], divisionIds null and departmentIds [D1], with
     * a person in L2 and D1, gives false.
     */
    public boolean checkUserNotPart(People people) {
        boolean hasLocation = false;
        boolean hasDivision = false;
        boolean hasDepartment = false;
        if (locationIds != null) {
            hasLocation = locationIds.contains(people.locationId);
        }
        if (divisionIds != null) {
            hasDivision = divisionIds.contains(people.divisionId);
        }
        if (departmentIds != null) {
            hasDepartment = departmentIds.contains(people.departmentId);
        }
        return !hasLocation && !hasDivision && !hasDepartment;
    }

    /**
     * True when any content exists: text, title, shared post, files, images, tags, feeling, gif,
     * article, check-in or a non-empty poll answer.
     */
    public boolean isDirty() {
        return !StringHelper.isEmpty(_htmlContent) ||
                !StringHelper.isEmpty(entity.title) ||
                !StringHelper.isEmpty(sharedPostId) ||
                !StringHelper.isEmpty(entity.content) ||
                !CollectionHelper.isEmpty(_attachments) ||
                !CollectionHelper.isEmpty(_attachImages) ||
                hasTaggedPeople() ||
                hasFeeling() ||
                isGifAttached() ||
                hasArticleAttached() ||
                hasCheckIn() ||
                hasAnswers();
    }

    public Boolean isAllowPost() {
        return isContentSafe && hasPolicy && validAnswers() && isDirty();
    }

    /**
     * Returns two flags in order: gif attached, then gif search visible.
     */
    public Boolean[] isBtnGifHighLight() {
        return new Boolean[]{isGifAttached(), visibleGifSearch};
    }

    /**
     * Runs the same outside-the-audience scan as checkPeople but ignores the member map. In a
     * group it returns the employee ids of the people scanned before the first flagged person, so
     * with an unrestricted audience every tag and mention is returned. Outside a group it returns
     * null, or an empty list when the audience is unrestricted.
     */
    public ArrayList<String> checkValidPeople() {
        boolean everyone = isEveryone();
        boolean hasGroup = entity.groupId != null;
        int count = 0;
        ArrayList<String> listTag = new ArrayList<>();

        if (everyone && !hasGroup) {
            userNotPartCount = 0;
            return listTag;
        } else {
            if (tags != null) {
                for (People p : tags) {
                    if (!everyone && checkUserNotPart(p)) {
                        count++;
                        break;
                    } else if (hasGroup)
                        listTag.add(p.employeeId);
                }
            }
            if (count == 0 && mentions != null) {
                for (People p : mentions) {
                    if (!everyone && checkUserNotPart(p)) {
                        count++;
                        break;
                    } else if (hasGroup)
                        listTag.add(p.employeeId);
                }
            }
            // Uses the same keep-or-reset rule as checkPeople.
            if (userNotPartCount == 0 || count == 0)
                userNotPartCount = count;
        }
        return hasGroup ? listTag : null ;
    }

    public boolean isGifAttached() {
        return _gifImageData != null;
    }

    public boolean hasCheckIn() {
        // A check-in without a name does not count.
        return entity.checkin != null && !StringHelper.isEmpty(entity.checkin.name);
    }

    public void setSharedPostId(String sharedPostId) {
        this.sharedPostId = sharedPostId;
    }

    public boolean hasTaggedPeople() {
        return !CollectionHelper.isEmpty(entity.taggedEmployees);
    }

    public boolean hasImageAttached() {
        return !CollectionHelper.isEmpty(_attachImages);
    }

    public boolean hasFeeling() {
        return !StringHelper.isEmpty(entity.feelingType);
    }

    public boolean hasArticleAttached() {
        return this.entity.articleDetails != null;
    }
    public AttachUIModel hasAttachedItem() {
        return new AttachUIModel(isGifAttached(), hasImageAttached(), hasArticleAttached());
    }
    /**
     * Resolves each tagged id through the cache into tags, or sets tags to null when there are no
     * ids. It then rebuilds the suffix and fires the check-people callback. A null cache makes it
     * return without changes.
     */
    public void setTagPeople(Map<String, People> cache) {
        if (!_checkTag || cache == null) {
            return;
        }
        List<String> taggedEmployees = entity.taggedEmployees;
        if (taggedEmployees != null) {
            this.tags = new ArrayList<>();
            for (String id : taggedEmployees) {
                this.tags.add(PeopleHelper.getPeople(cache, id));
            }
        } else {
            this.tags = null;
        }
        buildSuffixText(cache);
        if (_checkPeopleAction != null)
            _checkPeopleAction.call();
    }

    /**
     * Only stores the ids and the flag; setTagPeople later turns them into people and redraws.
     */
    public void setTagIds(List<String> ids, boolean checkPeople) {
        _checkTag = checkPeople;
        this.entity.taggedEmployees = ids;
    }

    /**
     * Resolves the people unconditionally. The checkPeople argument controls both the audience
     * check inside buildSuffixText and the callback; _checkPeople is restored afterwards so later
     * suffix rebuilds check again.
     */
    public void setTaggedPeople(List<String> taggedEmployees, Map<String, People> cache, boolean checkPeople) {
        if (taggedEmployees != null) {
            this.tags = new ArrayList<>();
            for (String id : taggedEmployees) {
                this.tags.add(PeopleHelper.getPeople(cache, id));
            }
        } else {
            this.tags = null;
        }
        this.entity.taggedEmployees = taggedEmployees;
        _checkPeople = checkPeople;
        buildSuffixText(cache);
        if (checkPeople && _checkPeopleAction != null)
            _checkPeopleAction.call();
        _checkPeople = true;
    }

    /**
     * The suffix mentions the place, so it is rebuilt.
     */
    public void setCheckIn(SocialLocation checkIn, Map<String, People> cache) {
        entity.checkin = checkIn;
        buildSuffixText(cache);
    }

    /**
     * The gif is stored as Giphy article details built from its url and size, and any attached
     * images are discarded; addAttachImages does the reverse, so a gif and images never coexist
     * here. A null value clears the article.
     */
    public void setGifImageData(GifData.GifImageData gifImageData) {
        ArticleDetails mArticle = null;
        if (gifImageData != null) {
            mArticle = new ArticleDetails(null, null, gifImageData.url, gifImageData.url);
            mArticle.imageHeight = gifImageData.height;
            mArticle.imageWidth = gifImageData.width;
            mArticle.type = ArticleDetails.AttachmentType.Giphy;
        }
        this.entity.articleDetails = mArticle;
        _gifImageData = gifImageData;
        _attachImages = new ArrayList<>();
        Anvil.render();
    }

    public void setArticleDetails(ArticleDetails articleDetails) {
        this.entity.articleDetails = articleDetails;
        Anvil.render();
    }

    /**
     * The suffix mentions the feeling, so it is rebuilt.
     */
    public void setFeeling(String feeling, Map<String, People> cache) {
        entity.feelingType = feeling;
        buildSuffixText(cache);
    }

    /**
     * Builds the text shown after the author's name. It resolves the tagged people and the author
     * from the cache, asks SocialItemHelper.getSubText for a template, and LocalizeHelper.format
     * fills that template into a spannable using the three callbacks below. The cache must not be
     * null, because cache.get is called on it directly.
     */
    public void buildSuffixText(Map<String, People> cache) {
        boolean hasPlace = hasCheckIn();
        boolean hasFeeling = hasFeeling();
        boolean hasTaggedPeople = hasTaggedPeople();
        // Counts ids, including ones missing from the cache: with 3 ids and 1 uncached person,
        // taggedSize is 3 while the list holds 2.
        int taggedSize = hasTaggedPeople ? entity.taggedEmployees.size() : 0;

        SpannableStringBuilder spannable = new SpannableStringBuilder();

        List<People> taggedEmployees = new ArrayList<>();
        if (hasTaggedPeople) {
            for (String pId : entity.taggedEmployees) {
                People people = PeopleHelper.getPeople(cache, pId);
                if (people != null) {
                    taggedEmployees.add(people);
                }
            }
        }
        String pId = entity.authorId;
        // An empty authorId means a new post by the signed-in user; author is null if that id is
        // not cached.
        author = cache.get(StringHelper.isEmpty(pId) ? AuthenticationStore.getUserId() : pId);

        LocalizeFunc actionFunc = new LocalizeFunc();
        // The callbacks supply placeholder text: feeling text from the entity's feelingType, plus
        // employee and other text built from the ActionModel that the formatter passes in.
        actionFunc.setIcon1(new IFunction1<ActionModel, CharSequence>() {
            @Override
            public CharSequence call(ActionModel p1) {
                return FeedHelper.INSTANCE.feelingText(_context, entity.feelingType);
            }
        });

        actionFunc.setDetail(new IFunction1<ActionModel, CharSequence>() {
            @Override
            public CharSequence call(ActionModel p1) {
                return FeedHelper.INSTANCE.employeeText(_context, p1, null, null);
            }
        });

        actionFunc.setOther1(new IFunction1<ActionModel, CharSequence>() {
            @Override
            public CharSequence call(ActionModel p1) {
                return FeedHelper.INSTANCE.otherText(_context, p1, null);
            }
        });

        String text = SocialItemHelper.getSubText(_context, author, hasFeeling, hasPlace, taggedSize, entity.feelingType, entity.checkin != null ? entity.checkin.name : null, taggedEmployees);

        LocalizeHelper.INSTANCE.format(text, spannable, actionFunc);

        suffixText = spannable;
        // Skipped during setTaggedPeople when its caller asked for no check.
        if (_checkPeople)
            checkPeople();
        Anvil.render();
    }

    public CharSequence getSuffixText() {
        return suffixText;
    }

    public GifData.GifImageData getGifImageData() {
        return _gifImageData;
    }

    /**
     * Adding any image removes the gif and article preview; an empty or null list changes nothing
     * but still redraws.
     */
    public void addAttachImages(List<ImageFileInfo> images) {
        if (!CollectionHelper.isEmpty(images)) {
            //Remove attached gif when have an image
            entity.articleDetails = null;
            _gifImageData = null;
            _attachImages.addAll(images);
        }
        Anvil.render();
    }

    public void removeImage(String imageId) {
        // Matches through ImageFileInfo.equals against a probe object that holds only the id.
        _attachImages.remove(new ImageFileInfo(imageId));
        Anvil.render();
    }

    public Collection<ImageFileInfo> getAttachImages() {
        return _attachImages;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        // Redraws only when the name actually changes.
        if (!StringHelper.equals(this.groupName, groupName)) {
            this.groupName = groupName;
            Anvil.render();
        }
    }

    /**
     * A null list leaves the map empty, which turns off the membership test in checkPeople.
     */
    public void setMemberIds(List<String> memberIds) {
        memberMap.clear();
        if (memberIds != null) {
            memberMap = drataren.android.framework.helper.CollectionHelper.INSTANCE.toMap(memberIds);
        }
    }

    /**
     * A type missing from the policy map leaves that level null, meaning it is unrestricted; the
     * map itself must not be null.
     */
    public void setPolicy(boolean hasPolicy, Map<PostingType, ArrayList<String>> policy) {
        this.hasPolicy = hasPolicy;
        locationIds = policy.getOrDefault(PostingType.LOCATION, null);
        divisionIds = policy.getOrDefault(PostingType.DIVISION, null);
        departmentIds = policy.getOrDefault(PostingType.DEPARTMENT, null);
        Anvil.render();
    }

    /**
     * Same as the other overload, and also records whether everyone may be chosen.
     */
    public void setPolicy(boolean hasEveryone, boolean hasPolicy, Map<PostingType, ArrayList<String>> policy) {
        this.hasPolicy = hasPolicy;
        this.hasEveryone = hasEveryone;
        locationIds = policy.getOrDefault(PostingType.LOCATION, null);
        divisionIds = policy.getOrDefault(PostingType.DIVISION, null);
        departmentIds = policy.getOrDefault(PostingType.DEPARTMENT, null);
        Anvil.render();
    }

    /**
     * checkPeople keeps this raised value for as long as its scan still flags someone.
     */
    public void updateUserNotPart() {
        userNotPartCount++;
    }

    /**
     * Removes the first mention with that id and re-checks the audience only if a mention was
     * actually removed.
     */
    public void removeMentionPeople(String id) {
        if (mentions != null && !StringHelper.isEmpty(id)) {
            People people = null;
            for (People p : mentions) {
                if (StringHelper.equals(p.getId(), id)) {
                    people = p;
                    break;
                }
            }
            if (people != null) {
                mentions.remove(people);
                checkPeople();
            }
        }
    }

    /**
     * Ignores null people and ids that are already mentioned; does nothing while mentions is null.
     */
    public void addMentionPeople(People people) {
        if (mentions != null && people != null) {
            boolean check = true;
            for (People p : mentions) {
                if (StringHelper.equals(p.getId(), people.getId())) {
                    check = false;
                    break;
                }
            }
            if (check) {
                mentions.add(people);
                checkPeople();
            }
        }
    }

    /**
     * Acts only when a poll exists (answers non-null). It replaces all answers, taking each pair's
     * first value as the id and the second as the content, with the list position as sortIndex, so
     * fields [(a1,"Yes"),(a2,"No")] give sortIndex 0 and 1.
     */
    public void addPollDetails(List<Pair<String, String>> fields, boolean update) {
        if (answers == null)
            return;

        answers.clear();
        if (!CollectionHelper.isEmpty(fields)) {
            for (int i = 0; i < fields.size(); i++) {
                PollAnswerModel poll = new PollAnswerModel();
                Pair<String, String> pair = fields.get(i);
                poll.content = pair.second;
                poll.sortIndex = i;
                poll.id = pair.first;
                answers.add(poll);
            }
        }

        if (update)
            Anvil.render();
    }

    public ApiFileInfo getCoverImage() {
        return _coverImage;
    }

    /**
     * Either a local path or a resource id is enough to build the cover; the thumbnail is stored
     * as cropPath. With neither, the cover is cleared. No redraw happens here.
     */
    public void setCoverImage(String localPath, final String resourceId, String thumbnail, String mimeType, String name, long fileSize) {
        if (localPath != null || resourceId != null) {
            _coverImage = new ApiFileInfo();
            _coverImage.resourceId = resourceId;
            _coverImage.mimeType = mimeType;
            _coverImage.fileSize = fileSize;
            _coverImage.name = name;
            _coverImage.cropPath = thumbnail;
            _coverImage.path = localPath;
        } else
            _coverImage = null;
    }

    public void setHtmlContent(String htmlContent) {
        // Stored both in the entity and locally, so isDirty and validAnswers see the same text.
        this.entity.content = htmlContent;
        _htmlContent = htmlContent;
        Anvil.render();
    }

    public void setTitle(String content) {
        // Keeps only the first 100 characters: a 150-character title is stored as its first 100.
        if (content != null && content.length() > 100)
            content = content.substring(0, 100);
        this.entity.title = content;
        Anvil.render();
    }

    public String getHtmlContent() {
        return _htmlContent;
    }

    public boolean hasAttachments() {
        return !_attachments.isEmpty();
    }

    public ArrayList<SelectFileInfo> getAttachments() {
        return _attachments;
    }

    /**
     * Skips files whose resource id matches an existing attachment's non-null resource id. Because
     * the check reads the same list being added to, duplicates within one call are dropped too.
     * Each added file gets an id starting at the current time in milliseconds and rising by one,
     * which removeAttachmentById relies on.
     */
    public void addAttachments(List<SelectFileInfo> files) {
        long id = new Date().getTime();

        ArrayList<SelectFileInfo> attachments = _attachments;

        // An empty or null list returns without redrawing.
        if (CollectionHelper.isEmpty(files)) {
            return;
        }

        for (SelectFileInfo selectFileInfo : files) {
            boolean canAdd = true;
            for (SelectFileInfo si : attachments) {
                if (si.resourceId != null && StringHelper.equals(si.resourceId, selectFileInfo.resourceId)) {
                    canAdd = false;
                    break;
                }
            }
            if (canAdd) {
                _attachments.add(selectFileInfo);
                selectFileInfo.id = id;
                id++;
            }
        }
        Anvil.render();

    }

    public void removeAttachment(SelectFileInfo fileInfo) {
        _attachments.remove(fileInfo);
        Anvil.render();
    }

    public boolean validAttachmentSize() {
        // True while there are fewer than 10 attachments: 9 gives true, 10 gives false.
        return _attachments.size() < 10;
    }

    /**
     * Removes the first attachment with that id, and redraws even when none matches.
     */
    public void removeAttachmentById(long id) {
        if (!CollectionHelper.isEmpty(_attachments)) {
            SelectFileInfo selectFileInfo = null;
            for (SelectFileInfo item : _attachments) {
                if (item.id == id) {
                    selectFileInfo = item;
                    break;
                }
            }

            if (selectFileInfo != null) {
                _attachments.remove(selectFileInfo);
            }
        }
        Anvil.render();
    }

    public void setCheckPeopleAction(IAction0 actionFun) {
        this._checkPeopleAction = actionFun;
    }

    public void setValid(boolean content) {
        this._isValid = content;
        Anvil.render();
    }
}
