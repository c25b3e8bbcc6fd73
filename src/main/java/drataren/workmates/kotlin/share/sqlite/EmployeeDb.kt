/*
 * Stores employee records in one SQLite table, converting between the employee model objects and
 * table rows in both directions. createTable gives the schema for a new database, and the
 * add*Column methods alter an older table so that it has the same columns. Writes go through
 * insertEmployee, which upserts on employeeId, or through the two update methods, which each
 * change a couple of columns per employee inside one transaction. Reads go through
 * getSmallEmployee for a light record or getFullEmployee for every column. The cursor passed to
 * either one must contain each column that it reads. filterEmployees builds a parameterised WHERE
 * clause and returns only the ids of the matching active employees.
 */
package drataren.workmates.kotlin.share.sqlite

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.provider.BaseColumns
import com.google.gson.reflect.TypeToken
import java.util.Date
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.helper.LogHelper
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.EmployeeAction
import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.employee.model.EmployeeExtraModel
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.EmployeePermission
import drataren.workmates.kotlin.employee.model.EmployeeSpotlight
import drataren.workmates.kotlin.employee.model.PositionModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper

/**
 * Holds no state, so one instance can serve every call. Each method takes its SQLiteDatabase as a
 * parameter, so opening, closing and threading are the caller's concern.
 */
class EmployeeDb {

    /**
     * Column names shared by the schema, the migrations, the ContentValues writes and the cursor
     * lookups. Renaming a constant changes the column name that all of them use, so an existing
     * table would no longer match the name used in the lookups.
     */
    object EmployeeEntry {
        const val TABLE_NAME = "employee"
        const val EMPLOYEE_ID = "employeeId"
        const val EMAIL = "email"
        const val ABOUT_ME = "aboutMe"
        const val AVATAR_ID = "avatarId"
        const val TENANT_ID = "tenantId"
        const val LAST_NAME = "lastName"
        const val FULL_NAME = "fullName"
        const val FIRST_NAME = "firstName"
        const val MANAGER_ID = "managerId"
        const val WORK_PHONE = "workPhone"
        const val CELL_PHONE = "cellPhone"
        const val SKYPE_NAME = "skypeName"
        const val YAMMER_URL = "yammerUrl"
        const val POSITION_ID = "positionId"
        const val LOCATION_ID = "locationId"
        const val DIVISION_ID = "divisionId"
        const val LEAVE_STATUS = "leaveStatus"
        const val IS_ACTIVE = "isActive"
        const val FACEBOOK_URL = "facebookUrl"
        const val START_DATE = "startDate"
        const val BIRTH_DATE = "birthDate"
        const val UPDATED_ON = "updatedOn"
        const val LINKED_IN_URL = "linkedInUrl"
        const val DEPARTMENT_ID = "departmentId"
        const val SECURITY_ROLE = "securityRole"
        const val INSTAGRAM_URL = "instagramUrl"
        const val GOOGLE_PLUS_ID = "googlePlusId"
        const val PERSONAL_EMAIL = "personalEmail"
        const val ACCOUNT_STATUS = "accountStatus"
        const val TWITTER_HANDLE = "twitterHandle"
        const val SMALL_PICTURE_ID = "smallPictureId"
        const val HANGOUTS_USER_NAME = "hangoutsUsername"
        const val MEDIUM_PICTURE_ID = "mediumPictureId"
        const val ORIGINAL_PICTURE_ID = "originalPictureId"
        const val FUN_THINGS_ABOUT_ME = "funThingsAboutMe"
        const val CAN_CHANGE_MANAGER = "canChangeManager"
        const val NEVER_BEEN_ACTIVATED = "neverBeenActivated"
        const val RESPONSIBILITIES_AT_WORK = "responsibilitiesAtWork"
        const val CURRENT_TIME_OFF_LEAVE_REQUEST = "currentTimeOffLeaveRequest"
        const val ACCOUNT_PHONE = "accountPhone"
        const val SECURITY_ROLE_NAME = "securityRoleName"
        const val HAS_PHONE_LOGIN_ONLY = "hasPhoneLoginOnly"
        const val CAN_EDIT_ACCOUNT_INFO = "canEditAccountInfo"
        const val IS_PENDING_EMAIL_VERIFICATION = "isPendingEmailVerification"
        const val IS_PENDING_PHONE_VERIFICATION = "isPendingPhoneVerification"
        const val ANIMAL = "animal"
        const val DOING_NOW = "doingNow"
        const val FAVORITES = "favorites"
        const val WISH_TO_DO = "wishToDo"
        const val ANOTHER_JOB = "anotherJob"
        const val DOING_BEFORE = "doingBefore"
        const val HIDDEN_TALENT = "hiddenTalent"
        const val CAN_EDIT = "canEdit"
        const val EDITABLE_FIELDS = "editableFields"
        const val READABLE_FIELDS = "readableFields"
        const val CAN_UPDATE_SKILL = "canUpdateSkill"
        const val CAN_CHANGE_ACCOUNT_STATUS = "canChangeAccountStatus"
        const val CAN_CHANGE_PASSWORD = "canChangePassword"
        const val CAN_RESET_PASSWORD = "canResetPassword"
        const val CAN_RESEND_ACTIVATION_EMAIL = "canResendActivationEmail"
        const val CAN_CHANGE_SECURITY_PROFILE = "canChangeSecurityProfile"
    }

    // A stored time of 0 means no date
    private fun getDate(time: Long): Date? {
        // insertEmployee stores a date as Date.time in milliseconds, so a date that falls exactly
        // on the epoch also reads back as null.
        return when (time) {
            0.toLong() -> null
            else -> Date(time)
        }
    }

    /**
     * Fills only the fields needed for list rows. Every column read here must be in the cursor's
     * projection, otherwise getColumnIndexOrThrow throws IllegalArgumentException. loadEmployees
     * depends on this, because it passes an explicit column list.
     */
    private fun getSmallEmployee(cursor: Cursor, employee: Employee) {
        employee.id = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.EMPLOYEE_ID))
        employee.fullName = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.FULL_NAME))
        employee.lastName = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.LAST_NAME))
        employee.firstName = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.FIRST_NAME))
        // ContentValues binds a Boolean as 1 or 0, so comparing with 1 turns the stored value back
        // into true or false.
        employee.isActive = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.IS_ACTIVE)) == 1
        employee.managerId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.MANAGER_ID))
        employee.positionId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.POSITION_ID))
        employee.locationId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.LOCATION_ID))
        employee.divisionId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.DIVISION_ID))
        employee.departmentId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.DEPARTMENT_ID))
        employee.startDate = getDate(cursor.getLong(cursor.getColumnIndexOrThrow(EmployeeEntry.START_DATE)))
        employee.mediumPictureId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.MEDIUM_PICTURE_ID))
        employee.originalPictureId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.ORIGINAL_PICTURE_ID))
        // leaveStatus is written as its value property, an INT, and is mapped back here through
        // EmployeeHelper.
        employee.leaveStatus = EmployeeHelper.getLeaveStatus(cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.LEAVE_STATUS)))
        employee.currentTimeOffLeaveRequest = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.CURRENT_TIME_OFF_LEAVE_REQUEST))
        // securityRole and accountStatus are written as their name property, which is text, and
        // EmployeeHelper maps that text back when reading.
        employee.securityRole = EmployeeHelper.getSecurityRole(cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.SECURITY_ROLE)))
        employee.accountStatus = EmployeeHelper.getAccountStatus(cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.ACCOUNT_STATUS)))
    }

    /**
     * Reads every column into an EmployeeDetail. It first fills the shared part through
     * getSmallEmployee, then the contact, spotlight, permission and admin-action columns. The
     * cursor must include all of these columns; loadEmployeeById meets this by querying with a
     * null projection.
     */
    private fun getFullEmployee(cursor: Cursor, employee: EmployeeDetail) {
        getSmallEmployee(cursor, employee)
        // New spotlight, permission and action objects are attached before any of their fields are
        // assigned. Values from the row therefore replace anything that was there before instead
        // of merging into it.
        employee.spotlight = EmployeeSpotlight()
        employee.permissions = EmployeePermission()
        employee.availableAdminActions = EmployeeAction()
        employee.email = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.EMAIL))
        employee.avatarId = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.AVATAR_ID))
        employee.aboutMe = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.ABOUT_ME))
        employee.tenantId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.TENANT_ID))
        employee.workPhone = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.WORK_PHONE))
        employee.cellPhone = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.CELL_PHONE))
        employee.skypeName = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.SKYPE_NAME))
        employee.yammerUrl = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.YAMMER_URL))
        employee.facebookUrl = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.FACEBOOK_URL))
        employee.linkedInUrl = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.LINKED_IN_URL))
        employee.instagramUrl = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.INSTAGRAM_URL))
        employee.birthDate = getDate(cursor.getLong(cursor.getColumnIndexOrThrow(EmployeeEntry.BIRTH_DATE)))
        employee.updatedOn = getDate(cursor.getLong(cursor.getColumnIndexOrThrow(EmployeeEntry.UPDATED_ON)))
        employee.googlePlusId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.GOOGLE_PLUS_ID))
        employee.personalEmail = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.PERSONAL_EMAIL))
        employee.twitterHandle = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.TWITTER_HANDLE))
        employee.securityRoleName = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.SECURITY_ROLE_NAME))
        employee.hangoutsUsername = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.HANGOUTS_USER_NAME))
        employee.funThingsAboutMe = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.FUN_THINGS_ABOUT_ME))
        employee.responsibilitiesAtWork = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.RESPONSIBILITIES_AT_WORK))
        employee.accountPhone = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.ACCOUNT_PHONE))
        // A NULL in a BOOLEAN column here is compared with 1 like any other value. Only the four
        // flags below are checked with isNull first.
        val hasPhoneLoginOnly = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.HAS_PHONE_LOGIN_ONLY))
        employee.hasPhoneLoginOnly = (hasPhoneLoginOnly == 1)
        employee.isPendingEmailVerification = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.IS_PENDING_EMAIL_VERIFICATION)) == 1
        employee.isPendingPhoneVerification = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.IS_PENDING_PHONE_VERIFICATION)) == 1
        employee.spotlight?.animal = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.ANIMAL))
        employee.spotlight?.doingNow = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.DOING_NOW))
        employee.spotlight?.favorites = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.FAVORITES))
        employee.spotlight?.wishToDo = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.WISH_TO_DO))
        employee.spotlight?.anotherJob = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.ANOTHER_JOB))
        employee.spotlight?.doingBefore = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.DOING_BEFORE))
        employee.spotlight?.hiddenTalent = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.HIDDEN_TALENT))

        // When one of these four columns is NULL, the matching field is left at whatever value
        // EmployeeDetail() gave it, instead of being forced to false.
        if (!cursor.isNull(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_UPDATE_SKILL)))
            employee.canUpdateSkill = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_UPDATE_SKILL)) == 1
        if (!cursor.isNull(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_CHANGE_MANAGER)))
            employee.canChangeManager = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_CHANGE_MANAGER)) == 1
        if (!cursor.isNull(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_CHANGE_PASSWORD)))
            employee.canChangePassword = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_CHANGE_PASSWORD)) == 1
        if (!cursor.isNull(cursor.getColumnIndexOrThrow(EmployeeEntry.NEVER_BEEN_ACTIVATED)))
            employee.neverBeenActivated = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.NEVER_BEEN_ACTIVATED)) == 1

        employee.smallPictureId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.SMALL_PICTURE_ID))
        // These admin-action and permission flags have no NULL check, so anything other than 1,
        // including a missing value, becomes false.
        employee.availableAdminActions?.canResetPassword = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_RESET_PASSWORD)) == 1
        employee.availableAdminActions?.canEditAccountInfo = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_EDIT_ACCOUNT_INFO)) == 1
        employee.availableAdminActions?.canChangeAccountStatus = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_CHANGE_ACCOUNT_STATUS)) == 1
        employee.availableAdminActions?.canResendActivationEmail = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_RESEND_ACTIVATION_EMAIL)) == 1
        employee.availableAdminActions?.canChangeSecurityProfile = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_CHANGE_SECURITY_PROFILE)) == 1
        employee.permissions?.canEdit = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_EDIT)) == 1

        // The two field lists are stored as JSON text written by JsonHelper.serialize. The
        // TypeToken tells the deserializer that the element type is String, because a plain List
        // class would lose that information.
        employee.permissions?.readableFields =
                JsonHelper.deSerialize(object : TypeToken<List<String>>() {}.type,
                        cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.READABLE_FIELDS)))
        employee.permissions?.editableFields =
                JsonHelper.deSerialize(object : TypeToken<List<String>>() {}.type,
                        cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.EDITABLE_FIELDS)))
    }

    /**
     * Builds one full row from an EmployeeDetail and upserts it. It returns false when SQLite
     * reports an error by returning -1. A null nested object, such as spotlight, writes NULL into
     * each column that belongs to it.
     */
    private fun insertEmployee(db: SQLiteDatabase, e: EmployeeDetail): Boolean {
        val values = ContentValues()
        values.put(EmployeeEntry.EMAIL, e.email)
        values.put(EmployeeEntry.EMPLOYEE_ID, e.id)
        values.put(EmployeeEntry.ABOUT_ME, e.aboutMe)
        // Boolean fields go in as Booleans, which ContentValues binds as 1 or 0. This matches the
        // == 1 checks used when reading.
        values.put(EmployeeEntry.IS_ACTIVE, e.isActive)
        values.put(EmployeeEntry.LAST_NAME, e.lastName)
        values.put(EmployeeEntry.FULL_NAME, e.fullName)
        values.put(EmployeeEntry.FIRST_NAME, e.firstName)
        values.put(EmployeeEntry.WORK_PHONE, e.workPhone)
        values.put(EmployeeEntry.CELL_PHONE, e.cellPhone)
        values.put(EmployeeEntry.SKYPE_NAME, e.skypeName)
        values.put(EmployeeEntry.YAMMER_URL, e.yammerUrl)
        values.put(EmployeeEntry.FACEBOOK_URL, e.facebookUrl)
        values.put(EmployeeEntry.LINKED_IN_URL, e.linkedInUrl)
        values.put(EmployeeEntry.INSTAGRAM_URL, e.instagramUrl)
        values.put(EmployeeEntry.PERSONAL_EMAIL, e.personalEmail)
        values.put(EmployeeEntry.TWITTER_HANDLE, e.twitterHandle)

        // Here leaveStatus is stored by its value and the two statuses by their name. A null
        // status writes NULL into the column.
        values.put(EmployeeEntry.LEAVE_STATUS, e.leaveStatus?.value)
        values.put(EmployeeEntry.SECURITY_ROLE, e.securityRole?.name)
        values.put(EmployeeEntry.ACCOUNT_STATUS, e.accountStatus?.name)
        values.put(EmployeeEntry.HANGOUTS_USER_NAME, e.hangoutsUsername)
        values.put(EmployeeEntry.SECURITY_ROLE_NAME, e.securityRoleName)
        values.put(EmployeeEntry.FUN_THINGS_ABOUT_ME, e.funThingsAboutMe)
        values.put(EmployeeEntry.RESPONSIBILITIES_AT_WORK, e.responsibilitiesAtWork)
        values.put(EmployeeEntry.CURRENT_TIME_OFF_LEAVE_REQUEST, e.currentTimeOffLeaveRequest)
        values.put(EmployeeEntry.ACCOUNT_PHONE, e.accountPhone)
        values.put(EmployeeEntry.HAS_PHONE_LOGIN_ONLY, e.hasPhoneLoginOnly)
        values.put(EmployeeEntry.IS_PENDING_EMAIL_VERIFICATION, e.isPendingEmailVerification)
        values.put(EmployeeEntry.IS_PENDING_PHONE_VERIFICATION, e.isPendingPhoneVerification)
        values.put(EmployeeEntry.CAN_EDIT_ACCOUNT_INFO, e.availableAdminActions?.canEditAccountInfo)
        values.put(EmployeeEntry.ANIMAL, e.spotlight?.animal)
        values.put(EmployeeEntry.DOING_NOW, e.spotlight?.doingNow)
        values.put(EmployeeEntry.WISH_TO_DO, e.spotlight?.wishToDo)
        values.put(EmployeeEntry.FAVORITES, e.spotlight?.favorites)
        values.put(EmployeeEntry.ANOTHER_JOB, e.spotlight?.anotherJob)
        values.put(EmployeeEntry.DOING_BEFORE, e.spotlight?.doingBefore)
        values.put(EmployeeEntry.HIDDEN_TALENT, e.spotlight?.hiddenTalent)

        // Dates are stored as epoch milliseconds. A null date writes NULL into the column.
        values.put(EmployeeEntry.START_DATE, e.startDate?.time)
        values.put(EmployeeEntry.BIRTH_DATE, e.birthDate?.time)
        values.put(EmployeeEntry.UPDATED_ON, e.updatedOn?.time)
        values.put(EmployeeEntry.CAN_UPDATE_SKILL, e.canUpdateSkill)
        values.put(EmployeeEntry.CAN_CHANGE_MANAGER, e.canChangeManager)
        values.put(EmployeeEntry.CAN_CHANGE_PASSWORD, e.canChangePassword)

        values.put(EmployeeEntry.NEVER_BEEN_ACTIVATED, e.neverBeenActivated)
        values.put(EmployeeEntry.CAN_RESET_PASSWORD, e.availableAdminActions?.canResetPassword)
        values.put(EmployeeEntry.CAN_CHANGE_ACCOUNT_STATUS, e.availableAdminActions?.canChangeAccountStatus)
        values.put(EmployeeEntry.CAN_CHANGE_SECURITY_PROFILE, e.availableAdminActions?.canChangeSecurityProfile)
        values.put(EmployeeEntry.CAN_RESEND_ACTIVATION_EMAIL, e.availableAdminActions?.canResendActivationEmail)

        values.put(EmployeeEntry.AVATAR_ID, e.avatarId)
        values.put(EmployeeEntry.TENANT_ID, e.tenantId)
        values.put(EmployeeEntry.MANAGER_ID, e.managerId)
        values.put(EmployeeEntry.POSITION_ID, e.positionId)
        values.put(EmployeeEntry.LOCATION_ID, e.locationId)
        values.put(EmployeeEntry.DIVISION_ID, e.divisionId)
        values.put(EmployeeEntry.DEPARTMENT_ID, e.departmentId)
        values.put(EmployeeEntry.GOOGLE_PLUS_ID, e.googlePlusId)
        values.put(EmployeeEntry.CAN_EDIT, e.permissions?.canEdit)

        values.put(EmployeeEntry.SMALL_PICTURE_ID, e.smallPictureId)
        values.put(EmployeeEntry.MEDIUM_PICTURE_ID, e.mediumPictureId)
        values.put(EmployeeEntry.ORIGINAL_PICTURE_ID, e.originalPictureId)

        // The permission field lists are flattened to JSON text. getFullEmployee reads them back
        // as List<String>.
        values.put(EmployeeEntry.READABLE_FIELDS, JsonHelper.serialize(e.permissions?.readableFields))
        values.put(EmployeeEntry.EDITABLE_FIELDS, JsonHelper.serialize(e.permissions?.editableFields))

        // CONFLICT_REPLACE works on the UNIQUE employeeId column. Inserting an id that already
        // exists deletes the old row and inserts the new one, so columns not set in values become
        // NULL rather than keeping their old content.
        return db.insertWithOnConflict(EmployeeEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1L
    }

    /**
     * Only returns the CREATE statement; the caller has to run it. IF NOT EXISTS means that
     * running it against a table that already exists leaves that table as it is. Older tables get
     * new columns through the add*Column methods, not through this one.
     */
    fun createTable(): String {
        val builder = StringBuilder()
        builder.append("CREATE TABLE IF NOT EXISTS " + EmployeeEntry.TABLE_NAME)
        builder.append(" (")
        // _ID is the SQLite row key. Rows are looked up by employeeId, not by this key.
        builder.append(BaseColumns._ID + " INTEGER PRIMARY KEY,")
        // This NOT NULL UNIQUE constraint is the conflict target for the replace in
        // insertEmployee. A null id makes the insert fail, and insertEmployee then returns false.
        builder.append(EmployeeEntry.EMPLOYEE_ID + " TEXT NOT NULL UNIQUE,")
        builder.append(EmployeeEntry.EMAIL + " TEXT,")
        builder.append(EmployeeEntry.ABOUT_ME + " TEXT,")
        builder.append(EmployeeEntry.AVATAR_ID + " INT,")
        builder.append(EmployeeEntry.TENANT_ID + " TEXT,")
        builder.append(EmployeeEntry.LAST_NAME + " TEXT,")
        builder.append(EmployeeEntry.FULL_NAME + " TEXT,")
        builder.append(EmployeeEntry.FIRST_NAME + " TEXT,")
        builder.append(EmployeeEntry.MANAGER_ID + " TEXT,")
        builder.append(EmployeeEntry.WORK_PHONE + " TEXT,")
        builder.append(EmployeeEntry.CELL_PHONE + " TEXT,")
        builder.append(EmployeeEntry.SKYPE_NAME + " TEXT,")
        builder.append(EmployeeEntry.YAMMER_URL + " TEXT,")
        builder.append(EmployeeEntry.POSITION_ID + " TEXT,")
        builder.append(EmployeeEntry.LOCATION_ID + " TEXT,")
        builder.append(EmployeeEntry.DIVISION_ID + " TEXT,")
        builder.append(EmployeeEntry.LEAVE_STATUS + " INT,")
        builder.append(EmployeeEntry.IS_ACTIVE + " BOOLEAN,")
        builder.append(EmployeeEntry.FACEBOOK_URL + " TEXT,")
        builder.append(EmployeeEntry.START_DATE + " INTEGER,")
        builder.append(EmployeeEntry.BIRTH_DATE + " INTEGER,")
        builder.append(EmployeeEntry.UPDATED_ON + " INTEGER,")
        builder.append(EmployeeEntry.LINKED_IN_URL + " TEXT,")
        builder.append(EmployeeEntry.DEPARTMENT_ID + " TEXT,")
        builder.append(EmployeeEntry.SECURITY_ROLE + " TEXT,")
        builder.append(EmployeeEntry.INSTAGRAM_URL + " TEXT,")
        builder.append(EmployeeEntry.GOOGLE_PLUS_ID + " TEXT,")
        builder.append(EmployeeEntry.PERSONAL_EMAIL + " TEXT,")
        builder.append(EmployeeEntry.ACCOUNT_STATUS + " TEXT,")
        builder.append(EmployeeEntry.TWITTER_HANDLE + " TEXT,")
        builder.append(EmployeeEntry.SMALL_PICTURE_ID + " TEXT,")
        builder.append(EmployeeEntry.MEDIUM_PICTURE_ID + " TEXT,")
        builder.append(EmployeeEntry.HANGOUTS_USER_NAME + " TEXT,")
        builder.append(EmployeeEntry.ORIGINAL_PICTURE_ID + " TEXT,")
        builder.append(EmployeeEntry.FUN_THINGS_ABOUT_ME + " TEXT,")
        builder.append(EmployeeEntry.CAN_CHANGE_MANAGER + " BOOLEAN,")
        builder.append(EmployeeEntry.NEVER_BEEN_ACTIVATED + " BOOLEAN,")
        builder.append(EmployeeEntry.RESPONSIBILITIES_AT_WORK + " TEXT,")
        builder.append(EmployeeEntry.CURRENT_TIME_OFF_LEAVE_REQUEST + " TEXT,")
        builder.append(EmployeeEntry.ACCOUNT_PHONE + " TEXT,")
        builder.append(EmployeeEntry.SECURITY_ROLE_NAME + " TEXT,")
        builder.append(EmployeeEntry.HAS_PHONE_LOGIN_ONLY + " BOOLEAN,")
        builder.append(EmployeeEntry.CAN_EDIT_ACCOUNT_INFO + " BOOLEAN,")
        builder.append(EmployeeEntry.IS_PENDING_EMAIL_VERIFICATION + " BOOLEAN,")
        builder.append(EmployeeEntry.IS_PENDING_PHONE_VERIFICATION + " BOOLEAN,")
        builder.append(EmployeeEntry.ANIMAL + " TEXT,")
        builder.append(EmployeeEntry.DOING_NOW + " TEXT,")
        builder.append(EmployeeEntry.FAVORITES + " TEXT,")
        builder.append(EmployeeEntry.WISH_TO_DO + " TEXT,")
        builder.append(EmployeeEntry.ANOTHER_JOB + " TEXT,")
        builder.append(EmployeeEntry.DOING_BEFORE + " TEXT,")
        builder.append(EmployeeEntry.CAN_EDIT + " BOOLEAN,")
        builder.append(EmployeeEntry.HIDDEN_TALENT + " TEXT,")
        builder.append(EmployeeEntry.EDITABLE_FIELDS + " TEXT,")
        builder.append(EmployeeEntry.READABLE_FIELDS + " TEXT,")
        builder.append(EmployeeEntry.CAN_UPDATE_SKILL + " BOOLEAN,")
        builder.append(EmployeeEntry.CAN_RESET_PASSWORD + " BOOLEAN,")
        builder.append(EmployeeEntry.CAN_CHANGE_PASSWORD + " BOOLEAN,")
        builder.append(EmployeeEntry.CAN_CHANGE_ACCOUNT_STATUS + " BOOLEAN,")
        builder.append(EmployeeEntry.CAN_CHANGE_SECURITY_PROFILE + " BOOLEAN,")
        // The last column has no trailing comma. A column added after it needs a comma added here.
        builder.append(EmployeeEntry.CAN_RESEND_ACTIVATION_EMAIL + " BOOLEAN")
        builder.append(")")
        return builder.toString()
    }

    /**
     * Running ALTER TABLE for a column that already exists makes execSQL throw. The exception is
     * caught and printed, so calling this again leaves the table unchanged. A null db does
     * nothing.
     */
    fun addCanEditColumn(db: SQLiteDatabase?) {
        try {
            db?.execSQL("ALTER TABLE ${EmployeeEntry.TABLE_NAME} ADD COLUMN ${EmployeeEntry.CAN_EDIT} BOOLEAN")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The five ALTER statements run in order inside one try block. If one throws, for example
     * because its column already exists, the statements after it are skipped.
     */
    fun addAccountColumns(db: SQLiteDatabase?) {
        try {
            db?.execSQL("ALTER TABLE ${EmployeeEntry.TABLE_NAME} ADD COLUMN ${EmployeeEntry.ACCOUNT_PHONE} TEXT")
            db?.execSQL("ALTER TABLE ${EmployeeEntry.TABLE_NAME} ADD COLUMN ${EmployeeEntry.HAS_PHONE_LOGIN_ONLY} BOOLEAN")
            db?.execSQL("ALTER TABLE ${EmployeeEntry.TABLE_NAME} ADD COLUMN ${EmployeeEntry.CAN_EDIT_ACCOUNT_INFO} BOOLEAN")
            db?.execSQL("ALTER TABLE ${EmployeeEntry.TABLE_NAME} ADD COLUMN ${EmployeeEntry.IS_PENDING_EMAIL_VERIFICATION} BOOLEAN")
            db?.execSQL("ALTER TABLE ${EmployeeEntry.TABLE_NAME} ADD COLUMN ${EmployeeEntry.IS_PENDING_PHONE_VERIFICATION} BOOLEAN")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Adds the positionId TEXT column. A failure, such as the column already existing, is caught
     * and printed.
     */
    fun addPositionIdColumn(db: SQLiteDatabase?) {
        try {
            db?.execSQL("ALTER TABLE ${EmployeeEntry.TABLE_NAME} ADD COLUMN ${EmployeeEntry.POSITION_ID} TEXT")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Adds the securityRoleName column. A failure is caught and printed.
     */
    fun addSocialNetworkColumns(db: SQLiteDatabase?) {
        try {
            db?.execSQL("ALTER TABLE ${EmployeeEntry.TABLE_NAME} ADD COLUMN ${EmployeeEntry.SECURITY_ROLE_NAME} TEXT")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Adds the facebookUrl column and then the instagramUrl column. If the first one throws, the
     * second is not attempted.
     */
    fun addSecurityRoleNameColumn(db: SQLiteDatabase?) {
        try {
            db?.execSQL("ALTER TABLE ${EmployeeEntry.TABLE_NAME} ADD COLUMN ${EmployeeEntry.FACEBOOK_URL} TEXT")
            db?.execSQL("ALTER TABLE ${EmployeeEntry.TABLE_NAME} ADD COLUMN ${EmployeeEntry.INSTAGRAM_URL} TEXT")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Returns light Employee objects for every active row, in the order that SQLite returns them.
     * An empty table gives an empty list. Query errors are not caught, so they reach the caller.
     */
    fun loadEmployees(db: SQLiteDatabase): List<Employee> {
        val employees = ArrayList<Employee>()
        val columns = arrayOf(
                EmployeeEntry.EMPLOYEE_ID,
                EmployeeEntry.IS_ACTIVE,
                EmployeeEntry.FULL_NAME,
                EmployeeEntry.LAST_NAME,
                EmployeeEntry.FIRST_NAME,
                EmployeeEntry.LOCATION_ID,
                EmployeeEntry.DIVISION_ID,
                EmployeeEntry.DEPARTMENT_ID,
                EmployeeEntry.MANAGER_ID,
                EmployeeEntry.START_DATE,
                EmployeeEntry.POSITION_ID,
                EmployeeEntry.SMALL_PICTURE_ID,
                EmployeeEntry.CURRENT_TIME_OFF_LEAVE_REQUEST,
                EmployeeEntry.LEAVE_STATUS,
                EmployeeEntry.MEDIUM_PICTURE_ID,
                EmployeeEntry.ORIGINAL_PICTURE_ID,
                EmployeeEntry.SECURITY_ROLE,
                EmployeeEntry.ACCOUNT_STATUS)
        // The text argument "1" is compared with a BOOLEAN column. SQLite gives that column
        // numeric affinity, so the argument is converted before the comparison and matches the
        // stored 1.
        val selection = EmployeeEntry.IS_ACTIVE + " = ?"
        val selectionArgs = arrayOf("1")

        // The projection lists every column that getSmallEmployee reads. Leaving one out would
        // make getColumnIndexOrThrow throw while the rows are being read.
        val cursor = db.query(EmployeeEntry.TABLE_NAME, columns, selection, selectionArgs, null, null, null)
        try {
            // A new Employee is created for each row, so no fields carry over from one row to the
            // next.
            while (cursor.moveToNext()) {
                val employee = Employee()
                getSmallEmployee(cursor, employee)
                employees.add(employee)
            }
        } finally {
            cursor.close()
        }
        return employees
    }

    /**
     * Returns the aboutMe text of one employee. It returns null when the id is not found, when the
     * column is NULL, or when the query throws, because the exception is logged and not rethrown.
     */
    fun getAboutMe(db: SQLiteDatabase, id: String): String? {
        var aboutMe: String? = null
        try {
            val cursor = db.query(EmployeeEntry.TABLE_NAME, arrayOf(EmployeeEntry.ABOUT_ME),
                    "${EmployeeEntry.EMPLOYEE_ID} = ?", arrayOf(id), null, null, null)
            try {
                // employeeId is UNIQUE, so the loop runs at most once. If there were several rows,
                // the last one would win.
                while (cursor.moveToNext()) {
                    aboutMe = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.ABOUT_ME))
                }
            } finally {
                cursor.close()
            }
        } catch (e: Throwable) {
            LogHelper.error(e)
        }
        return aboutMe
    }

    /**
     * Returns the stored start date of one employee. It returns null when the id is missing, when
     * the stored time is 0, or when an error is logged.
     */
    fun getStartDate(db: SQLiteDatabase, id: String): Date? {
        var date: Date? = null
        try {
            val cursor = db.query(EmployeeEntry.TABLE_NAME, arrayOf(EmployeeEntry.START_DATE),
                    "${EmployeeEntry.EMPLOYEE_ID} = ?", arrayOf(id), null, null, null)
            try {
                while (cursor.moveToNext()) {
                    date = getDate(cursor.getLong(cursor.getColumnIndexOrThrow(EmployeeEntry.START_DATE)))
                }
            } finally {
                cursor.close()
            }
        } catch (e: Throwable) {
            LogHelper.error(e)
        }
        return date
    }

    /**
     * The Boolean result of insertEmployee is dropped, so a failed single insert is not reported
     * to the caller.
     */
    fun insert(db: SQLiteDatabase, employee: EmployeeDetail) {
        insertEmployee(db, employee)
    }

    /**
     * Inserts the whole list as one transaction, so either every row is committed or none is. An
     * empty list commits an empty transaction.
     */
    fun insert(db: SQLiteDatabase, list: List<EmployeeDetail>) {
        try {
            // Between beginTransaction and endTransaction, every insert is part of one unit. This
            // also means SQLite commits the journal once instead of once per row.
            db.beginTransaction()
            var result = true
            for (employee in list) {
                result = insertEmployee(db, employee)
                // Stops at the first failed insert, so no more rows are attempted after it.
                if (result.not()) {
                    break
                }
            }
            // On failure the thrown exception skips setTransactionSuccessful. endTransaction then
            // rolls back every row inserted so far, and the exception reaches the caller.
            when (result) {
                true -> db.setTransactionSuccessful()
                else -> throw Exception("Insert Employee Fail")
            }
        } finally {
            // Always runs. Without setTransactionSuccessful it rolls back, and with it, it
            // commits.
            db.endTransaction()
        }
    }

    /**
     * Sets positionId for each listed employee inside one transaction. An employeeId that matches
     * no row updates nothing and raises no error.
     */
    fun updatePosition(db: SQLiteDatabase, list: List<PositionModel>) {
        try {
            db.beginTransaction()
            for (e in list) {
                val values = ContentValues()
                values.put(EmployeeEntry.POSITION_ID, e.positionId)
                // Only positionId is in values, so every other column of the row keeps its
                // content.
                db.update(EmployeeEntry.TABLE_NAME, values, "${EmployeeEntry.EMPLOYEE_ID} = ?", arrayOf(e.employeeId))
            }
            db.setTransactionSuccessful()
        } catch (e: Throwable) {
            // An error is logged and not rethrown. setTransactionSuccessful has not been reached
            // at that point, so endTransaction rolls back every update in the batch.
            LogHelper.error(e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Looks up one employee by id using all columns but fills only the light fields. Unlike
     * loadEmployees, it does not filter on isActive. The object returned is an EmployeeDetail
     * typed as Employee, and its detail fields are left unset.
     */
    fun loadSmallEmployeeById(db: SQLiteDatabase, id: String): Employee? {
        var employee: Employee? = null
        try {
            val cursor = db.query(EmployeeEntry.TABLE_NAME, null, "${EmployeeEntry.EMPLOYEE_ID} = ?", arrayOf(id), null, null, null)
            try {
                while (cursor.moveToNext()) {
                    // EmployeeDetail is passed to getSmallEmployee as an Employee, so only the
                    // shared fields are read from the row.
                    employee = EmployeeDetail()
                    getSmallEmployee(cursor, employee!!)
                }
            } finally {
                cursor.close()
            }
        } catch (e: Throwable) {
            LogHelper.error(e)
        }
        return employee
    }

    /**
     * Returns the full record for one id. It returns null when the id is not found or when the
     * query itself fails, because that error is logged and not rethrown.
     */
    fun loadEmployeeById(db: SQLiteDatabase, id: String): EmployeeDetail? {
        var employee: EmployeeDetail? = null
        try {
            val cursor = db.query(EmployeeEntry.TABLE_NAME, null, "${EmployeeEntry.EMPLOYEE_ID} = ?", arrayOf(id), null, null, null)
            try {
                while (cursor.moveToNext()) {
                    employee = EmployeeDetail()
                    // The null projection above makes every table column available.
                    // getFullEmployee needs this, since it reads every column.
                    getFullEmployee(cursor, employee!!)
                }
            } finally {
                cursor.close()
            }
        } catch (e: Throwable) {
            LogHelper.error(e)
        }
        return employee
    }

    /**
     * Updates accountPhone and hasPhoneLoginOnly for each listed employee inside one transaction.
     * Any error is logged and rolls back the whole batch, the same way updatePosition does.
     */
    fun updateExtraFields(db: SQLiteDatabase, list: List<EmployeeExtraModel>) {
        try {
            db.beginTransaction()
            for (e in list) {
                val values = ContentValues()
                values.put(EmployeeEntry.ACCOUNT_PHONE, e.accountPhone)
                values.put(EmployeeEntry.HAS_PHONE_LOGIN_ONLY, e.hasPhoneLoginOnly)
                db.update(EmployeeEntry.TABLE_NAME, values, "${EmployeeEntry.EMPLOYEE_ID} = ?", arrayOf(e.employeeId))
            }
            db.setTransactionSuccessful()
        } catch (e: Throwable) {
            LogHelper.error(e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns the ids of active employees whose fullName contains every keyword and whose
     * location, division, position and department each fall in the given list. A filter list that
     * is null or empty adds no condition for that field. Errors are logged, and the ids collected
     * so far are returned.
     */
    fun filterEmployees(db: SQLiteDatabase, words: List<String>?, filter: EmployeeFilter): ArrayList<String> {
        val ids = ArrayList<String>()
        // An empty word list returns no ids at once. A null list skips the keyword part, so only
        // isActive and the filter lists apply.
        if (words?.isEmpty() == true) return ids

        val selection = StringBuilder()
        val selectionArgs = ArrayList<String>()
        selection.append(EmployeeEntry.IS_ACTIVE +" = 1")
        // Example: for the words ["an", "li"] the loop builds "isActive = 1 AND (fullName LIKE ?
        // escape '\') AND (fullName LIKE ? escape '\') ", and the arguments are ["%an%", "%li%"].
        if (words != null) {
            selection.append(" AND")
            val fields = arrayListOf(EmployeeEntry.FULL_NAME)
            val fieldSize = words.size
            words.forEachIndexed { index, keyword ->
                selection.append(" (")
                fields.forEach { field ->
                    selection.append("$field LIKE ? escape '\\'")
                    selectionArgs.add("%$keyword%")
                }
                selection.append(") ")
                // fieldSize is the number of words, so AND is added between keyword groups but not
                // after the last one.
                if (index < fieldSize - 1) selection.append("AND")
            }
        }

        // Each call adds its placeholders and its arguments in the same order, after the keyword
        // arguments. The ? marks and the selectionArgs therefore stay aligned.
        filterList(selection, selectionArgs, filter.locations, EmployeeEntry.LOCATION_ID)
        filterList(selection, selectionArgs, filter.divisions, EmployeeEntry.DIVISION_ID)
        filterList(selection, selectionArgs, filter.positions, EmployeeEntry.POSITION_ID)
        filterList(selection, selectionArgs, filter.departments, EmployeeEntry.DEPARTMENT_ID)

        try {
            // Only employeeId is selected, so the result is a list of ids and not model objects.
            val cursor = db.query(EmployeeEntry.TABLE_NAME, arrayOf(EmployeeEntry.EMPLOYEE_ID),
                    selection.toString(), selectionArgs.toTypedArray(), null, null, null, null)
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.EMPLOYEE_ID)))
                }
            } finally {
                cursor.close()
            }
        } catch (e: Throwable) {
            LogHelper.error(e)
        }

        return ids
    }

    /**
     * Adds " AND field in (?,?,...)" with one placeholder for each item, and appends the items to
     * selectionArgs in the same order. A null or empty list leaves both untouched.
     */
    private fun filterList(selection: StringBuilder, selectionArgs: ArrayList<String>, list: List<String>?, field: String) {
        if (list.isNullOrEmpty()) return
        // Example: for field locationId and the list ["a", "b"], this appends " AND locationId in
        // (?,?)" and the arguments "a" and "b".
        selection.append(" AND $field").append(" in (")
        var index = 0
        list.forEach { item ->
            index += 1
            selection.append("?")
            selectionArgs.add(item)
            // index counts the items already added, so a comma goes after every item except the
            // last.
            if (index < list.size) {
                selection.append(",")
            }
        }
        selection.append(")")
    }
}
