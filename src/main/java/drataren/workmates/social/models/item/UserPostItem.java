/*
 * Base for user-written posts, holding text, feeling, check-in and the IDs of tagged and mentioned
 * employees. The constructor stores raw IDs, pulling mentions from the content; updateReference
 * later resolves them into People from a supplied map and reports whether all were found.
 */
package drataren.workmates.social.models.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.utils.helper.DateHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.SocialLocation;
import drataren.workmates.social.models.api.ApiSocialItem;

public abstract class UserPostItem extends SocialItem {
    public String content;

    public String feelingType;
    public SocialLocation checkin;

    public List<String> taggedEmployeeIds = new ArrayList<>();
    public transient List<People> taggedEmployees = new ArrayList<>();

    //Mention (@)
    public List<String> mentionIds = new ArrayList<>();
    public transient List<People> mentionEmployees = new ArrayList<>();

    public UserPostItem(ApiSocialItem item) {
        super(item);

        this.content = item.content;
        this.checkin = item.checkin;
        this.feelingType = item.feelingType;
        // A missing tag list becomes an empty one so the resolve loop always runs.
        this.taggedEmployeeIds = item.taggedEmployees == null ? new ArrayList<>(0) : item.taggedEmployees;
        this.mentionIds = SocialItemHelper.extractMentionIds(item.content);
    }

    @Override
    public boolean updateReference(Map<String, People> pinnedMap) {
        // A false from the superclass stays false whatever the lookups find.
        boolean readyToDisplay = super.updateReference(pinnedMap);

        List<People> mentions = new ArrayList<>();
        List<People> tags = new ArrayList<>();

        if (taggedEmployees == null)
            taggedEmployees = new ArrayList<>();

        if (mentionEmployees == null)
            mentionEmployees = new ArrayList<>();

        // Found people are kept and may push lastChanged forward; any unresolved ID makes the
        // result false. Mentions A and B with only A mapped give one mention and false.
        for (String tempId : mentionIds) {
            People people = PeopleHelper.getPeople(pinnedMap, tempId);
            if (people != null) {
                mentions.add(people);
                this.lastChanged = DateHelper.max(this.lastChanged, people.lastChanged);
            }
            readyToDisplay = readyToDisplay && (people != null);
        }

        for (String tempId : taggedEmployeeIds) {
            People people = PeopleHelper.getPeople(pinnedMap, tempId);
            if (people != null) {
                tags.add(people);
                this.lastChanged = DateHelper.max(this.lastChanged, people.lastChanged);
            }
            readyToDisplay = readyToDisplay && (people != null);
        }

        // Lists are rebuilt on each call, so people absent from the current map drop out;
        // duplicate IDs give duplicate entries.
        taggedEmployees = tags;
        mentionEmployees = mentions;

        return readyToDisplay;
    }
}
