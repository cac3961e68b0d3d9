/*
 * Serializes and deserializes a type through a supplied Gson JsonSerializer and JsonDeserializer,
 * going through a parsed JSON tree. When one side of the pair is null, that direction falls back
 * to another adapter obtained from gson.getDelegateAdapter, skipping past skipPast. getSerializer
 * reports which adapter actually writes, so code that unwraps delegating adapters can see past
 * this one when no serializer is set.
 */
package app.json.adapter;

import app.json.adapter.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;

import java.io.IOException;

import stream.JsonReader;
import stream.JsonWriter;
import typetoken.TypeToken;

public final class TreeTypeAdapter<T> extends DelegatingTypeAdapter<T> {

  private final TypeToken<T> typeToken;
  private final com.google.gson.JsonSerializer<T> serializer;
  private final com.google.gson.JsonDeserializer<T> deserializer;
  final com.google.gson.Gson gson;
  private final TypeAdapterFactory skipPast;
  private final boolean nullSafe;
  private final TreeTypeAdapter<T>.SerializationContext serializationContext =
      new SerializationContext();
  /**
   * Null until getDelegate first runs, then cached; volatile so a value set by one thread is
   * visible to others.
   */
  private volatile TypeAdapter<T> delegate;

  public TreeTypeAdapter(
      com.google.gson.JsonSerializer<T> serializer,
      com.google.gson.JsonDeserializer<T> deserializer,
      com.google.gson.Gson gson,
      TypeToken<T> typeToken,
      TypeAdapterFactory skipPast,
      boolean nullSafe) {
    this.serializer = serializer;
    this.deserializer = deserializer;
    this.gson = gson;
    this.typeToken = typeToken;
    this.skipPast = skipPast;
    this.nullSafe = nullSafe;
  }

  @Override
  public T read(JsonReader in) throws IOException {
    if (deserializer == null) {
      return getDelegate().read(in);
    }
    // The deserializer takes a whole element rather than a stream, so the full value is parsed
    // into a tree first.
    com.google.gson.JsonElement value = Streams.parse(in);
    if (nullSafe && value.e()) {
      return null;
    }
    return deserializer.deserialize(value, typeToken.getType(), serializationContext);
  }

  @Override
  public void write(JsonWriter out, T value) throws IOException {
    if (serializer == null) {
      getDelegate().write(out, value);
    } else if (nullSafe && value == null) {
      out.n();
    } else {
      Streams.write(serializer.serialize(value, typeToken.getType(), serializationContext), out);
    }
  }

  @Override
  public TypeAdapter<T> getSerializer() {
    return serializer != null ? this : getDelegate();
  }

  private TypeAdapter<T> getDelegate() {
    TypeAdapter<T> d = delegate;
    // No lock is taken: if two threads both see null, each calls getDelegateAdapter and the later
    // assignment wins.
    return d != null ? d : (delegate = gson.getDelegateAdapter(skipPast, typeToken));
  }

  private final class SerializationContext implements com.google.gson.m_2, com.google.gson.g_2 {
  }
}
