/*
 * Value pair of a day label and a byte count, with equality, hashing and text form all built from
 * both fields.
 */
package app.tasks;

import kotlin.jvm.internal.Intrinsics;

public final class DailyTraffic {
    public final String day;
    public final long bytes;

    public DailyTraffic(String day, long bytes) {
        this.day = day;
        this.bytes = bytes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof DailyTraffic)) {
                return false;
            }
            DailyTraffic traffic = (DailyTraffic) other;
            // Equal only when the day strings match (areEqual is null-safe) and the byte counts
            // are exactly equal.
            if (!Intrinsics.areEqual(this.day, traffic.day) || this.bytes != traffic.bytes) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The day hash is multiplied by 31 and added to the bytes hash, so day must be non-null
        // here.
        return Long.hashCode(this.bytes) + (this.day.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "DenTrafika(den=" + this.day + ", bytes=" + this.bytes + ")";
    }
}
