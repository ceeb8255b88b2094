/*
 * Exercises PooledDoubleLinkedList through a small subclass whose elements are int cells:
 * createElement makes a cell, clearElement zeroes it and destroyElement does nothing. contents()
 * walks the list forwards and backwards and fails unless both walks give the same order, so every
 * contents check also checks both links of every node. The tests cover pushes and pops at both
 * ends, indexing, pool growth, insertion and removal through an iterator, and a pool that may not
 * grow.
 */
package com.zenvero.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class PooledDoubleLinkedListTest {
    private static final class Cell {
        int value;
    }

    private static final class Cells extends PooledDoubleLinkedList<Cell> {
        /**
         * capacity is the starting pool size and additionalCapacity the step it grows by. The
         * context is null because these element methods never read it.
         */
        Cells(int capacity, int additionalCapacity) {
            super(capacity, additionalCapacity, null);
        }

        @Override
        protected Cell createElement(Object context) {
            return new Cell();
        }

        @Override
        protected void destroyElement(Cell cell, Object context) {
        }

        @Override
        protected void clearElement(Cell cell, Object context) {
            cell.value = 0;
        }
    }

    private static String contents(Cells cells) {
        StringBuilder forward = new StringBuilder();
        PooledDoubleLinkedList<Cell>.Iterator it = cells.new Iterator();
        for (Cell c = it.first(); c != null; c = it.next()) {
            forward.append(c.value);
        }
        StringBuilder backward = new StringBuilder();
        PooledDoubleLinkedList<Cell>.ReverseIterator rit = cells.new ReverseIterator();
        for (Cell c = rit.first(); c != null; c = rit.next()) {
            // Inserting at the front turns the reverse walk back into forward order for the
            // comparison.
            backward.insert(0, c.value);
        }
        assertEquals("links both ways", forward.toString(), backward.toString());
        return forward.toString();
    }

    @Test
    public void pushPopAndIndexKeepOrderAndGrowThePool() {
        // The pool holds 2 and grows by 2, so the fourth push makes it grow to capacity 4.
        Cells cells = new Cells(2, 2);
        cells.push_back().value = 2;
        cells.push_back().value = 3;
        cells.push_front().value = 1;
        cells.push_back().value = 4;
        assertEquals("1234", contents(cells));
        assertEquals(4, cells.capacity());
        assertEquals(3, cells.elementAt(2).value);
        // elementAt(1) is the cell holding 2, found again at index 1.
        assertEquals(1, cells.firstIndexOf(cells.elementAt(1)));
        assertEquals(4, cells.elementAt(3).value);
        assertEquals(3, cells.lastIndexOf(cells.back()));
        assertEquals(1, cells.pop_front().value);
        assertEquals(4, cells.pop_back().value);
        // After both pops only 2 and 3 remain; removeAt(1) returns 3 and leaves 2.
        assertEquals(3, cells.removeAt(1).value);
        assertEquals("2", contents(cells));
        // Index 1 is past the end of a one-element list.
        assertThrows(IndexOutOfBoundsException.class, () -> cells.elementAt(1));
        cells.clear();
        assertEquals(0, cells.size());
        // On an empty list pop_back and front return null rather than throwing.
        assertNull(cells.pop_back());
        assertNull(cells.front());
    }

    @Test
    public void iteratorInsertsAndRemovesAroundTheLastReturnedElement() {
        Cells cells = new Cells(4, 4);
        for (int i = 1; i <= 3; i++) {
            cells.push_back().value = i * 2;
        }
        PooledDoubleLinkedList<Cell>.Iterator it = cells.new Iterator();
        // insert is refused until the iterator has returned an element.
        assertThrows(IllegalStateException.class, it::insert);
        it.first();
        // insert puts the new cell before the last returned one: 1 before 2, 3 before 4, 5 before
        // 6. After next() has returned null, insert appends, so 7 goes last.
        it.insert().value = 1;
        it.next();
        it.insert().value = 3;
        it.next();
        it.insert().value = 5;
        it.next();
        it.insert().value = 7;
        assertEquals("1234567", contents(cells));

        it.first();
        // first() returns 1 and remove() takes it. A second remove is refused, and the next two
        // next() calls return 2 and 3, so 3 is removed.
        it.remove();
        assertThrows(IllegalStateException.class, it::remove);
        it.next();
        it.next();
        it.remove();
        while (it.next() != null) {
        }
        // Once next() has returned null there is nothing left to remove.
        assertThrows(IllegalStateException.class, it::remove);
        assertEquals("24567", contents(cells));
        assertEquals(5, cells.size());
    }

    @Test
    public void poolWithoutAdditionalCapacityRefusesToGrow() {
        // With additionalCapacity 0 a full pool throws on push; capacity 0 is rejected at
        // construction.
        Cells cells = new Cells(1, 0);
        cells.push_back();
        assertThrows(IndexOutOfBoundsException.class, cells::push_back);
        assertThrows(IllegalArgumentException.class, () -> new Cells(0, 1));
    }
}
