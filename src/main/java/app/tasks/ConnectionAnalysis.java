/*
 * Immutable value holding one connection analysis: the vyvod and sostoyanie strings, the naSvyazi
 * flag, and the nullable rukopozhatieSek and trafik. equals, hashCode and toString are
 * value-based, and equals compares all five fields. toString prints them under the label Razbor.
 * Nothing is computed here; the fields are set once in the constructor.
 */
package app.tasks;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionAnalysis {
    public final Integer rukopozhatieSek;
    public final boolean naSvyazi;
    public final String vyvod;
    public final String trafik;
    public final String sostoyanie;

    /**
     * No null checks are made here; vyvod and sostoyanie must be non-null or hashCode throws
     * NullPointerException.
     */
    public ConnectionAnalysis(String vyvod, boolean naSvyazi, Integer rukopozhatieSek, String trafik, String sostoyanie) {
        this.vyvod = vyvod;
        this.naSvyazi = naSvyazi;
        this.rukopozhatieSek = rukopozhatieSek;
        this.trafik = trafik;
        this.sostoyanie = sostoyanie;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ConnectionAnalysis)) {
            return false;
        }
        final ConnectionAnalysis other = (ConnectionAnalysis) object;
        if (!Intrinsics.areEqual(vyvod, other.vyvod)) {
            return false;
        }
        if (naSvyazi != other.naSvyazi) {
            return false;
        }
        if (!Intrinsics.areEqual(rukopozhatieSek, other.rukopozhatieSek)) {
            return false;
        }
        if (!Intrinsics.areEqual(trafik, other.trafik)) {
            return false;
        }
        if (!Intrinsics.areEqual(sostoyanie, other.sostoyanie)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with the 31 multiplier in the order vyvod, naSvyazi, rukopozhatieSek,
        // trafik, sostoyanie, the same fields equals compares, so equal objects hash alike.
        final int head = (vyvod.hashCode() * 31 + Boolean.hashCode(naSvyazi)) * 31;
        int handshakeHash;
        // A null rukopozhatieSek or trafik contributes 0, so objects with nulls in those slots
        // still hash the same.
        if (rukopozhatieSek == null) {
            handshakeHash = 0;
        } else {
            handshakeHash = rukopozhatieSek.hashCode();
        }
        int trafficHash;
        if (trafik == null) {
            trafficHash = 0;
        } else {
            trafficHash = trafik.hashCode();
        }
        return ((head + handshakeHash) * 31 + trafficHash) * 31 + sostoyanie.hashCode();
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Razbor(vyvod=");
        sb.append(vyvod);
        sb.append(", naSvyazi=");
        sb.append(naSvyazi);
        sb.append(", rukopozhatieSek=");
        sb.append(rukopozhatieSek);
        sb.append(", trafik=");
        sb.append(trafik);
        sb.append(", sostoyanie=");
        return sb.append(sostoyanie).append(")").toString();
    }
}
