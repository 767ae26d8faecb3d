/*
 * Orders Pair objects by their first element, read as a String label. Null labels sort first, and
 * other labels compare in natural String order.
 */
package app.tasks;

import java.util.Comparator;
import kotlin.Pair;

public final class LabelComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        String leftLabel = (String) ((Pair) left).getFirst();
        String rightLabel = (String) ((Pair) right).getFirst();
        return leftLabel == rightLabel ? 0 : leftLabel == null ? -1 : rightLabel == null ? 1 : ((Comparable) leftLabel).compareTo(rightLabel);
    }
}
