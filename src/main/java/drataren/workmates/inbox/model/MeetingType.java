/*
 * Names the meeting providers; no conversion from MessageInfo's integer meetingType appears here.
 */
package drataren.workmates.inbox.model;

public enum MeetingType {
    NONE, ZOOM, MS_TEAMS, GOOGLE_MEET
}
