package com.ibm.tenx.ui;

import com.ibm.tenx.ui.page.Page;

import java.io.Serializable;

/**
 * A task that is bound to a component. The task is considered displayed only
 * while its component is contained in a page that is not dormant.
 */
public abstract class Task implements Serializable {

	private boolean _disposed;
	
	private Component _component;
	
	public Task(Component component) {
		_component = component;
	}
	
	protected Component getComponent() {
		return _component;
	}
	
	/**
	 * @return true when this Task's component is visible in a web page that is
	 *         currently active
	 */
	public boolean isDisplayed() {
		// Walks up the parents to the nearest Page; a component with no Page ancestor is never
		// displayed.
		for (Component parent = this._component.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof Page) {
				Page page = (Page)parent;
				// Dormancy and containment are read under the page's lock so both reflect the same
				// moment.
				synchronized (page) {
					return !page.isDormant() && page.contains(this._component, true);
				}
			}
		}
		return false;
	}

	/**
	 * @return true when this Task will not be run again
	 */
	public boolean isDisposed() {
		return this._disposed;
	}
	
	/**
	 * Run the action associated with this task. 
	 */
	public abstract void run();
}
