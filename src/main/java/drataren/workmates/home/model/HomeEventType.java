/*
 * Home event kinds, mapped by Gson to JSON strings of the same names.
 */
package drataren.workmates.home.model;

import com.google.gson.annotations.SerializedName;

public enum HomeEventType {
	@SerializedName("EmployeeBirthdays")
	EmployeeBirthdays,
	@SerializedName("EmployeeAnniversaries")
	EmployeeAnniversaries
}
