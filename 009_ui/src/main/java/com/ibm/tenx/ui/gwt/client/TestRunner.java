/*
 * Shows a Start button that runs the page tests through Page.test, passing itself as the listener,
 * and then reports the outcome. When a result arrives, the button is removed and a PASS or FAIL
 * label with the elapsed time appears. On failure the error text follows, and in both cases a
 * Refresh link to the current URL comes last.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;

class TestRunner extends FlowPanel implements ClickHandler, TestDriver.TestListener {
	private com.google.gwt.user.client.ui.Button _start;
	/**
	 * Start time of the run, used for the elapsed figure in onSuccess and onError.
	 */
	private long _t0;

	TestRunner() {
		addStyleName("TEST_RUNNER");

		_start = new com.google.gwt.user.client.ui.Button("Start");
		_start.addStyleName("START");
		_start.addClickHandler(this);
		add(_start);
	}

	@Override
	public void onClick(ClickEvent event) {
		_t0 = System.currentTimeMillis();
		_start.setText("Running...");
		// The button is disabled while the run is in progress, so another click cannot start a
		// second run.
		_start.setEnabled(false);
		_start.addStyleName("RUNNING");
		Page.test(this);
	}

	@Override
	public void onSuccess(TestDriver.TestResults results) {
		long t1 = System.currentTimeMillis();
		// Elapsed milliseconds with grouped digits; for example, 12345 becomes "12,345 ms" under
		// an English locale.
		String duration = NumberFormat.getFormat("#,###").format(t1 - _t0) + " ms";
		_start.removeFromParent();
		Label l = new Label("PASS! (" + duration + ")");
		l.addStyleName("PASS");
		add(l);

		String url = Window.Location.getHref();
		Anchor refresh = new Anchor("Refresh", url);
		refresh.addStyleName("REFRESH");
		add(refresh);
	}

	@Override
	public void onError(TestDriver.TestResults results) {
		long t1 = System.currentTimeMillis();
		String duration = NumberFormat.getFormat("#,###").format(t1 - _t0) + " ms";
		_start.removeFromParent();
		Label l = new Label("FAIL! (" + duration + ")");
		l.addStyleName("FAIL");
		add(l);

		// The failure's error text is shown under the FAIL label.
		l = new Label(results.error);
		l.addStyleName("ERROR");
		add(l);

		String url = Window.Location.getHref();
		Anchor refresh = new Anchor("Refresh", url);
		refresh.addStyleName("REFRESH");
		add(refresh);
	}

}
