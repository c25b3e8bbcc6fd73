/*
 * Opens the app's SQLite database and builds or migrates its schema through SkillDb and
 * EmployeeDb. A fresh install creates both tables, and an upgrade runs each migration step whose
 * version threshold is below newVersion.
 */
package drataren.workmates.kotlin.share.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DbContext(context: Context, dbName: String, version: Int)
    : SQLiteOpenHelper(context, dbName, null, version) {

    val skillDb = SkillDb()
    val employeeDb = EmployeeDb()

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(skillDb.createTable())
        db?.execSQL(employeeDb.createTable())
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Blocks are chosen by newVersion alone, with oldVersion ignored. For example, newVersion
        // 6 runs the first four blocks whatever the old version was.
        if (newVersion > 2) {
            employeeDb.addPositionIdColumn(db)
            db?.execSQL(skillDb.createTable())
        }

        if (newVersion > 3) {
            employeeDb.addAccountColumns(db)
        }

        if (newVersion > 4) {
            employeeDb.addCanEditColumn(db)
        }

        if (newVersion > 5) {
            employeeDb.addSecurityRoleNameColumn(db)
        }

        if (newVersion > 7) {
            employeeDb.addSocialNetworkColumns(db)
        }
    }

    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        super.onDowngrade(db, oldVersion, newVersion)
    }
}
