/*
 * A serializable task status payload. The status string is stored as given, and a new
 * SignatureModel gets the resource argument as its user signature.
 */
package drataren.workmates.task.taskDetail.models;

import java.io.Serializable;

import drataren.workmates.kotlin.share.model.SignatureModel;

public class TaskStatusData implements Serializable {
    public String taskStatus;
    public SignatureModel signature;
    public TaskStatusData(String resource, String taskStatus) {
        this.taskStatus = taskStatus;
        this.signature =new SignatureModel();
        this.signature.setUserSignature(resource);
    }
}
