package com.ibm.tenx.db;

import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.page.Page;

import java.util.List;

/**
 * Used to notify the current page and its components implementing the
 * {@link PersistenceListener} interface of entity changes.
 */
public class PersistenceListenerUtil {
	private static final Logger s_log = Logger.getLogger(PersistenceListenerUtil.class);

	/**
	 * Private so the class is used only through its static notify methods.
	 */
	private PersistenceListenerUtil() {
		
	}

	/**
	 * Notify the current page and its components that an entity has been
	 * created (persisted).
	 * 
	 * @param created the entity that was created
	 */
	public static void notifyCreated(Entity created) {
		// With no current page, for example in a job or a thread outside a request, nobody is
		// notified and the call does nothing.
		Component parent = Page.currentPage();
		if (parent != null) {
			if (parent instanceof PersistenceListener) {
				// A failing listener is logged and skipped so the rest of the page still gets
				// notified and the commit that triggered this is not undone.
				try {
					((PersistenceListener) parent).entityCreated(created);
				} catch (Throwable t) {
					s_log.error(t);
				}
			}
			// The true flag asks for components below the page as well; the page itself is
			// notified first, then children in the order returned.
			List<Component> children = parent.getComponents(true);
			if (children != null) {
				for (Component c : children) {
					if (c instanceof PersistenceListener) {
						try {
							((PersistenceListener) c).entityCreated(created);
						} catch (Throwable t) {
							s_log.error(t);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Notify the current page and its components that an entity has been
	 * updated.
	 * 
	 * @param updated the entity that was updated
	 */
	public static void notifyUpdated(Entity updated) {
		// Same sequence as notifyCreated: the page first, then its components, each failure logged
		// and skipped.
		Component parent = Page.currentPage();
		if (parent != null) {
			if (parent instanceof PersistenceListener) {
				try {
					((PersistenceListener) parent).entityUpdated(updated);
				} catch (Throwable t) {
					s_log.error(t);
				}
			}
			List<Component> children = parent.getComponents(true);
			if (children != null) {
				for (Component c : children) {
					if (c instanceof PersistenceListener) {
						try {
							((PersistenceListener) c).entityUpdated(updated);
						} catch (Throwable t) {
							s_log.error(t);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Notify the current page and its components that an entity has been
	 * deleted (removed).
	 * 
	 * @param deleted the entity that was deleted 
	 */
	public static void notifyDeleted(Entity deleted) {
		// Same sequence as notifyCreated: the page first, then its components, each failure logged
		// and skipped.
		Component parent = Page.currentPage();
		if (parent != null) {
			if (parent instanceof PersistenceListener) {
				try {
					((PersistenceListener) parent).entityDeleted(deleted);
				} catch (Throwable t) {
					s_log.error(t);
				}
			}
			List<Component> children = parent.getComponents(true);
			if (children != null) {
				for (Component c : children) {
					if (c instanceof PersistenceListener) {
						try {
							((PersistenceListener) c).entityDeleted(deleted);
						} catch (Throwable t) {
							s_log.error(t);
						}
					}
				}
			}
		}
	}
}
