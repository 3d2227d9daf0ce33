package com.ibm.si.healthcheck.ui.util;

import java.util.List;
import java.util.ListIterator;

// Stores a history with a max size limit
// Removes items from the list if they are
// added enough to go over buffer size.
// Added first, removed first
// Does not clear itself

public abstract class HistoryBuffer<T> {

	private List<T> m_aBuffer; // The list where we hold the History buffer.
	private final int m_iBufferSize; // Max allocated size of the History Buffer

	/**
	 * A negative size means no limit, because add only trims when the size is above -1. A size of
	 * 0 keeps nothing: each add returns the item just added.
	 */
	public HistoryBuffer(int bufferSize) { // Constructors for the HistoryBuffer creator
		m_iBufferSize = bufferSize;
		m_aBuffer = createBuffer();
	}

	public void clearBuffer() {
		m_aBuffer = createBuffer(); // In case we want to ever reset the buffer. create a new object
	}

	public int getMaxBufferSize() { // how big is the buffer supposed to be.
		return m_iBufferSize;
	}

	public int getBufferSize() { // Should return the number of items currently in the buffer
		return m_aBuffer.size();
	}

	/**
	 * Returns the evicted oldest item, or null if nothing was evicted. Only one item is removed
	 * per add, so the list can exceed the limit only if it was filled through getHistoryBuffer.
	 */
	public T add(T item) { // Add item to the buffer
		m_aBuffer.add(item);
		T overflowItem = (m_iBufferSize > -1 && m_aBuffer.size() > m_iBufferSize) ? m_aBuffer.remove(0) : null; // Maintain max size by removing from front
		return overflowItem;
	}

	public String getHistory(String separator) {
		StringBuilder stringBuilder = new StringBuilder();
		// loop over the buffer and print out the data
		// add separator to the string if not last object in list
		ListIterator<T> iterator = m_aBuffer.listIterator();
		while (iterator.hasNext()) {
			stringBuilder.append(iterator.next());
			if (iterator.hasNext()) {
				stringBuilder.append(separator);
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Newest first. For a buffer holding a, b, c and separator "," the result is "c,b,a".
	 */
	public String getReverseHistory(String separator) {
		StringBuilder stringBuilder = new StringBuilder();
		// loop over the buffer and print out the data
		// add separator to the string if not first object in list (which is last object in hidden list)
		ListIterator<T> iterator = m_aBuffer.listIterator(m_aBuffer.size());
		while (iterator.hasPrevious()) {
			stringBuilder.append(iterator.previous());
			if (iterator.hasPrevious()) {
				stringBuilder.append(separator);
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Despite the name, this returns the newest item, or null when the buffer is empty.
	 */
	public T previous() { // Get most recent element in list.
		return (m_aBuffer.size() > 0) ? m_aBuffer.get(m_aBuffer.size() - 1) : null;
	}

	/**
	 * Despite the name, this returns the oldest item still held, or null when the buffer is empty.
	 */
	public T last() { // Get the first element added to the list.
		return (m_aBuffer.size() > 0) ? m_aBuffer.get(0) : null;
	}

	/**
	 * Returns the live list, so outside changes bypass the size limit.
	 */
	public List<T> getHistoryBuffer() {
		return m_aBuffer;
	}

	protected abstract List<T> createBuffer(); // Used to create the buffer for the template class
}
