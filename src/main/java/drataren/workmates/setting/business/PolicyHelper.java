/*
 * Recognises two notice type strings: one for a newly published privacy policy and one for newly
 * published terms and conditions.
 */
package drataren.workmates.setting.business;

import drataren.workmates.shared.utilities.StringHelper;

public class PolicyHelper
{
    public static boolean isNewPublishedPolicyPrivacy(String type)
    {
        return StringHelper.equals(type, "NewPublishedPrivacyPolicy");
    }

    public static boolean isNewPublishedTermCondition(String type)
    {
        return StringHelper.equals(type, "NewPublishedTermsAndConditions");
    }
}
