/*
 * Declares a minimal queue contract for adding, polling, peeking and counting elements.
 */
package org.cyralio.lite.common.util.collection;

public interface ReferenceQueue<E> {

    boolean add(E value);

    E poll();

    E first();

    int size();

    boolean isEmpty();

}
