/*
 * Value class pairing a TextView zagolovok with a View soderzhimoe and an optional imya string,
 * with equals, hashCode and toString over all three fields.
 */
package app.tasks;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class ItemCard {
    public final TextView zagolovok;
    public final View soderzhimoe;
    public final String imya;

    /**
     * zagolovok and soderzhimoe must be non-null or construction throws; imya may be null.
     */
    public ItemCard(TextView zagolovok, View soderzhimoe, String imya) {
        Intrinsics.checkNotNullParameter(zagolovok, "zagolovok");
        Intrinsics.checkNotNullParameter(soderzhimoe, "soderzhimoe");
        this.zagolovok = zagolovok;
        this.soderzhimoe = soderzhimoe;
        this.imya = imya;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ItemCard)) {
            return false;
        }
        final ItemCard other = (ItemCard) obj;
        // areEqual handles nulls, which matters only for imya, because both views were checked
        // non-null in the constructor.
        if (!Intrinsics.areEqual(zagolovok, other.zagolovok)) {
            return false;
        }
        if (!Intrinsics.areEqual(soderzhimoe, other.soderzhimoe)) {
            return false;
        }
        if (!Intrinsics.areEqual(imya, other.imya)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A null imya adds 0 to the hash.
        return (zagolovok.hashCode() * 31 + soderzhimoe.hashCode()) * 31
                + (imya == null ? 0 : imya.hashCode());
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Polka(zagolovok=");
        sb.append(zagolovok);
        sb.append(", soderzhimoe=");
        sb.append(soderzhimoe);
        sb.append(", imya=");
        return sb.append(imya).append(")").toString();
    }
}
