/*
 * Two segments, named like the inbox and directory fields of EmployeeSegmentation.
 */
package drataren.workmates.kotlin.employee.model

enum class SegmentationType {
    INBOX, DIRECTORY
}
