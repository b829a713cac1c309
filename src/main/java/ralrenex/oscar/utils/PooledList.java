package ralrenex.oscar.utils;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A linked list whose entries can be removed while they are being iterated.
 *
 * @param <E> The element type
 */
public class PooledList<E> extends LinkedList<E> {

    /**
     * One element seen by an entry iterator.
     */
    public class Entry {
        private final E value;
        private final Iterator<E> owner;

        private Entry(E value, Iterator<E> owner) {
            this.value = value;
            this.owner = owner;
        }

        public E getValue() {
            return value;
        }

        /** Removes this element from the list. */
        public void remove() {
            owner.remove();
        }
    }

    /**
     * Returns an iterator over the entries of this list.
     */
    public Iterator<Entry> entryIterator() {
        final Iterator<E> elements = iterator();
        return new Iterator<Entry>() {
            public boolean hasNext() {
                return elements.hasNext();
            }

            public Entry next() {
                return new Entry(elements.next(), elements);
            }
        };
    }
}
