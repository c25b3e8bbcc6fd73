/*
 * Two markets, with no attached data.
 */
package drataren.workmates.account.model;

public enum MarketType {
        US,

        Canada
}
