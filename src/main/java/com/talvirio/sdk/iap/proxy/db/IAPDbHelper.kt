/*
 * Manages one SQLite database through Anko's ManagedSQLiteOpenHelper, holding an order table and a
 * product table whose names and columns come from the model files. getInstance hands out one
 * shared helper built on the application context. onCreate builds both tables. onUpgrade drops and
 * rebuilds them, so any version change discards every stored row.
 */
package com.talvirio.sdk.iap.proxy.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable

class IAPDbHelper(context: Context) : ManagedSQLiteOpenHelper(context, DbConstant.IAP_DB_NAME, null, DbConstant.IAP_DB_VERSION) {

  override fun onCreate(db: SQLiteDatabase?) {
    Log.e("IAPDbHelper", "onCreate")
    db?.createTable(TABLE_ORDER, true, COLUMNS._ID to INTEGER + PRIMARY_KEY,
        COLUMNS.COLUMS_ORDER_ID to TEXT,
        COLUMNS.COLUMS_ORDER_SIGNATURE to TEXT,
        COLUMNS.COLUMS_ORDER_INFO to TEXT)
    db?.createTable(TABLE_SKU_INFO, true, COLS._ID to INTEGER + PRIMARY_KEY,
        COLS.COLUMS_SKU_ID to TEXT,
        COLS.COLUMS_SKU_TYPE to INTEGER,
        COLS.COLUMS_SKU_INFO to TEXT)
  }

  override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    Log.e("IAPDbHelper", "onUpgrade")
    // The tables are dropped first because createTable with ifNotExists set to true would
    // otherwise keep the old schema.
    db?.dropTable(TABLE_ORDER)
    db?.dropTable(TABLE_SKU_INFO)
    onCreate(db)
  }

  val Context.database: IAPDbHelper
    get() = getInstance(applicationContext)

  companion object {

    private var instance: IAPDbHelper? = null

    @Synchronized
    fun getInstance(context: Context): IAPDbHelper {
      if (instance == null) {
        instance = IAPDbHelper(context.applicationContext)
      }
      return instance!!
    }
  }
}
