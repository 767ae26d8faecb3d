/*
 * Failure outcome of an API call, made of a message, a code, a revoked flag and the outcome
 * marker. The shorter constructors fill code and outcome with empty strings and revoked with
 * false, then chain to the full one. The full constructor rejects a null message or code but does
 * not check outcome.
 */
package app.tasks;

import kotlin.jvm.internal.Intrinsics;

public final class FailResult extends ApiResult {
    public final String message;
    public final boolean revoked;
    public final String code;
    // "neizvestno" when a non-GET request may already have reached the server; "" otherwise.
    public final String outcome;

    public FailResult(String message) {
        this(message, "", false, "");
    }

    public FailResult(String message, String code, boolean revoked) {
        this(message, code, revoked, "");
    }

    public FailResult(String message, String code, boolean revoked, String outcome) {
        super();
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(code, "code");
        this.message = message;
        this.revoked = revoked;
        this.code = code;
        this.outcome = outcome;
    }

    /**
     * outcome is left out here, in hashCode and in toString, so two failures that differ only in
     * outcome are equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FailResult)) {
            return false;
        }
        final FailResult other = (FailResult) obj;
        if (!Intrinsics.areEqual(message, other.message)) {
            return false;
        }
        if (revoked != other.revoked) {
            return false;
        }
        if (!Intrinsics.areEqual(code, other.code)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds message, revoked and code with the 31 multiplier in the same order equals compares
        // them.
        return (message.hashCode() * 31 + Boolean.hashCode(revoked)) * 31
                + code.hashCode();
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Fail(message=");
        sb.append(message);
        sb.append(", revoked=");
        sb.append(revoked);
        sb.append(", code=");
        return sb.append(code).append(")").toString();
    }
}
