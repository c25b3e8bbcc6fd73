/*
 * One verification method, with a flag marking it as the default.
 */
package drataren.workmates.account.model;

import java.io.Serializable;

public class VerificationItem implements Serializable {

    public VerificationType type;

    public boolean isDefault;
}
