/*
 * Shows a short HTML message that removes itself after a delay, or at once when clicked. When
 * created with `waitUntilMouseMoves`, the fade-out waits until the pointer really moves or a key
 * is pressed. It starts at load time otherwise, or when any modal window is open. `AutoCloseTimer`
 * waits the delay, adds a `FADE_OUT` style, and removes the panel 500 ms later. A static field
 * tracks the most recent message that has not yet started fading, so other code can dismiss it
 * through `fadeOutAnyOpenAcknowledgement`.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HTML;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class Acknowledgement extends com.google.gwt.user.client.ui.FlowPanel implements IComponent, ClickHandler {
    /**
     * Most recently loaded message that has not started fading. It is cleared by `startFadeOut`,
     * and by `onUnload` only when it still points to this instance.
     */
    private static Acknowledgement s_last;
	private int _delay;
	private boolean _waitUntilMouseMoves;
	private boolean _fadeOutStarted;
	private int _x;
	private int _y;
    private long _displayedAt;
	
	Acknowledgement(ComponentValues values) {
		_delay = values.getInt(Property.DELAY);
		_waitUntilMouseMoves = values.getBoolean(Property.WAIT_UNTIL_MOUSE_MOVES);
		
		HTML html = new HTML(values.getString(Property.TEXT));
		html.addClickHandler(this);
		add(html);

		if (_waitUntilMouseMoves) {
			// Mouse-move and key-down events must be sunk so `onBrowserEvent` receives them.
			sinkEvents(Event.ONMOUSEMOVE | Event.ONKEYDOWN);
		}
	}
	
	Acknowledgement(String text, int delay, boolean waitUntilMouseMoves) {
		_delay = delay;
		_waitUntilMouseMoves = waitUntilMouseMoves;
		
		setStyleName("Acknowledgement");
		
		HTML html = new HTML(text);
        html.addClickHandler(this);
		add(html);

		if (_waitUntilMouseMoves) {
			sinkEvents(Event.ONMOUSEMOVE | Event.ONKEYDOWN);
		}
	}
	
	@Override
	public void onBrowserEvent(Event e) {
		if (_waitUntilMouseMoves && !_fadeOutStarted) {
			switch (e.getTypeInt()) {
			case Event.ONMOUSEMOVE:
				// The first move only records the position, with (0,0) treated as not yet
				// recorded. Later moves reporting the same coordinates are ignored, so only a real
				// change of position starts the fade.
				if (_x == 0 && _y == 0) {
					_x = e.getClientX();
					_y = e.getClientY();
				}
				else if (_x == e.getClientX() && _y == e.getClientY()) {
					// pointer hasn't actually moved
				}
				else {
					startFadeOut();
				}
				break;
				
			case Event.ONKEYDOWN:
				startFadeOut();
				break;
			}
		}
		
		super.onBrowserEvent(e);
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		
        s_last = this;
        _displayedAt = System.currentTimeMillis();
		
		boolean startFadeOutNow = !_waitUntilMouseMoves;
		
		// An open modal window forces the fade to start now, even for a message that would wait
		// for the mouse.
		for (ResizableWindow window : Page.getInstance().getWindowManager().getWindows()) {
			if (window.isModal()) {
				startFadeOutNow = true;
				break;
			}
		}
		
		if (startFadeOutNow) {
			startOverrideFadeOut();
		}
	}
	
	@Override
	protected void onUnload() {
		super.onUnload();

		if (this == s_last) {
		    s_last = null;
		}
	}
	
	/**
	 * Acts only on a message attached and shown for more than 1000 ms. For example, one loaded 600
	 * ms ago is left alone.
	 */
	static void fadeOutAnyOpenAcknowledgement() {
	    // if the ack has been displayed for a second already, then go ahead
	    if (s_last != null && !s_last._fadeOutStarted && s_last.isAttached() &&
	        s_last._displayedAt != 0 && System.currentTimeMillis() - s_last._displayedAt > 1000) {
            s_last.startFadeOut();
	    }
    }
	
	private void startFadeOut() {
		// The flag makes repeated calls harmless. Clearing `s_last` stops
		// `fadeOutAnyOpenAcknowledgement` from targeting it again.
		if (!_fadeOutStarted) {
		    _fadeOutStarted = true;
			new AutoCloseTimer(this, _delay);
            s_last = null;
		}
	}
	
	protected void startOverrideFadeOut() {
		// Sets a floor of 1000 ms on the delay: a delay of 300 becomes 1000, while 2000 stays
		// 2000.
		if (_delay < 1000) {
			_delay = 1000;
		}		
		startFadeOut();
	}
	
	public String getID() {
		return getElement().getId();
	}
	
	public void set(Property property, Value value) {
		WidgetUtil.set(this, property, value);
	}
	
	public List<IComponent> getComponents() {
		return null;
	}
	
	public List<IComponent> getComponents(boolean recursive) {
		return null;
	}

	public void add(IComponent component, int index) {
		throw new UnsupportedOperationException();
	}

	public void remove(String id) {
		throw new UnsupportedOperationException();
	}

	public void add(Property property, int index, Value value) {
		throw new UnsupportedOperationException();
	}
	
	public void remove(Property property, int index) {
		throw new UnsupportedOperationException();
	}
	
	public void update(Property property, int index, Value value) {
		throw new UnsupportedOperationException();
	}
	
	public void put(Property property, String key, Value value) {
		WidgetUtil.put(this, property, key, value);
	}

	public void remove(Property property, String key) {
		WidgetUtil.remove(this, property, key);
	}
	
	public void setEventEnabled(EventType eventType, boolean enabled) {		
	}

	public boolean isEnabled(EventType eventType) {
		return false;
	}

	private static final class AutoCloseTimer extends Timer {
		private Acknowledgement _ack;
		private boolean _addedStyle;
		
		private AutoCloseTimer(Acknowledgement ack, int delay) {
			_ack = ack;			
			schedule(delay);
		}
		
		public void run() {
			// If the message was already removed, for example by a click, the timer stops without
			// rescheduling.
			if (!_ack.isAttached()) {
				return;
			}
			
			// The first run adds the fade style and reschedules for 500 ms; the second run removes
			// the panel.
			if (!_addedStyle) {
				_ack.addStyleName("FADE_OUT");
				_addedStyle = true;
				schedule(500);
			}
			else {
				_ack.removeFromParent();
			}
		}
	}

    public void onClick(ClickEvent event) {
        removeFromParent();
    }
}
