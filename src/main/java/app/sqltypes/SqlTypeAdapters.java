/*
 * Holds the java.sql date, time and timestamp adapters and factories as static fields set once in
 * the class initializer. They are created only when java.sql.Date can be loaded; otherwise every
 * field stays null, so callers must check sqlAvailable first.
 */
package app.sqltypes;

import com.google.gson.TypeAdapterFactory;

import app.json.adapter.DateAdapterBase;

import java.sql.Date;
import java.sql.Timestamp;

public final class SqlTypeAdapters {

  public static final boolean sqlAvailable;

  public static DateAdapterBase<? extends java.util.Date> dateType;

  public static DateAdapterBase<? extends java.util.Date> timestampType;

  public static TypeAdapterFactory dateFactory;

  public static TypeAdapterFactory timeFactory;

  public static TypeAdapterFactory timestampFactory;

  static {
    boolean sql;
    try {
      // Loading the class by name tests whether java.sql is present at run time without a direct
      // reference that would fail to link.
      Class.forName("java.sql.Date");
      sql = true;
    } catch (ClassNotFoundException e) {
      sql = false;
    }
    sqlAvailable = sql;
    if (sqlAvailable) {
      // Anonymous subclasses built with the exact target class, one for Date and one for
      // Timestamp.
      dateType = new DateAdapterBase<Date>(Date.class) {
      };
      timestampType = new DateAdapterBase<Timestamp>(Timestamp.class) {
      };
      dateFactory = SqlDateTypeAdapter.FACTORY;
      timeFactory = SqlTimeTypeAdapter.FACTORY;
      timestampFactory = SqlTimestampTypeAdapter.FACTORY;
    } else {
      dateType = null;
      timestampType = null;
      dateFactory = null;
      timeFactory = null;
      timestampFactory = null;
    }
  }
}
