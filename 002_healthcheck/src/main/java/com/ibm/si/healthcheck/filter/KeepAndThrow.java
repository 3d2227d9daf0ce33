package com.ibm.si.healthcheck.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a helper object that is going to have two Lists. One List 
 * is those elements that we want to be kept and one List is those items
 * that we want to be thrown out
 * 
 *
 */
public class KeepAndThrow<T> {

	/** keep these types of elements */
	private List<T> _keep;
	
	/** throw these types of elements */
	private List<T> _throw;
	
	/** default object constructor */
	public KeepAndThrow(){
		// The two-argument constructor takes the given lists as they are, null included. An add on
		// a null list throws.
		this(new ArrayList<T>(), new ArrayList<T>());
	}
	
	/**
	 * <code>KeepAndThrow</code> Constructor
	 * 
	 * @param _keep		The list to which we want to keep
	 * @param _throw	The list to whick we want to throw away
	 */
	public KeepAndThrow(List<T> _keep, List<T> _throw) {
		// The lists are stored by reference, so adds through this object change the caller's
		// lists.
		this.setKeep(_keep);
		this.setThrow(_throw);
	}
	
	/**
	 * Simply add an item to the current Keep Collection
	 * 
	 * @return	Whether or not adding the item was successful
	 */
	public boolean addToKeep(T t) {
		return this._keep.add(t);
	}
	
	/**
	 * Adds each item in <code>list</code> to the keep collection
	 * 
	 * @return Whether or not any item was successfully added to the Keep collection
	 */
	public boolean addToKeep(List<T> list) {
		boolean ret = false;
		for(T t : list) {
			// It returns true if at least one add succeeded. An empty list gives false. A null
			// list throws.
			ret |= addToKeep(t);
		}
		return ret;
	}
	
	/**
	 * Simply add an item to the current Throw Collection
	 * 
	 * @return	Whether or not adding the item was successful
	 */
	public boolean addToThrow(T t) {
		return this._throw.add(t);
	}
	
	/**
	 * Adds each item in <code>list</code> to the throw collection
	 * 
	 * @return Whether or not any item was successfully added to the Throw collection
	 */
	public boolean addToThrow(List<T> list) {
		boolean ret = false;
		for(T t : list) {
			ret |= addToThrow(t);
		}
		return ret;
	}
	
	
	/**
	 * Gets a list of the items that were successful on all of the filters
	 * or items that are going to be kept 
	 * 
	 * @return List<T> items that are to be kept
	 */
	public List<T> getKeep() {
		return _keep;
	}
	
	/**
	 * Sets the list of Keepable items
	 *
	 * @param keep the list of objects (T) that will be kept
	 */
	public void setKeep(List<T> keep) {
		this._keep = keep;
	}
	
	
	/**
	 * Gets a list of items that were not successful in all of the filters
	 * or the items that we are going to throw away
	 * 
	 * @return List<T> items that are going to be thrown away
	 */
	public List<T> getThrow() {
		return _throw;
	}
	
	/**
	 * Sets the list of the items that are to be thrown away
	 * 
	 * @param throw1 list of items to be thrown away
	 */
	public void setThrow(List<T> throw1) {
		this._throw = throw1;
	}
}
