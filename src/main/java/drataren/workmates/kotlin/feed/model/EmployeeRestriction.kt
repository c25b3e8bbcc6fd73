/*
 * Groups optional id maps for include, exclude, location, division and department restrictions,
 * plus a map of member types; every map starts as null.
 */
package drataren.workmates.kotlin.feed.model

import java.util.HashMap

import drataren.workmates.group.model.constants.MemberType

class EmployeeRestriction(var includeIdMap: HashMap<String, Any?>? = null,
                          var excludeIdMap: HashMap<String, Any?>? = null,
                          var locationIdMap: HashMap<String, Any?>? = null,
                          var divisionIdMap: HashMap<String, Any?>? = null,
                          var departmentIdMap: HashMap<String, Any?>? = null) {
    var memberMap: HashMap<String, MemberType>? = null
}
