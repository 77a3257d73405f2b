/*
 * Keeps a fixed-capacity stack of reused Snapshot slots, copying values in on push and out on pop
 * or peek instead of storing the caller's objects. Callers must keep the count between zero and
 * the capacity given at construction.
 */
package com.obvora.bgmon;

public class SlotStack {
    private final Snapshot slots[];
    private int size;

    public SlotStack(int maxdepth) {
        slots = new Snapshot[maxdepth];
        // Each slot is filled up front so push can copy into an existing Snapshot without
        // allocating.
        for (int i = 0; i < slots.length; ++i) {
            slots[i] = new Snapshot(0,0,0,false);
        }
        size = 0;
    }

    public void pop(Snapshot to) {
       slots[--size].copyTo(to);
    }

    public void peek(Snapshot to) {
        slots[size-1].copyTo(to);
     }

    public void push(Snapshot from) {
        from.copyTo(slots[size++]);
    }

    public int count() {
        return size;
    }

    public void clear() {
        size = 0;
    }

    public void copyAt(int i, Snapshot to) {
        // Checks against size, not capacity, so stale slots above the top cannot be read.
        if (i>=size)
            throw new ArrayIndexOutOfBoundsException(i);
        slots[i].copyTo(to);
    }

    /**
     * The other stack needs at least size slots; only live entries are copied.
     */
    public void copyTo(SlotStack other) {
        other.size = size;
        for (int i=0; i<size; ++i) {
            slots[i].copyTo(other.slots[i]);
        }
    }

}
