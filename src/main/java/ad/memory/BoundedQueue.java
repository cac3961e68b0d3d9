/*
 * A Queue backed by a ConcurrentLinkedQueue that caps its size only through offer, which drops the
 * head before adding once the size reaches capacity. Every other method delegates directly, so add
 * and addAll can exceed the cap.
 */
package ad.memory;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BoundedQueue<E> implements Queue<E>  {

    Queue<E> queue;

	/**
	 * Limit enforced by offer only.
	 */
	private int capacity;

    public BoundedQueue(int capacity){
		queue= new ConcurrentLinkedQueue<E>();
		this.capacity = capacity;
	}

	@Override
	public boolean add(E e) {
		return queue.add(e);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		return queue.addAll(c);
	}

	@Override
	public void clear() {
		queue.clear();
	}

	@Override
	public boolean contains(Object o) {
		return queue.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return queue.containsAll(c);
	}

	@Override
	public E element() {
		return queue.element();
	}

	@Override
	public boolean isEmpty() {
		return queue.size() == 0;
	}

	@Override
	public Iterator<E> iterator() {
		// A weakly consistent ConcurrentLinkedQueue iterator that supports remove, which
		// retryRequests relies on.
		return queue.iterator();
	}

	@Override
	public boolean offer(E e) {
		// With capacity 1000, the 1001st offer first polls the oldest element, keeping 1000.
		// size() here walks all the elements.
		if(queue.size() >= capacity) {
			queue.poll();
		}
		return queue.offer(e);
	}

	@Override
	public E peek() {
		return queue.peek();
	}

	@Override
	public E poll() {
		return queue.poll();
	}

	@Override
	public E remove() {
		return queue.remove();
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return queue.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return queue.retainAll(c);
	}

	@Override
	public int size() {
		return queue.size();
	}

	@Override
	public Object[] toArray() {
		return queue.toArray();
	}

	@Override
	public boolean remove(Object o) {
		return queue.remove(o);
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return queue.toArray(a);
	}
}
