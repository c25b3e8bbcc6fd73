package drataren.workmates.recruit.model;

import java.io.Serializable;

/**
 * Serializable so the status map can sit in the state RecruitStore saves. sortOrder is set by
 * the store from the list position.
 */
public class ApplicantStatus implements Serializable {
    public String id;
    public String title;
    public ApplicantType type;
    public String typeName;
    public int sortOrder;
}
