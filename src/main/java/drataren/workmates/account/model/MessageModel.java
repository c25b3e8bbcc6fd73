/*
 * Serializable wrapper around a single message string.
 */
package drataren.workmates.account.model;

import java.io.Serializable;

public class MessageModel implements Serializable {
    public String message;
}
