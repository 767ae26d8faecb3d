/*
 * Success outcome carrying a value of any type, possibly null; equals and hashCode depend only on
 * that value, and a null value hashes to 0.
 */
package app.tasks;

import kotlin.jvm.internal.Intrinsics;

public final class OkResult<T> extends ApiResult {
    public final T value;

    public OkResult(T value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OkResult)) {
            return false;
        }
        final OkResult other = (OkResult) obj;
        // areEqual treats two null values as equal.
        if (!Intrinsics.areEqual(value, other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final Object value = this.value;
        return (value == null) ? 0 : value.hashCode();
    }

    @Override
    public final String toString() {
        return "Ok(value=" + value + ")";
    }
}
