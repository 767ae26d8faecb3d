package app.tasks;

import java.util.Comparator;
import kotlin.Pair;

public final class LabelComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        String str = (String) ((Pair) obj).getFirst();
        String str2 = (String) ((Pair) obj2).getFirst();
        return str == str2 ? 0 : str == null ? -1 : str2 == null ? 1 : ((Comparable) str).compareTo(str2);
    }
}
