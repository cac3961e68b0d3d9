/*
 * Immutable holder for a reflected Type, canonicalized through Gson's internal type helpers,
 * together with its raw class and a precomputed hash. The constructor is private, so instances
 * come only from get and fromType. Two tokens are equal when their canonical types are equal.
 */
package typetoken;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;
import java.util.Objects;

public class TypeToken<T> {

    private final Class<? super T> rawType;
    private final Type type;
    private final int hashCode;

    private TypeToken(Type type) {
        // Only the canonical form is kept, so the raw type, the hash and equality are all computed
        // from it. A null type throws NullPointerException here.
        this.type = $Gson$Types.canonicalize(Objects.requireNonNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hashCode = this.type.hashCode();
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    /**
     * The result is typed TypeToken<?> because a bare Type carries no compile-time type argument
     * to recover.
     */
    public static TypeToken<?> fromType(Type type) {
        return new TypeToken<Object>(type);
    }

    @Override
    public final boolean equals(Object object) {
        return object instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken) object).type);
    }

    public static <T> TypeToken<T> get(Class<T> type) {
        return new TypeToken<T>(type);
    }

    @Override
    public final int hashCode() {
        return this.hashCode;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
