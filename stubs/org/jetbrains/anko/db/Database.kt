/*
 * Replacement for anko-sqlite (org.jetbrains.anko.db), which no registry serves: the calls the IAP
 * store makes, done over Android's own SQLite. Values always go to SQLite as parameters.
 */
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** Opens the database for each use and closes it when the last user leaves. */
abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {

    private var users = 0
    private var db: SQLiteDatabase? = null

    @Synchronized
    private fun openDatabase(): SQLiteDatabase {
        if (users++ == 0) db = writableDatabase
        return db!!
    }

    @Synchronized
    private fun closeDatabase() {
        if (--users == 0) db?.close()
    }

    fun <T> use(f: SQLiteDatabase.() -> T): T {
        try {
            return openDatabase().f()
        } finally {
            closeDatabase()
        }
    }
}

class SqlTypeModifier(val modifier: String)

class SqlType(val name: String) {
    operator fun plus(m: SqlTypeModifier) = SqlType("$name ${m.modifier}")
}

val INTEGER = SqlType("INTEGER")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val columnList = columns.joinToString { "${it.first} ${it.second.name}" }
    execSQL("CREATE TABLE ${if (ifNotExists) "IF NOT EXISTS " else ""}`$tableName`($columnList)")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}`$tableName`")
}

/**
 * Values other than null, Int and Long are stored as their toString text in this stub, while
 * anko-sqlite keeps types such as Double and ByteArray and throws on types it does not support.
 */
private fun toContentValues(values: Array<out Pair<String, Any?>>) = ContentValues().apply {
    values.forEach { (column, value) ->
        when (value) {
            null -> putNull(column)
            is Int -> put(column, value)
            is Long -> put(column, value)
            else -> put(column, value.toString())
        }
    }
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, toContentValues(values))

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>) =
    UpdateQueryBuilder(this, tableName, toContentValues(values))

abstract class WhereQueryBuilder<B : WhereQueryBuilder<B>> {
    protected var selection: String? = null
    protected var args: Array<String>? = null

    @Suppress("UNCHECKED_CAST")
    fun whereSimple(select: String, vararg args: String): B {
        selection = select
        this.args = arrayOf(*args)
        return this as B
    }
}

class UpdateQueryBuilder(private val db: SQLiteDatabase, private val table: String, private val values: ContentValues) :
    WhereQueryBuilder<UpdateQueryBuilder>() {
    fun exec(): Int = db.update(table, values, selection, args)
}

fun SQLiteDatabase.select(tableName: String) = SelectQueryBuilder(this, tableName)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val table: String) :
    WhereQueryBuilder<SelectQueryBuilder>() {
    /** Runs the query, hands the cursor to [f] and closes it afterwards. */
    fun <T> exec(f: Cursor.() -> T): T = db.query(table, null, selection, args, null, null, null).use { it.f() }
}

interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any?>): T
}

/** One map per row, column name to value: INTEGER as Long, REAL as Double, TEXT, BLOB, NULL. */
fun <T : Any> Cursor.parseList(parser: MapRowParser<T>): List<T> {
    val rows = mutableListOf<T>()
    while (moveToNext()) {
        val columns = HashMap<String, Any?>()
        for (i in 0 until columnCount) {
            columns[getColumnName(i)] = when (getType(i)) {
                Cursor.FIELD_TYPE_INTEGER -> getLong(i)
                Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
                Cursor.FIELD_TYPE_STRING -> getString(i)
                Cursor.FIELD_TYPE_BLOB -> getBlob(i)
                else -> null
            }
        }
        rows.add(parser.parseRow(columns))
    }
    return rows
}
