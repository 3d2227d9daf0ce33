/*
 * Plays a CSS effect on a flow panel in three steps using the BEFORE and ACTIVE style names. The
 * panel starts with BEFORE, and while it is detached any style name it is given keeps BEFORE
 * appended. execute adds BEFORE again, then a timer one millisecond later adds ACTIVE and removes
 * BEFORE, and a second timer removes ACTIVE 1000 ms after that.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.user.client.Timer;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.command.CommandHandler;
import com.ibm.tenx.ui.gwt.shared.command.ComponentCommand;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class EffectPanel extends FlowPanel implements CommandHandler {

	EffectPanel(ComponentValues values) {
		super(values);
		//Apply BEFORE effects right to the element before attach
        setStyleName("BEFORE");
	}

	@Override
	public String getID() {
		return getElement().getId();
	}

	@Override
	public void set(Property property, Value value) {
		WidgetUtil.set(this, property, value);
    }

    @Override
    public void setStyleName(String styleName) {
        // Only before attach: replacing the style name while detached would otherwise drop BEFORE,
        // while once attached the name is set as given. Example: detached, HIGHLIGHT becomes
        // HIGHLIGHT BEFORE.
        if (!isAttached()) {
            if (styleName == null) {
                styleName = "BEFORE";
            } else {
                styleName = styleName + " BEFORE";
            }
        }
        
        super.setStyleName(styleName);
    }

	@Override
	public void execute(ComponentCommand command) {
		//execute sets all BEFORE styles
		addStyleName("BEFORE");
		
		//schedule a delay before playing effects
		new PlayEffects(this);
	}

    @Override
    public void remove(String id) {
        super.remove(id);
    }

    @Override
    public void add(IComponent component, int index) {
        super.add(component, index);
    }

    private static final class PlayEffects extends Timer {

		private EffectPanel _panel;

		private PlayEffects(EffectPanel panel) {
			_panel = panel;
            // The 1 ms delay returns control to the browser, so the BEFORE styles are in place
            // before ACTIVE replaces them.
            schedule(1);
		}

		@Override
		public void run() {
		    //set active style
		    _panel.addStyleName("ACTIVE");
		    
		    //remove before style
			_panel.removeStyleName("BEFORE");
			
			//start removing active style
            new ActiveTimer(_panel, 1000);
		}
	}

    private static final class ActiveTimer extends Timer {

        private EffectPanel _panel;

        private ActiveTimer(EffectPanel panel, int delay) {
            _panel = panel;
            schedule(delay);
        }

        @Override
        public void run() {
            //remove active style
            _panel.removeStyleName("ACTIVE");
        }
    }
}
