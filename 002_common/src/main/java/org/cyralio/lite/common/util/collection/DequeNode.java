/*
 * A link node for DefaultDeque. Its inherited state moves one way, FREE to OCCUPIED to REMOVED,
 * through compare-and-set, so a node is linked at most once and unlinked at most once. The value
 * and link fields are volatile and have field updaters for compare-and-set. Removing a node clears
 * its value.
 */
package org.cyralio.lite.common.util.collection;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.cyralio.lite.common.util.StateReference;

public class DequeNode<T> extends StateReference {

	public static final int STATE_FREE = 0;
	public static final int STATE_REMOVED = -1;
	public static final int STATE_OCCUPIED = 1;

	protected volatile Object value;
	protected volatile DequeNode<T> prev;
	protected volatile DequeNode<T> next;

	public DequeNode() {
	}

	public DequeNode(T value) {
		this.value = value;
	}

	public T getValue() {
		return (T) this.value;
	}

	public T setValue(T value) {
		T old = (T) this.value;
		this.value = value;
		return old;
	}

	@SuppressWarnings("all")
	public boolean casValue(T expect, T update) {
		return VALUE_UPDATER.compareAndSet(this, expect, update);
	}

	public DequeNode<T> prev() {
		return this.prev;
	}

	protected boolean casPrev(DequeNode<T> expect, DequeNode<T> update) {
		return PREV_UPDATER.compareAndSet(this, expect, update);
	}

	public DequeNode<T> next() {
		return this.next;
	}

	protected boolean casNext(DequeNode<T> expect, DequeNode<T> update) {
		return NEXT_UPDATER.compareAndSet(this, expect, update);
	}

	protected boolean occupy() {
		// The plain read skips the compare-and-set whenever the state is not FREE.
		return this.state == STATE_FREE && STATE_UPDATER.compareAndSet(this, STATE_FREE, STATE_OCCUPIED);
	}

	protected boolean remove() {
		if (this.state == STATE_OCCUPIED && STATE_UPDATER.compareAndSet(this, STATE_OCCUPIED, STATE_REMOVED)) {
			// Only the thread that won the state change clears the value.
			this.value = null;
			return true;
		}
		return false;
	}

	protected static final AtomicReferenceFieldUpdater<DequeNode, Object> VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(DequeNode.class, Object.class, "value");
	protected static final AtomicReferenceFieldUpdater<DequeNode, DequeNode> PREV_UPDATER = AtomicReferenceFieldUpdater.newUpdater(DequeNode.class, DequeNode.class, "prev");
	protected static final AtomicReferenceFieldUpdater<DequeNode, DequeNode> NEXT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(DequeNode.class, DequeNode.class, "next");

}
