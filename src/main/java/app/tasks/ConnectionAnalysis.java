package app.tasks;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value holder compared field by field. rukopozhatieSek and trafik may be null; vyvod and
 * sostoyanie must be non-null for hashCode.
 */
public final class ConnectionAnalysis {
    public final Integer rukopozhatieSek;
    public final boolean naSvyazi;
    public final String vyvod;
    public final String trafik;
    public final String sostoyanie;

    public ConnectionAnalysis(String vyvod, boolean naSvyazi, Integer rukopozhatieSek, String trafik, String sostoyanie) {
        this.vyvod = vyvod;
        this.naSvyazi = naSvyazi;
        this.rukopozhatieSek = rukopozhatieSek;
        this.trafik = trafik;
        this.sostoyanie = sostoyanie;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectionAnalysis)) {
            return false;
        }
        final ConnectionAnalysis other = (ConnectionAnalysis) obj;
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

    /**
     * Null optional fields hash as 0, so a null and a 0 rukopozhatieSek add the same amount.
     * Equality still tells them apart.
     */
    @Override
    public final int hashCode() {
        final int n = (vyvod.hashCode() * 31 + Boolean.hashCode(naSvyazi)) * 31;
        int n2;
        if (rukopozhatieSek == null) {
            n2 = 0;
        } else {
            n2 = rukopozhatieSek.hashCode();
        }
        int n3;
        if (trafik == null) {
            n3 = 0;
        } else {
            n3 = trafik.hashCode();
        }
        return ((n + n2) * 31 + n3) * 31 + sostoyanie.hashCode();
    }

    /**
     * The printed label is "Razbor", not the class name.
     */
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
