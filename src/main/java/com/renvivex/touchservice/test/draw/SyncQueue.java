/*
 * A lock-guarded first-in, first-out list that skips elements equal to ones already queued and
 * hands them all over in one drain.
 */
package com.renvivex.touchservice.test.draw;

import java.util.LinkedList;
import java.util.List;

public class SyncQueue<T> {
    private LinkedList<T> list;

    public SyncQueue() {
        list = new LinkedList<>();
    }

    synchronized void addUnique(T rect) {
        if (!list.contains(rect)) {
            list.offer(rect);
        }
        notifyAll();
    }

    /**
     * Removes exactly the elements present on entry, oldest first.
     */
    synchronized void drainTo(List<T> dirtyRects) {
        for (int i = 0, size = list.size(); i < size; i++) {
            dirtyRects.add(list.pop());
        }
    }
}
