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
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapts {@link java.sql.Date java.sql.Date}. Although this class appears stateless, it is not.
 * DateFormat captures its time zone and locale when it is created, which gives this class state.
 * DateFormat isn't thread safe either, so this class has to synchronize its use of the format.
 */
final class SqlDateTypeAdapter extends TypeAdapter<Date> {
  /**
   * Matches only the exact java.sql.Date type and returns null for anything else, so Gson moves on
   * to other factories. Each call builds a new adapter with its own format.
   */
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
    }
  };

  /**
   * Month names follow the default locale captured here, so text written under one locale may fail
   * to parse under another.
   */
  private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

  private SqlDateTypeAdapter() {
  }

  @Override public Date read(JsonReader in) throws IOException {
    // A JSON null is consumed and maps to a null Date instead of an exception.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    String json = in.nextString();
    try {
      java.util.Date utilDate;
      synchronized (this) {
        utilDate = format.parse(json);
      }
      // The pattern has no time fields, so the result is midnight of the parsed day in the
      // format's time zone.
      return new Date(utilDate.getTime());
    } catch (ParseException e) {
      throw new JsonSyntaxException(
              "Failed parsing '" + json + "' as SQL Date; at path " + in.getPath(), e);
    }
  }

  @Override public void write(JsonWriter out, Date value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    String dateFormatAsString;
    synchronized (this) {
      dateFormatAsString = format.format(value);
    }
    out.value(dateFormatAsString);
  }
}
