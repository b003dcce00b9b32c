/*
 * Returns indices 0 to capacity-1 in random order, each at most once per round, and never the same
 * index twice in a row, even across a round reset.
 */
package unnamed;

public class RandomSlotPicker {
    public final int capacity;
    public boolean[] usedFlags;
    public int usedCount;
    public int lastIndex;

    public RandomSlotPicker(int slotSize) {
        // With one slot the retry loop in nextIndex could never leave the index equal to
        // lastIndex, so it would spin forever.
        if (slotSize < 2) {
            throw new IllegalArgumentException("RandSlots must init with a size >= 2!");
        }

        capacity = slotSize;
        usedFlags = new boolean[capacity];
    }

    public int nextIndex() {
        if (usedCount == capacity) {
            usedCount = 0;
            usedFlags = new boolean[capacity];
        }
        int select = (int) (Math.random() * capacity);

        while (usedFlags[select] || select == lastIndex) {
            select = (int) (Math.random() * capacity);
        }

        lastIndex = select;
        usedFlags[select] = true;
        usedCount++;

        return select;
    }
}
