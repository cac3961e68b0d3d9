package app.json.adapter;

import app.json.adapter.TypeAdapter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import stream.JsonReader;
import stream.JsonWriter;
import typetoken.TypeToken;

/**
 * Writes with the adapter for the value's runtime class when that is preferred over the declared
 * type's adapter. Reading always uses the declared-type delegate.
 */
final class RuntimeTypeAdapter<T> extends TypeAdapter<T> {

  private final com.google.gson.Gson gson;
  private final TypeAdapter<T> delegate;
  private final Type runtimeType;

  RuntimeTypeAdapter(com.google.gson.Gson gson, TypeAdapter<T> delegate, Type runtimeType) {
    this.gson = gson;
    this.delegate = delegate;
    this.runtimeType = runtimeType;
  }

  /** Returns the most specific type for {@code value}. */
  private static Type getRuntimeType(Type type, Object value) {
    // Only Class and TypeVariable declarations are widened. A declared List<String> is a
    // ParameterizedType and stays as declared, and a null value keeps the declared type.
    return value != null
            && (type instanceof Class
                || type instanceof TypeVariable)
        ? value.getClass()
        : type;
  }

  private static boolean isReflective(TypeAdapter<?> typeAdapter) {
    // Follows getSerializer through delegating wrappers to the adapter that actually writes. It
    // stops when a wrapper returns itself, as TreeTypeAdapter does when it has a serializer.
    while (typeAdapter instanceof DelegatingTypeAdapter) {
      TypeAdapter<?> delegate = ((DelegatingTypeAdapter<?>) typeAdapter).getSerializer();
      if (delegate == typeAdapter) {
        break;
      }
      typeAdapter = delegate;
    }
    return typeAdapter instanceof SerialProvider.ReflectiveAdapter;
  }

  @Override
  public T read(JsonReader in) throws IOException {
    return delegate.read(in);
  }

  @Override
  public void write(JsonWriter out, T value) throws IOException {
    TypeAdapter<T> chosen = delegate;

    // Order of preference for choosing type adapters
    // First preference: a type adapter registered for the runtime type
    // Second preference: a type adapter registered for the declared type
    // Third preference: reflective type adapter for the runtime type
    // Fourth preference: reflective type adapter for the declared type

    Type runtimeType = getRuntimeType(this.runtimeType, value);
    if (runtimeType != this.runtimeType) {
      TypeAdapter<T> runtimeTypeAdapter =
          (TypeAdapter<T>) gson.getAdapter(TypeToken.get(runtimeType));
      // A reflective runtime adapter wins only if the declared adapter is reflective too. This
      // keeps a custom adapter for the declared type from being bypassed.
      if (!(runtimeTypeAdapter instanceof SerialProvider.ReflectiveAdapter)
          || isReflective(delegate)) {
        chosen = runtimeTypeAdapter;
      }
    }

    chosen.write(out, value);
  }
}
