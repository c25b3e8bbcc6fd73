/*
 * Declares an empty public class that has no declared members.
 */
package drataren.workmates.login.ui;

public class WorkMatesTenantPlanView {
}
