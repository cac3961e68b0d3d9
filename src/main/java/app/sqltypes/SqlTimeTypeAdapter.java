/*
 * Gson adapter storing java.sql.Time as a 12-hour clock string such as "03:07:09 PM". One
 * SimpleDateFormat per adapter is shared by read and write, and every use of it is guarded by
 * synchronized(this).
 */
package app.sqltypes;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * java.sql.Time格式化未使用常规的java.utils.Date格式化
 */
final class SqlTimeTypeAdapter extends TypeAdapter<Time> {
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      // Exact raw-type match, so only Time itself gets this adapter; any other type gets null and
      // Gson keeps looking.
      return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new SqlTimeTypeAdapter() : null;
    }
  };

  /**
   * Only time of day and the AM/PM marker are kept, in the default locale and time zone; parsing
   * sets the date part to 1 January 1970.
   */
  private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

  private SqlTimeTypeAdapter() {
  }

  @Override public Time read(JsonReader in) throws IOException {
    // A JSON null is consumed and read back as null.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    String json = in.nextString();
    try {
      // Parse and conversion run inside the lock because SimpleDateFormat is not thread safe.
      synchronized (this) {
        java.util.Date parsed = format.parse(json);
        return new Time(parsed.getTime());
      }
    } catch (ParseException e) {
      throw new JsonSyntaxException(
              "Failed parsing '" + json + "' as SQL Time; at path " + in.getPath(), e);
    }
  }

  @Override public void write(JsonWriter out, Time value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    String timeFormatAsString;
    synchronized (this) {
      timeFormatAsString = format.format(value);
    }
    out.value(timeFormatAsString);
  }
}
