/*
 * Holds a wallet point total as a single public integer field.
 */
package drataren.workmates.wallet.model;

public class Balance {
    public int points;
}
