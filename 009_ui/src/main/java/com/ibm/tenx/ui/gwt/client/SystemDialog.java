/*
 * Shows at most one modal system message at a time, tracked in the static s_dialog. showDialog
 * creates, centers and shows a dialog only when none is open, so messages that arrive while one is
 * open are dropped; in widget mode the text goes to WidgetUtil.debug instead. Pressing OK closes
 * the dialog and, when a reload was requested, either hands over to Page.doSessionExpired or
 * reloads the browser page.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.ibm.tenx.ui.gwt.shared.ClientMessage;

class SystemDialog extends DialogBox {
	private static SystemDialog s_dialog;
	private static boolean s_widgetMode;
	private Button _ok;
	private boolean _reload;
	private boolean _sessionExpired;

	private SystemDialog(String title, String text, boolean error,
		boolean reload, boolean sessionExpired) {
		// The arguments are autoHide false and modal true, so a click outside does not close the
		// dialog.
		super(false, true);
		_reload = reload;
		_sessionExpired = sessionExpired;
		setAnimationEnabled(false);
		setGlassEnabled(true);
		com.google.gwt.user.client.ui.Label l = new com.google.gwt.user.client.ui.Label(text);
		setStyleName("WINDOW");

		if (error) {
			addStyleName("SYSTEM_ERROR_DIALOG");
			l.setStyleName("SYSTEM_ERROR_TEXT");
		} else {
			addStyleName("SYSTEM_INFO_DIALOG");
			l.setStyleName("SYSTEM_INFO_TEXT");
		}

		if (sessionExpired)
			setGlassStyleName("SESSION_EXPIRED");

		setText(title);

		com.google.gwt.user.client.ui.ScrollPanel scroll = new com.google.gwt.user.client.ui.ScrollPanel(l);
		scroll.setStyleName("WINDOW_CONTENTS_WRAPPER");
		com.google.gwt.user.client.ui.VerticalPanel panel = new com.google.gwt.user.client.ui.VerticalPanel();
		panel.setStyleName("WINDOW_CONTENTS");
		panel.add(scroll);
		_ok = new Button(null, null, ClientMessage.OK.translate());
		_ok.setStyleName("BUTTON");
		_ok.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent e) {
				hide();
				// Clearing s_dialog lets the next showDialog call open a new dialog.
				s_dialog = null;

				if (_reload) {
					// When the session expired but no Page instance exists, the page is reloaded
					// instead.
					if (_sessionExpired && Page.getInstance() != null)
						Page.getInstance().doSessionExpired();
					else
						Window.Location.reload();
				}
			}
		});

		panel.add(_ok);
		panel.setCellHorizontalAlignment(_ok, HasHorizontalAlignment.ALIGN_RIGHT);
		setWidget(panel);
	}

	static void setWidgetMode(boolean widgetMode) {
		s_widgetMode = widgetMode;
	}

	@Override
	public void show() {
		super.show();
		// Focus is moved to OK only after super.show has displayed the dialog.
		_ok.setFocus();
	}

	static void showDialog(String text) {
		showDialog(ClientMessage.SYSTEM_ERROR.translate(), text, true, false,
			false);
	}

	static void showDialog(String title, String text, boolean error,
		boolean reload, boolean sessionExpired) {
		if (s_widgetMode)
			WidgetUtil.debug(text);
		else if (s_dialog == null) {
			s_dialog = new SystemDialog(title, text, error, reload, sessionExpired);
			s_dialog.center();
			s_dialog.show();
		}
	}

	static boolean isOpen() {
		return s_dialog != null;
	}

	/**
	 * Closes the dialog without running the OK handler, so no reload or session-expiry step
	 * follows.
	 */
	static void closeOpenDialog() {
		if (s_dialog != null) {
			s_dialog.hide();
			s_dialog = null;
		}
	}
}
