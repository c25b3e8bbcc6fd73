/*
 * Fixed set of applicant stages, declared from New through Hired.
 */
package drataren.workmates.recruit.model;

public enum ApplicantType {
    New,
    Review,
    Offer,
    NoLongerConsidered,
    Hired
}
