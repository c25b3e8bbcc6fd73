/*
 * Keeps each employee's skill ids as rows of a table keyed by the employee and skill pair, and
 * reads them back. Writes go through updateSkill, which inserts the given ids and deletes stored
 * ids no longer listed, so an employee's rows match the latest list. insert applies this to a
 * batch of employees. filterSkills and getSkill only read; they log any error and return the rows
 * gathered so far.
 */
package drataren.workmates.kotlin.share.sqlite

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import drataren.android.framework.helper.LogHelper
import drataren.workmates.kotlin.employee.model.EmployeeSkill

class SkillDb{
    object SkillEntry {
        const val TABLE_NAME = "employeeSkill"
        const val EMPLOYEE_ID = "employeeId"
        const val SKILL_ID = "skillId"
    }

    /**
     * The composite key lets an employee hold many skills but each pair only once. IF NOT EXISTS
     * lets onUpgrade call this again without failing.
     */
    fun createTable():String{
        val sqlCreateEntries = "CREATE TABLE IF NOT EXISTS ${SkillEntry.TABLE_NAME} (" +
                "${SkillEntry.EMPLOYEE_ID} TEXT NOT NULL," +
                "${SkillEntry.SKILL_ID} TEXT NOT NULL," +
                "PRIMARY KEY (${SkillEntry.EMPLOYEE_ID}, ${SkillEntry.SKILL_ID}))"
        return sqlCreateEntries
    }

    fun insert(db: SQLiteDatabase, list: List<EmployeeSkill>){
        for (item in list) {
            // Items without an id are skipped. A null skill list counts as empty, which removes
            // all of that employee's stored skills.
            val employeeId = item.id ?:continue
            val skillIds = item.skillIds ?: ArrayList()
            updateSkill(db, employeeId, skillIds)
        }
    }

    /**
     * Returns the distinct ids of employees who hold at least one of the given skills. An empty
     * input returns an empty list without querying.
     */
    fun filterSkills(db: SQLiteDatabase, skillIds: List<String>) :List<String>{
        val list = ArrayList<String>()
        if (skillIds.isEmpty()) return list

        var cursor: Cursor? = null
        try {
            val query = StringBuilder("select distinct ${SkillEntry.EMPLOYEE_ID}")
                .append(" from ${SkillEntry.TABLE_NAME}")
                .append(" where ${SkillEntry.SKILL_ID} in (")

            // Adds one placeholder per id, so three ids give "in (?,?,?)" and the values are bound
            // as arguments instead of being put into the SQL text.
            for (i in skillIds.indices) {
                query.append("?")
                if (i < skillIds.size - 1) {
                    query.append(",")
                }
            }
            query.append(")")

            cursor = db.rawQuery(query.toString(), skillIds.toTypedArray())
            while (cursor!!.moveToNext()) {
                val name = cursor.getString(cursor.getColumnIndexOrThrow(SkillEntry.EMPLOYEE_ID))
                list.add(name)
            }
        }catch (error:Throwable){ LogHelper.error(error) }
        finally { cursor?.close() }
        return list
    }

    fun getSkill(db: SQLiteDatabase, employeeId: String): ArrayList<String> {
        val skillIds = ArrayList<String>()

        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("select ${SkillEntry.SKILL_ID} from ${SkillEntry.TABLE_NAME} where ${SkillEntry.EMPLOYEE_ID} = ?", arrayOf(employeeId))
            while (cursor!!.moveToNext()) {
                val name = cursor.getString(cursor.getColumnIndexOrThrow(SkillEntry.SKILL_ID))
                skillIds.add(name)
            }
        }catch (error:Throwable){ LogHelper.error(error) }
        finally { cursor?.close() }
        return skillIds
    }

    fun updateSkill(db: SQLiteDatabase, employeeId: String, skillIds: List<String>) {
        // Starts from the stored ids and strikes each one that is written again, so whatever is
        // left gets deleted. For example, stored [a,b] and new [b,c] writes b and c, leaves [a]
        // and deletes a.
        val current = getSkill(db, employeeId)
        if (skillIds.isNotEmpty()) {
            try {
                db.beginTransaction()
                for (item in skillIds) {
                    val values = ContentValues()
                    values.put(SkillEntry.EMPLOYEE_ID, employeeId)
                    values.put(SkillEntry.SKILL_ID, item)
                    // CONFLICT_REPLACE makes writing an existing pair again harmless.
                    db.insertWithOnConflict(SkillEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    current.remove(item)
                }
                db.setTransactionSuccessful()
            }catch (error:Throwable){ LogHelper.error(error) }
            finally { db.endTransaction() }
        }
        // Runs even when skillIds is empty, so an empty list clears every row for the employee.
        removeSkill(db, employeeId, current)
    }

    private fun removeSkill(db: SQLiteDatabase, employeeId: String, skills: List<String>) {
        try {
            db.beginTransaction()
            for (item in skills) {
                db.delete(
                    SkillEntry.TABLE_NAME,
                    "${SkillEntry.EMPLOYEE_ID} = ? AND ${SkillEntry.SKILL_ID} = ?",
                    arrayOf(employeeId, item)
                )
            }
            db.setTransactionSuccessful()
        }catch (error:Throwable){ LogHelper.error(error) }
        finally { db.endTransaction() }
    }
}
