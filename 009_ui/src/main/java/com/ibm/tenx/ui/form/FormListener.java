/*
 * Callbacks for form mode changes, saves, cancels and new data; FormDialog uses each to refresh
 * its title.
 */
package com.ibm.tenx.ui.form;

import com.ibm.tenx.ui.event.EventListener;

/**
 * Listens for form events.
 *
 *
 */
public interface FormListener extends EventListener {

	public void onModeChanged(FormEvent e);

	public void onSave(FormEvent e);

	public void onCancel(FormEvent e);

	public void onDataSet(FormEvent e);
}
