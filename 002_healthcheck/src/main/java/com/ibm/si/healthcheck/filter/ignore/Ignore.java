package com.ibm.si.healthcheck.filter.ignore;

import com.ibm.si.healthcheck.filter.KeepAndThrow;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Helper class that determines which scanner items will be ignored.
 * 
 * Look at {@link com.ibm.si.healthcheck.filter.ignore.IIgnore} for more information
 * about how the actual ignores work.
 * 
 *
 */
public abstract class Ignore {
	
	/**
	 * <p>Creates a <b><u>NEW</u></b> list of objects that are not ignored
	 * by any of the passed in ignores.</p>
	 * 
	 *  <p>If <code>items</code> is <code>null</code>, <code>null</code> is returned.
	 *  If <code>ignores</code> is <code>null</code> or empty, <code>items</code> is returned.</p>
	 *
	 * @param items						The List of items to be filtered
	 * @param ignores					The List of ignores to which the 
	 * 									items will be pushed through
	 * 
	 * @return							The resulting List of objects that passed through
	 * 									the ignoring process
	 */
	public static <T> List<T> ignoreIfAny(List<T> items, List<IIgnore<T>> ignores) {
		// An item is dropped as soon as any one ignore matches it. If ignores is null or empty,
		// the caller's own list comes back.
		KeepAndThrow<T> kat = ignoreIfAnyKeep(items, ignores);
		return (kat == null)?null:kat.getKeep();
	}
	
	
	/**
	 * The recursive driver behind the above method.  This is the method that
	 * will be ran through every iteration.
	 * 
	 * @param 		items
	 * @return					A, NEW, List of objects that have passed
	 * 							the ignore constraints
	 */
	@SuppressWarnings("unused")
	private static <T> List<T> ignoreIfAny(List<T> items, List<IIgnore<T>> ignores, int indx) {
		// A null item list with no ignores returns null. A null item list with ignores becomes an
		// empty list.
		if(ignores == null || ignores.size() == 0) {
			return items;
		}
		
		if(items == null || items.isEmpty()) {
			return new ArrayList<T>();
		}
		
		if(ignores.size() <= indx)
			return items;
		
		List<T> _items = new ArrayList<T>();

		IIgnore<T> ignore = ignores.get(indx);
		// take a pass through the items to determine which
		// ones we should ignore and which ones we shouldn't
		for (T t : items) {
			if (!ignore.ignore(t)) {
				_items.add(t);
			}
		}
		// Each step passes only the items that survived, so items are tested against later ignores
		// only if earlier ones kept them.
		return ignoreIfAny(_items, ignores, indx + 1);
	}
	
	

	public static <T>KeepAndThrow<T> ignoreIfAnyKeep(List<T> items, List<IIgnore<T>> ignores) {
		KeepAndThrow<T> kat = new KeepAndThrow<T>();
		kat.setKeep(items);
		return ignoreIfAnyKeep(kat, ignores);
	}
	
	private static <T>KeepAndThrow<T> ignoreIfAnyKeep(KeepAndThrow<T> kat, List<IIgnore<T>> ignores) {
		// This is checked before the null check on kat, but ignoreIfAnyKeep(List, List) always
		// passes a non-null kat.
		if(ignores == null || ignores.isEmpty()) {
			return kat;
		}
		
		if(kat == null) {
			return null;
		}

		
		for(IIgnore<T> ignore : ignores) {
			
			if(ignore == null)
				continue;
			
			List<T> newKeep = new ArrayList<T>();
			
			// A null keep list, from null items, stops the run and returns kat with keep still
			// null.
			if(kat.getKeep() == null ||
				kat.getThrow() == null) {
				return kat;
			}

			// take a pass through the items to determine which items
			// are ignored and which ones are not
			for (T t : kat.getKeep()) {
				
				if (ignore.ignore(t)) {
					// An item is thrown under the first ignore that matches it, so the throw list
					// holds each dropped item once.
					kat.addToThrow(t);
				}
				else {
					newKeep.add(t);
				}
			}
			
			kat.setKeep(newKeep);
		}
		
		return kat;
	}
	
	
	/**
	 * The recursive driver behind the above method.  This is the method that
	 * will be ran through every iteration.
	 * 
	 * @param 		kat
	 * @return					The KeepAndThrow object whose kept items have passed
	 * 							the ignore constraints
	 */
	@SuppressWarnings("unused")
	private static <T>KeepAndThrow<T> ignoreIfAnyKeep(KeepAndThrow<T> kat, List<IIgnore<T>> ignores, int indx) {
		if(ignores == null || ignores.isEmpty()) {
			return kat;
		}
		
		if(ignores.size() <= indx) {
			return kat;
		}
		
		if(kat == null) {
			return null;
		}
		
		IIgnore<T> ignore = ignores.get(indx);
		
		List<T> newKeep = new ArrayList<T>();
		
		if(kat.getKeep() == null ||
			kat.getThrow() == null) {
			return kat;
		}
		
		if(ignore == null) {
			return ignoreIfAnyKeep(kat, ignores, indx + 1);
		}
		
		// take a pass through the items to determine which items
		// are ignored and which ones are not
		for (T t : kat.getKeep()) {
			
			if (ignore.ignore(t)) {
				kat.addToThrow(t);
			}
			else {
				newKeep.add(t);
			}
		}
		
		kat.setKeep(newKeep);
		
		return ignoreIfAnyKeep(kat, ignores, indx + 1);		
	}

	
	/**
	 * An item is dropped only when every non-null ignore matches it.
	 */
	public static <T> List<T> ignoreIfAll(List<T> items, List<IIgnore<T>> ignores) {
		KeepAndThrow<T> kat = ignoreIfAllKeep(items, ignores);
		return (kat == null)?null:kat.getKeep();
	}
	
	@SuppressWarnings("unused")
	private static <T> List<T> ignoreIfAll(List<T> items, List<IIgnore<T>> ignores, int indx) {
		if(items == null)
			return null;
		
		if(ignores == null || ignores.isEmpty()) {
			return items;
		}

		// Running past the last ignore returns null, meaning no pruned item is added back.
		// Anything that survived every ignore stays dropped.
		if(ignores.size() <= indx) {
			return null;
		}

		List<T> _itemsKeep = new ArrayList<T>();
		List<T> _itemsPrune = new ArrayList<T>();
		
		IIgnore<T> ignore = ignores.get(indx);
		
		// take a pass through the items to determine which items
		// are ignored and which ones are not
		for (T t : items) {
			
			if (ignore.ignore(t)) {
				_itemsPrune.add(t);
			}
			else {
				_itemsKeep.add(t);
			}
		}
		
		// items ignored so far are only dropped if the remaining ignores match them too
		List<T> addBack = ignoreIfAll(_itemsPrune, ignores, indx + 1);
		if(addBack != null)
			_itemsKeep.addAll(addBack);
		
		return _itemsKeep;
	}



	public static <T>KeepAndThrow<T> ignoreIfAllKeep(List<T> items, List<IIgnore<T>> ignores) {
		KeepAndThrow<T> kat = new KeepAndThrow<T>();
		// Every item starts in throw and the keep list starts empty; the loop below moves back
		// any item that some ignore does not match.
		kat.setKeep(items);
		if(items == null || ignores == null || ignores.isEmpty()) {
			return kat;
		}
		kat.setThrow(items);
		kat.setKeep(new ArrayList<T>());
		return ignoreIfAllKeep(kat, ignores);
	}
	
	@SuppressWarnings("unused")
	private static <T>KeepAndThrow<T> ignoreIfAllKeep(KeepAndThrow<T> kat, List<IIgnore<T>> ignores, int indx) {
		if(kat == null)
			return null;
		
		if(ignores == null || ignores.isEmpty()) {
			return kat;
		}

		if(ignores.size() <= indx) {
			return kat;
		}
		
		if(kat.getThrow() == null ||
			kat.getKeep() == null) {
			return kat;
		}
		
		IIgnore<T> ignore = ignores.get(indx);
		
		if(ignore == null) {
			return ignoreIfAllKeep(kat, ignores, indx + 1);
		}
		
		List<T> newIgnore = new ArrayList<T>();
		
		// take a pass through the thrown items; those not ignored by
		// the current ignore are moved back to the kept items
		for (T t : kat.getThrow()) {
			
			if (ignore.ignore(t)) {
				newIgnore.add(t);
			}
			else {
				// A null ignore is skipped rather than counted as a match.
				kat.addToKeep(t);
			}
		}
		
		kat.setThrow(newIgnore);
		
		return ignoreIfAllKeep(kat, ignores, indx + 1);
	}
	
	private static <T>KeepAndThrow<T> ignoreIfAllKeep(KeepAndThrow<T> kat, List<IIgnore<T>> ignores) {
		if(kat == null)
			return null;
		
		if(ignores == null || ignores.isEmpty()) {
			return kat;
		}
		
		if(kat.getThrow() == null ||
			kat.getKeep() == null) {
			return kat;
		}
		
		for(IIgnore<T> ignore : ignores) {
			if(ignore == null) {
				continue;
			}
			
			List<T> newIgnore = new ArrayList<T>();
			
			// take a pass through the thrown items; those not ignored by
			// the current ignore are moved back to the kept items
			for (T t : kat.getThrow()) {
				
				if (ignore.ignore(t)) {
					newIgnore.add(t);
				}
				else {
					kat.addToKeep(t);
				}
			}
			
			kat.setThrow(newIgnore);
		}
		
		return kat;
	}
}
