/*
 * Kinds of task, each with a PascalCase label. getName differs from Enum.name():
 * ACKNOWLEDGEMENT_FORM.getName() is AcknowledgementForm, while name() stays ACKNOWLEDGEMENT_FORM.
 * Unlike ApplicationType, no SerializedName annotations are present.
 */
package drataren.workmates.task.taskList.models.constants;

public enum TaskType {
    NONE("None"),
    APPROVAL("Approval"),
    SIMPLE("Simple"),
    PLAIN("Plain"),
    VIDEO("Video"),
    ACKNOWLEDGEMENT_FORM("AcknowledgementForm"),
    EVERIFY("EVerify"),
    ASSETS("Assets"),
    FORM("Form"),
    SURVEY("Survey"),
    BACKGROUND_CHECK("BackgroundCheck"),
    DOCUMENT_REQUEST("DocumentRequest"),
    WOTC_SURVEY("WotcSurvey"),
    ADP_CREATE_WORKER("AdpCreateWorker"),
    VERIFY_WOTC_SURVEY("VerifyWotcSurvey"),
    HRC_API_BACKGROUND_CHECK("HrcApiBackgroundCheck"),
    REVIEW("Review");

    private String name;

    TaskType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
