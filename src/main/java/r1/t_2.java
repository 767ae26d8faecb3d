package r1;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlinx.coroutines.EventLoopImplBase.DelayedTask;
import kotlinx.coroutines.internal.ThreadSafeHeap;

/**
 * Array-based binary min-heap of {@link DelayedTask} nodes, ordered by their compareTo. Each node keeps its
 * position in the heap in its {@code index} field. The size is read and written through the field
 * updater.
 */
public class t_2 extends ThreadSafeHeap {
    /**
     * Field updater over _size$volatile. Every read and write of the heap size goes through it.
     */
    public static final AtomicIntegerFieldUpdater b = AtomicIntegerFieldUpdater.newUpdater(t_2.class, "_size$volatile");
    private volatile int _size$volatile;
    public DelayedTask[] a;

    /**
     * Appends the node at the end and sifts it up. The node is given this heap and its slot index
     * before sifting starts.
     */
    public final void a(DelayedTask node) {
        node.setHeap((ThreadSafeHeap) this);
        DelayedTask[] items = this.a;
        AtomicIntegerFieldUpdater sizeUpdater = b;
        if (items == null) {
            // The array is created on the first insert with room for 4 nodes.
            items = new DelayedTask[4];
            this.a = items;
        } else if (sizeUpdater.get(this) >= items.length) {
            // The array is full here because size equals length, so its capacity doubles: 4, then
            // 8, then 16.
            items = Arrays.copyOf(items, sizeUpdater.get(this) * 2);
            this.a = items;
        }
        int index = sizeUpdater.get(this);
        sizeUpdater.set(this, index + 1);
        items[index] = node;
        node.setIndex(index);
        c(index);
    }

    /**
     * Removes the node at the given position. The last node takes its place and is then moved up
     * or down until heap order holds again. The removed node is detached and its position reset
     * to -1.
     */
    public final DelayedTask b(int index) {
        DelayedTask[] items = this.a;
        AtomicIntegerFieldUpdater sizeUpdater = b;
        sizeUpdater.set(this, sizeUpdater.get(this) - 1);
        // When the removed slot was the last one, no node moves. The slot is only cleared below.
        if (index < sizeUpdater.get(this)) {
            d(index, sizeUpdater.get(this));
            // Parent of slot i is (i - 1) / 2. For example, slots 5 and 6 both have parent 2.
            int parent = (index - 1) / 2;
            if (index > 0 && items[index].compareTo(items[parent]) < 0) {
                // Moved node is smaller than its parent: sift up.
                d(index, parent);
                c(parent);
            } else {
                // Sift down.
                while (true) {
                    int left = index * 2 + 1;
                    if (left >= sizeUpdater.get(this)) {
                        break;
                    }
                    DelayedTask[] current = this.a;
                    int child = left + 1;
                    if (child < sizeUpdater.get(this)) {
                        // On a tie the left child is chosen.
                        if (current[child].compareTo(current[left]) >= 0) {
                            child = left;
                        }
                    } else {
                        child = left;
                    }
                    if (current[index].compareTo(current[child]) <= 0) {
                        break;
                    }
                    d(index, child);
                    index = child;
                }
            }
        }
        // After the swaps, the removed node sits in the old last slot, whose index is the new
        // size.
        DelayedTask removed = items[sizeUpdater.get(this)];
        removed.setHeap(null);
        removed.setIndex(-1);
        items[sizeUpdater.get(this)] = null;
        return removed;
    }

    /** Moves the node at the given position up while it is smaller than its parent. */
    public final void c(int index) {
        while (index > 0) {
            DelayedTask[] items = this.a;
            int parent = (index - 1) / 2;
            // Equal keys stop the climb, so a node never moves above an equal parent.
            if (items[parent].compareTo(items[index]) <= 0) {
                return;
            }
            d(index, parent);
            index = parent;
        }
    }

    /** Swaps two nodes and updates their stored positions. */
    public final void d(int i, int j) {
        DelayedTask[] items = this.a;
        // Both nodes are read before either slot is written, so this is also correct when i equals
        // j.
        DelayedTask second = items[j];
        DelayedTask first = items[i];
        items[i] = second;
        items[j] = first;
        second.setIndex(i);
        first.setIndex(j);
    }
}
