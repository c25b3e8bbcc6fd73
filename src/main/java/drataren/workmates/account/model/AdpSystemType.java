/*
 * Four system variants, with no data or behavior attached.
 */
package drataren.workmates.account.model;

//Run,Vantage,Workforce,TotalSource,

public enum AdpSystemType {
    Run,
    Vantage,
    Workforce,
    TotalSource;
}
