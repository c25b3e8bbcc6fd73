/*
 * Holds one shared DbContext for the app database file and passes employee and skill reads and
 * writes to its employeeDb and skillDb, with the matching readable or writable database. create
 * must be called before any other method. Until then, or after delete, reads return null or an
 * empty list and writes do nothing. delete closes the context and removes the file, which lets
 * create build a fresh one.
 */
package drataren.workmates.kotlin.share.helper

import android.content.Context
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.employee.model.EmployeeExtraModel
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.EmployeeSkill
import drataren.workmates.kotlin.employee.model.PositionModel
import drataren.workmates.kotlin.share.sqlite.DbContext
import java.util.Date

object SQLiteHelper {
    /**
     * Null before create and after delete, and every method checks it before touching the
     * database.
     */
    private var dbContext: DbContext? = null

    private const val DB_NAME = "data.db"
    private var isConnected = false

    @Synchronized
    fun create(context: Context) {
        // Because this method is synchronized and returns early here, repeated calls keep the
        // first context.
        if (dbContext != null) return

        dbContext = DbContext(context, DB_NAME, 7)
        // Reading readableDatabase here opens the database during create, and isConnected records
        // whether it opened.
        isConnected = dbContext?.readableDatabase?.isOpen ?: false
    }

    fun delete(context: Context) {
        // The context is closed before deleteDatabase so no open handle remains on the removed
        // file, and clearing dbContext afterwards lets create build a new one.
        dbContext?.close()
        context.deleteDatabase(DB_NAME)
        dbContext = null
        isConnected = false
    }

    /* Employee Helper */
    fun loadEmployees(): List<Employee> {
        val employeeDb = dbContext?.employeeDb
        val database = dbContext?.readableDatabase
        // Returns an empty list rather than null when no database is available, unlike
        // filterSkills and filterEmployees.
        return if (employeeDb != null && database != null) employeeDb.loadEmployees(database) else ArrayList()
    }

    fun addEmployee(value: EmployeeDetail) {
        // Writes return silently when no writable database is available.
        val db = dbContext?.writableDatabase ?: return
        dbContext?.employeeDb?.insert(db, value)
    }

    fun addSkills(list: List<EmployeeSkill>) {
        val db = dbContext?.writableDatabase ?: return
        dbContext?.skillDb?.insert(db, list)
    }

    fun getEmployeeStartDate(id: String): Date? {
        val employeeDb = dbContext?.employeeDb
        val database = dbContext?.readableDatabase
        return if (employeeDb != null && database != null) employeeDb.getStartDate(database, id) else null
    }

    fun getEmployeeAboutMe(id: String): String? {
        val employeeDb = dbContext?.employeeDb
        val database = dbContext?.readableDatabase
        return if (employeeDb != null && database != null) employeeDb.getAboutMe(database, id) else null
    }

    fun addEmployees(list: List<EmployeeDetail>) {
        val db = dbContext?.writableDatabase ?: return
        dbContext?.employeeDb?.insert(db, list)
    }

    fun updatePosition(list: List<PositionModel>) {
        val database = dbContext?.writableDatabase
        val employeeDb = dbContext?.employeeDb
        if (employeeDb != null && database != null) {
            employeeDb.updatePosition(database, list)
        }
    }

    fun loadSmallEmployee(id: String?): Employee? {
        // A null id returns null without touching the database.
        if (id == null) return null
        val employeeDb = dbContext?.employeeDb
        val database = dbContext?.readableDatabase
        return if (employeeDb != null && database != null) employeeDb.loadSmallEmployeeById(database, id) else null
    }

    fun filterSkills(list: List<String>): List<String?>? {
        val skillDb = dbContext?.skillDb
        val database = dbContext?.readableDatabase
        // Null is returned when no database is available.
        return if (skillDb != null && database != null) skillDb.filterSkills(database, list) else null
    }

    fun loadEmployeeDetail(id: String?): EmployeeDetail? {
        if (id == null) return null
        val employeeDb = dbContext?.employeeDb
        val database = dbContext?.readableDatabase
        return if (employeeDb != null && database != null) employeeDb.loadEmployeeById(database, id) else null
    }

    /* Skill Helper */
    fun getEmployeeSkill(employeeId: String): List<String>? {
        val skillDb = dbContext?.skillDb
        val database = dbContext?.readableDatabase
        // Although the return type is nullable, a missing database gives an empty list.
        return if (skillDb != null && database != null) skillDb.getSkill(database, employeeId) else ArrayList()
    }


    fun updateSkill(employeeId: String, skillIds: List<String>) {
        // skillDb is checked before the writable database is requested, so none is requested when
        // skillDb is missing.
        val skillDb = dbContext?.skillDb ?: return
        val db = dbContext?.writableDatabase ?: return
        skillDb.updateSkill(db, employeeId, skillIds)
    }

    fun updateEmployeeExtraFields(list: List<EmployeeExtraModel>) {
        val database = dbContext?.writableDatabase
        val employeeDb = dbContext?.employeeDb
        if (employeeDb != null && database != null) {
            employeeDb.updateExtraFields(database, list)
        }
    }

    fun filterEmployees(words: List<String>?, filter: EmployeeFilter): ArrayList<String>? {
        val employeeDb = dbContext?.employeeDb
        val database = dbContext?.readableDatabase
        // Returns null when no database is available, and a null words list is passed through
        // unchanged.
        return if (employeeDb != null && database != null) employeeDb.filterEmployees(database, words, filter) else null
    }
}
