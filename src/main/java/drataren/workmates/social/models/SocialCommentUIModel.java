/*
 * Wraps a comment with its author and tagged people for display. Its change stamp is the later of
 * the comment's and the author's, and equality and hashing depend on the comment alone.
 */
package drataren.workmates.social.models;

import java.util.HashSet;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.android.utils.helper.DateHelper;
import drataren.workmates.people.models.People;

public class SocialCommentUIModel  extends DetectableChangeEntity {

    public People people;
    public SocialComment comment;
    public boolean allowAction;
    public HashSet<People> taggedEmployees;

    public SocialCommentUIModel(SocialComment comment, People people, HashSet<People> taggedEmployees) {
        // The three-argument form always allows actions.
        this(comment,people,taggedEmployees, true);
    }

    public SocialCommentUIModel(SocialComment comment, People people, HashSet<People> taggedEmployees, boolean allowAction) {
        this.people = people;
        this.comment = comment;
        this.allowAction = allowAction;
        this.taggedEmployees = taggedEmployees;

        // Taking the later stamp makes this entity report a change when either the comment or its
        // author changes, so both comment and people must be non-null.
        lastChanged = DateHelper.max(comment.lastChanged, people.lastChanged);
    }

    @Override
    public int hashCode() {
        return comment.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Two models are equal when their comments are equal, whatever their author, tags or
        // allowAction; null or any other type gives false.
        SocialCommentUIModel model = obj instanceof SocialCommentUIModel ? (SocialCommentUIModel) obj : null;
        return model != null && comment.equals(model.comment);
    }

}
