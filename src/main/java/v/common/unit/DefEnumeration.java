/*
 * Wraps an Iterator as an Enumeration, forwarding each call, so the iterator's position is shared
 * and advancing either one advances both.
 */
package v.common.unit;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Enumeration over an iterator.
 * 
 * @param <T>
 */
public final class DefEnumeration<T> implements Enumeration<T> {
	private final Iterator<? extends T> it;

	public DefEnumeration(final Iterator<? extends T> it) {
		this.it = it;
	}

	@Override
	public boolean hasMoreElements() {
		return it.hasNext();
	}

	@Override
	public T nextElement() {
		return it.next();
	}

}
