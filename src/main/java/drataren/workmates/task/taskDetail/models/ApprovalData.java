/*
 * A serializable approval payload: it stores the comment and action type, and builds a
 * SignatureModel whose user signature is the resourceId argument.
 */
package drataren.workmates.task.taskDetail.models;

import java.io.Serializable;

import drataren.workmates.kotlin.share.model.SignatureModel;

public class ApprovalData implements Serializable {
    public final String comment;
    public final String actionType;
    public final SignatureModel signature;
    public ApprovalData(String comment, String resourceId, String actionType) {
        this.comment = comment;
        this.actionType=actionType;
        this.signature= new SignatureModel();
        this.signature.setUserSignature(resourceId);
    }
}
