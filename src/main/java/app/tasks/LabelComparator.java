package app.tasks;

import java.util.Comparator;

public final class LabelComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        String str = (String) ((V0.c_2) obj).a;
        String str2 = (String) ((V0.c_2) obj2).a;
        return str == str2 ? 0 : str == null ? -1 : str2 == null ? 1 : ((Comparable) str).compareTo(str2);
    }
}
