/*
 * Kinds of post content, each with an int code running from 0 to 13 in declaration order. For Gson
 * each constant's @SerializedName equals its own name, so JSON carries the name, such as
 * "KudosPost", and never the number.
 */
package drataren.workmates.social.models.constants;

import com.google.gson.annotations.SerializedName;

public enum ContentType {
    @SerializedName("TextPost")
    TextPost(0),
    @SerializedName("AvailabilityStatusPost")
    AvailabilityStatusPost(1),
    @SerializedName("WorkAnniversaryPost")
    WorkAnniversaryPost(2),
    @SerializedName("BirthdayPost")
    BirthdayPost(3),
    @SerializedName("CompanyEventPost")
    CompanyEventPost(4),
    @SerializedName("AnnounceHirePost")
    AnnounceHirePost(5),
    @SerializedName("KudosPost")
    KudosPost(6),
    @SerializedName("SpotlightPost")
    SpotlightPost(7),
    @SerializedName("LeaveRequestPost")
    LeaveRequestPost(8),
    @SerializedName("AdvocacyPost")
    AdvocacyPost(9),
    @SerializedName("PollPost")
    PollPost(10),
    @SerializedName("PagePost")
    PagePost(11),
    @SerializedName("MandatoryReadPost")
    MandatoryReadPost(12),
    @SerializedName("PromotionPost")
    PromotionPost(13);

    /**
     * Code fixed at construction and returned by getValue. For example, KudosPost gives 6 and
     * PromotionPost gives 13.
     */
    private final int _value;

    ContentType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
