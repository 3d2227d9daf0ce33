package com.ibm.si.healthcheck.filter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A helper class that will be useful when filtering the <code>HealthCheck</code> outputs.
 * 
 * The bulk of the logic that determines which Generic items to keep and which to throw away
 * is in the <code>fitsAllKeep</code> and <code>fitsAnyKeep</code> methods. The
 * <code>fitsAll</code> and <code>fitsAny</code> methods simply call the companion
 * method that returns a <code>KeepAndThrow</code> object and return that object's
 * <code>Keep</code> list.
 *
 */
public abstract class Filter {
	
	private static final boolean DEBUG = false;

	/**
	 * This method takes as input a List of items that are going to be filtered and a List
	 * of Filters. Each object in <code>items</code> is passed through each filter and if every
	 * filter keeps the object, it is kept, otherwise it is thrown away. The List of successful
	 * items is returned.
	 * 
	 * NOTE: If filters is Null, or if it is an Empty List the passed in List will be returned.
	 * 
	 * @param <T> The type of list object that is to be filtered
	 * @param items 	The List of objects that are going to be filtered
	 * @param filters	The List of filters each object has to pass
	 */
	public static <T>List<T> fitsAll(List<T> items, List<IFilter<T>> filters) {
		// The keep list handed back is a new list whenever a non-null filter ran. If filters is
		// null, empty, or holds only nulls, it is the caller's own list.
		KeepAndThrow<T> kat = fitsAllKeep(items, filters);
		return (kat == null)?null:kat.getKeep();
	}
	
	/**
	 *(See Above)<br><br> This method returns a KeepAndThrow object that has data from the filers.
	 *
	 * @param <T>
	 * @param items
	 * @param filters
	 */
	public static <T> KeepAndThrow<T> fitsAllKeep(List<T> items, List<IFilter<T>> filters) {
		KeepAndThrow<T> kat = new KeepAndThrow<T>();
		kat.setKeep(items);
		return fitsAllKeep(kat, filters);
	}

	/**
	 * (See Above)<br><br>This method acts as the drive function for this entire class. This is the 
	 * method that actually loops through the kept items of <code>kat</code> and the <code>filters</code>.
	 * 	
	 * NOTE: If <code>kat</code> is <code>null</code>, <code>null</code> is returned. If <code>filters</code> 
	 * is <code>null</code>, or if it is an empty list, the passed in <code>kat</code> is returned.
	 *
	 * @param kat 
	 * @param filters
	 */
	public static <T> KeepAndThrow<T> fitsAllKeep(KeepAndThrow<T> kat, List<IFilter<T>> filters) {
		// Steps are applied one after another, like an AND. Once an item is dropped by one filter
		// it is never offered to the filters after it.
		if(kat == null) {
			return null;
		}
		
		if(filters == null || filters.isEmpty()) {
			return kat;
		}

		// go through each filter in the filterList
		for (IFilter<T> filter : filters) {
			// the current filter is null just continue to the next filter
			if (filter == null) {
				// A null filter is skipped, not treated as rejecting everything, so a list holding
				// only nulls leaves the items as they were.
				continue;
			}

			// create a new list of T items
			List<T> newKeep = new ArrayList<T>();
			
			// go through all of the items in the List that
			// we are trying to filter through the current filter
			for (T t : kat.getKeep()) {
				// if we are suppose to keep this object then add it to the list
				if (filter.keep(t)) {
					newKeep.add(t);
				}
				else {
					// An item that fails lands in the throw list once, under the first filter that
					// rejects it, so the throw list never holds duplicates from later filters.
					kat.addToThrow(t);
				}
			}
			
			// The keep list is replaced, never changed in place, so the list the caller passed in
			// is not altered.
			kat.setKeep(newKeep);
		}
		
		// return the new list
		return kat; 
	}
	
	/**
	 * This method is the opposite of the above method. If any one of the filters in the filterList
	 * successfully filter the T object then the object is kept otherwise the object is thrown out
	 * 
	 * NOTE: If <code>filters</code> is <code>null</code>, or if it is an empty list, then an
	 * empty list is returned.
	 *
	 * @param items
	 * @param filters
	 */
	public static <T>List<T> fitsAny(List<T> items, List<IFilter<T>> filters) {
		KeepAndThrow<T> kat = fitsAnyKeep(items, filters);
		return (kat == null)?null:kat.getKeep();
	}
	
	/**
	 * (See Above)<br><br>This method returns a KeepAndThrow object that has the data from the 
	 * filters.
	 *
	 * @param <T>
	 * @param items
	 * @param filters
	 */
	public static <T>KeepAndThrow<T> fitsAnyKeep(List<T> items, List<IFilter<T>> filters) {
		KeepAndThrow<T> kat = new KeepAndThrow<T>();
		// All items begin as thrown, and each filter pulls its matches into keep. If filters is
		// null or empty, the keep list stays empty.
		kat.setThrow(items);
		return fitsAnyKeep(kat, filters);
	}

	/**
	 * (See Above)<br><br>This method acts as the drive for the entire class. This is
	 * the method that loops through the thrown items of <code>kat</code> and each <code>filter</code>.
	 * 
	 * NOTE: If <code>filters</code> is <code>null</code>, or is an Empty List then the current
	 * <code>kat</code> object is returned. If <code>kat</code> is null, then null is returned.
	 * 
	 * @param kat
	 * @param filters
	 */
	public static <T>KeepAndThrow<T> fitsAnyKeep(KeepAndThrow<T> kat, List<IFilter<T>> filters) {
		if(kat == null) {
			return null;
		}
		
		if(filters == null || filters.isEmpty()) {
			return kat;
		}
		
		// go through each filter in the filterList
		for (IFilter<T> filter : filters) {

			// Only items still thrown are offered to the next filter, so each item is tested until
			// the first filter that keeps it. This works like an OR.
			List<T> items = kat.getThrow();
			// the remaining items are empty so don't bother going through
			// any other filters they are all going to be empty
			if(items == null || items.isEmpty()) {
				// Once nothing is left to test, the later filters, null ones included, are never
				// reached.
				break;
			}
				
			// otherwise start a new empty throw list that is going to
			// collect the items that did not pass the current filter
			kat.setThrow(new LinkedList<T>());
			
			
			// A null filter here throws a NullPointerException, unlike fitsAllKeep, which skips
			// it.
			for(T t : items) {
				// if we are supposed to keep this item then add it to the
				// list and go to the next t
				if (filter.keep(t)) {
					kat.addToKeep(t);
				} else {
					// otherwise it is still a possibility that the current t
					// is supposed to be kept. Therefore add it back into the
					// throw list so that we shuffle it through the next filter
					// to determine whether we keep it or not
					kat.addToThrow(t);
				}
			}
		}

		// return the new list
		return kat; 
	}
	

}
