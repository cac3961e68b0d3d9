/*
 * Gson adapter for java.sql.Timestamp that reads and writes through the java.util.Date adapter
 * Gson already resolved. The text format therefore follows the Gson configuration, and this class
 * only converts the read Date into a Timestamp.
 */
package app.sqltypes;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

class SqlTimestampTypeAdapter extends TypeAdapter<Timestamp> {
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      if (typeToken.getRawType() != Timestamp.class) {
        return null;
      }

      // Looked up once per created adapter, so the delegate matches the Gson instance that asked.
      final TypeAdapter<Date> dateTypeAdapter = gson.getAdapter(Date.class);
      return (TypeAdapter<T>) new SqlTimestampTypeAdapter(dateTypeAdapter);
    }
  };

  private final TypeAdapter<Date> dateTypeAdapter;

  private SqlTimestampTypeAdapter(TypeAdapter<Date> dateTypeAdapter) {
    this.dateTypeAdapter = dateTypeAdapter;
  }

  @Override public Timestamp read(JsonReader in) throws IOException {
    Date date = dateTypeAdapter.read(in);
    // A null from the delegate, such as a JSON null, stays null.
    if (date == null) {
      return null;
    }
    // Only the millisecond value carries over, so nanoseconds below a millisecond are zero after
    // reading.
    return new Timestamp(date.getTime());
  }

  @Override public void write(JsonWriter out, Timestamp value) throws IOException {
    // Timestamp is a Date subclass, so the delegate writes it directly.
    dateTypeAdapter.write(out, value);
  }
}
