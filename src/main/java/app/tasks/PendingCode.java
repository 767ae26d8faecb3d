/*
 * Value pair of a token and a code whose equality and hash use both fields; token may be null, but
 * hashCode expects code to be non-null.
 */
package app.tasks;

import kotlin.jvm.internal.Intrinsics;

public final class PendingCode {
    public final String code;
    public final String token;

    public PendingCode(String token, String code) {
        this.token = token;
        this.code = code;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingCode)) {
            return false;
        }
        PendingCode other = (PendingCode) obj;
        if (!Intrinsics.areEqual(this.token, other.token)) {
            return false;
        }
        return Intrinsics.areEqual(this.code, other.code);
    }

    @Override
    public final int hashCode() {
        String token = this.token;
        // Computes 31 * hash(token) + hash(code), so objects that are equal always have the same
        // hash; a null token contributes 0, and a null code throws NullPointerException here.
        return this.code.hashCode() + ((token == null ? 0 : token.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        // Prints e.g. "Ozhidanie(token=null, kod=123)" for a null token and code "123".
        return "Ozhidanie(token=" + this.token + ", kod=" + this.code + ")";
    }
}
