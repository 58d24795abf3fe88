/*
 * A doubly linked deque of DequeNode objects. It serves as a FIFO queue (add appends, poll takes
 * the head) and also gives direct node access for inserting and unlinking anywhere. Each link
 * change runs through add(prev, node, next) or remove(prev, node, next), and each of these first
 * changes the node's state with compare-and-set. As a result, a node is linked at most once and
 * unlinked at most once, and a removed node can never be added again.
 */
package org.cyralio.lite.common.util.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

public class DefaultDeque<V> implements ReferenceQueue<V>, Iterable<V> {

	protected volatile DequeNode<V> header;
	protected volatile DequeNode<V> tail;
	protected int size;

	public DequeNode<V> headerNode() {
		return this.header;
	}

	public DequeNode<V> tailNode() {
		return this.tail;
	}

	public void addFirstNode(DequeNode<V> node) {
		add(null, node, this.header);
	}

	public void addLastNode(DequeNode<V> node) {
		add(this.tail, node, null);
	}

	protected void add(DequeNode<V> prev, DequeNode<V> node, DequeNode<V> next) {
		// occupy succeeds only for a FREE node, so a node that is already linked or was ever
		// removed is silently ignored.
		if (!node.occupy())
			return;
		node.prev = prev;
		node.next = next;
		// A null neighbour means the node becomes that end of the deque.
		if (next == null)
			this.tail = node;
		else
			next.prev = node;
		if (prev == null)
			this.header = node;
		else
			prev.next = node;
		this.size++;
	}

	@SuppressWarnings("UnusedReturnValue")
	protected boolean remove(DequeNode<V> prev, DequeNode<V> node, DequeNode<V> next) {
		// Unlinks only if the node is still OCCUPIED. node.remove also clears the value, so
		// callers must read the value first.
		if (node.remove()) {
			if (prev == null)
				this.header = next;
			else
				prev.next = next;
			if (next == null)
				this.tail = prev;
			else
				next.prev = prev;
			this.size--;
			return true;
		}
		return false;
	}

	public boolean remove(DequeNode<V> node) {
		return remove(node.prev(), node, node.next());
	}

	/**
	 * Inserts a new node directly after the given node.
	 */
	public void add(DequeNode<V> node, V value) {
		add(node, new DequeNode<>(value), node.next());
	}

	@Override
	public boolean add(V value) {
		addLastNode(new DequeNode<>(value));
		return true;
	}

	public boolean addFirst(V value) {
		addFirstNode(new DequeNode<>(value));
		return true;
	}

	@Override
	public V poll() {
		DequeNode<V> node = this.header;
		if (node == null)
			return null;
		// The value is read before removal because removal clears it.
		V value = node.getValue();
		remove(null, node, node.next());
		return value;
	}

	@Override
	public V first() {
		DequeNode<V> node = this.header;
		return node == null ? null : node.getValue();
	}

	public V last() {
		DequeNode<V> node = this.tail;
		return node == null ? null : node.getValue();
	}

	public V pollLast() {
		DequeNode<V> node = this.tail;
		if (node == null)
			return null;
		V value = node.getValue();
		remove(this.tail.prev(), this.tail, null);
		return value;
	}

	@Override
	public int size() {
		return this.size;
	}

	@Override
	public boolean isEmpty() {
		return this.size == 0;
	}

	@Override
	public void forEach(Consumer<? super V> action) {
		// Follows next links from the current header on the fly, without taking a snapshot.
		for (DequeNode<V> node = this.header; node != null; node = node.next)
			action.accept(node.getValue());
	}

	@Override
	public DequeIterator<V> iterator() {
		return new DequeIterator<>(this);
	}

	/**
	 * Cursor that keeps the last returned node (prev) and the one to return next. remove unlinks
	 * prev and may be called once per next.
	 */
	public static class DequeIterator<T> implements Iterator<T> {

		private final DefaultDeque<T> deque;
		private DequeNode<T> prev;
		private DequeNode<T> next;

		public DequeIterator(DefaultDeque<T> deque) {
			this.deque = deque;
			this.next = deque.header;
		}

		public DequeIterator<T> reset() {
			this.prev = null;
			this.next = this.deque.header;
			return this;
		}

		@Override
		public boolean hasNext() {
			return this.next != null;
		}

		@Override
		public T next() {
			return nextNode().getValue();
		}

		public DequeNode<T> nextNode() {
			final DequeNode<T> n = this.next;
			if (n == null)
				throw new NoSuchElementException();
			this.prev = n;
			this.next = n.next;
			return n;
		}

		@Override
		public void remove() {
			if (this.prev == null)
				throw new NoSuchElementException();
			// next was read before unlinking, so iteration carries on past the removed node.
			this.deque.remove(this.prev);
			this.prev = null;
		}

		public void add(T value) {
			addNode(new DequeNode<>(value));
		}

		public void addNode(DequeNode<T> n) {
			// Inserts before the node that next() would return, so this iterator does not visit
			// the new node; at the end of the deque it appends instead.
			if (this.next == null)
				this.deque.addLastNode(n);
			else
				this.deque.add(this.next.prev(), n, this.next);
		}
	}

}
