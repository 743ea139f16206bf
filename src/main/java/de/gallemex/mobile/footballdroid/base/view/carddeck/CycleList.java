package de.gallemex.mobile.footballdroid.base.view.carddeck;

import java.util.LinkedList;
import java.util.List;

/**
 * Class contains the logic for a stack within an linked list.
 *
 */
public class CycleList<T> {

    /** Default value, when the list is empty */
    public static final int EMPTY_LIST = -1;

    /** The list */
    private LinkedList<T> elements;

    /** The index pointing to the current element at the top of the stack */
    private int index;

    /** Create a new cycle list with the given elements */
    public CycleList(List<T> someElements) {
        elements = new LinkedList<T>();
        if(someElements == null || someElements.isEmpty()) {
            index = EMPTY_LIST;
        } else {
            index = 0;
            elements.addAll(someElements);
        }
    }

    /**
     * Retrieve the current element of this list.
     *
     * @return <code>null</code> when the list is empty. Otherwise it returns the current element
     * of this list.
     */
    public T get() {
        if (index == EMPTY_LIST) {
            return null;
        }
        return elements.get(index);
    }

    /**
     * Method return an element relative to the current one. The index is calculated in the following
     * way: new_index = index + difference. If the new index falls below 0 or above the list size,
     * it is calculated as the modulo operator.
     *
     * The given difference must not be greater then (less then) the size (negative size) of the
     * list.
     *
     * @return if list is empty, returns <code>null</code>. Otherwise is return the element at the
     * relative given position.
     */
    public T getRelative(int difference) {
        // This check runs even when the list is empty: size 0 with a non-zero difference throws
        // instead of returning null. Because one wrap is enough, the bound is |difference| <=
        // size. For example, with size 5 and index 4, difference 3 gives pos 7, and 7 - 5 = 2.
        if (Math.abs(difference) > elements.size()) {
            throw new IllegalArgumentException("The absolute difference (" + Math.abs(difference) +
                                               ") can not be greater then the list size (" + elements.size() +
                                               ").");
        }

        T result = null;
        if (index != EMPTY_LIST) {
            if (difference == 0) {
                result = get();
            } else if (difference < 0) {
                int pos = index + difference;
                if (pos < 0) {
                    // pos is negative here, so this wraps backwards. For example, with size 5,
                    // index 0 and difference -2, pos is -2 and the element returned is at 5 - 2 =
                    // 3.
                    result = elements.get(elements.size() - Math.abs(pos));
                } else {
                    result = elements.get(pos);
                }
            } else if (difference > 0) {
                int pos = index + difference;
                if (pos >= elements.size()) {
                    result = elements.get(pos - elements.size());
                } else {
                    result = elements.get(pos);
                }
            }
        }

        return result;
    }

    /**
     * Forward the index by one position right
     */
    public void next() {
        if(index != EMPTY_LIST) {
            index++;
            if (index == elements.size()) {
                index = 0;
            }
        }
    }

    /**
     * Forward the index by one position left
     */
    public void previous() {
        if(index != EMPTY_LIST) {
            index--;
            if (index < 0) {
                index = elements.size() - 1;
            }
        }
    }

    /**
     * Push the given element into the current selected slot.
     */
    public void push(T element) {
        if (index == EMPTY_LIST) {
            index = 0;
        }
        // The new element is inserted before the old current one and becomes current. The old
        // current and everything after it move up by one, so get() now returns the pushed element.
        elements.add(index, element);
    }

    /**
     * Pops the current element of the list.
     *
     * @return The elements, which was on top of the list or <code>null</code>, when the list was empty.
     */
    public T pop() {
        T result;
        if (index == EMPTY_LIST) {
            result = null;
        } else {
            // After the removal, the element that followed becomes current at the same index. The
            // branches below handle an emptied list and a removed last element.
            result = elements.remove(index);
            if (elements.isEmpty()) {
                index = EMPTY_LIST;
            } else if ((index + 1) > elements.size()) {
                // the removed element was the last one, select the new last element
                index = elements.size() - 1;
            }
        }
        return result;
    }

    /**
     * Just do a {@link #next()} an {@link #get()}
     */
    public T getNext() {
        next();
        return get();
    }

    /**
     * Just do a {@link #previous()} an {@link #get()}.
     */
    public T getPrevious() {
        previous();
        return get();
    }

    /**
     * @return The current list size
     */
    public int size() {
        return elements.size();
    }

    /**
     * @return The current index
     */
    public int index() {
        return index;
    }
}
