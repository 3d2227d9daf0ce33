/*
 * Describes one scripted UI test step as a non-visual component whose settings (step type, target,
 * property name, expected values, delay, text, key, offsets) are stored as properties and sent
 * with the component's values. Each constructor fills the property set its step type needs. The
 * target component is kept as a reference and turned into its rendered id only in toValues. A
 * server step instead runs a ServerStep when an ACTION_PERFORMED event arrives, and any exception
 * is reported to the parent TestDriver as a failure.
 */
package com.ibm.tenx.ui.test;

import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.NonVisualComponent;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.property.TestStepType;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.misc.KeyCode;

public class TestStep extends NonVisualComponent {

    private static final Logger s_log = Logger.getLogger(TestStep.class);

    /**
     * Kept as a reference rather than an id, so the component only needs to be rendered by the
     * time toValues runs.
     */
    private Component _target;

    /**
     * Set only by the ServerStep constructor; fireEvent executes it.
     */
    private ServerStep _step;

    /**
     * Delegates with a post-execution delay of 0.
     */
    public TestStep(TestStepType type, Component target) {
        this(type, target, 0);
    }

    /**
     * Property.SIZE carries targetParentCount and MIN_VALUE the expected value; unlike the shorter
     * constructors, no DELAY is set here.
     */
    public TestStep(TestStepType testType, Component target, int targetParentCount, String property, Object value) {
        _target = target;
        set(Property.TYPE, testType.name());
        set(Property.NAME, property);
        set(Property.MIN_VALUE, value);
        set(Property.SIZE, targetParentCount);
    }

    /**
     * Range form: the expected bounds go into MIN_VALUE and MAX_VALUE.
     */
    public TestStep(TestStepType testType, Component target, int targetParentCount, String property, Number min, Number max) {
        _target = target;
        set(Property.TYPE, testType.name());
        set(Property.NAME, property);
        set(Property.MIN_VALUE, min);
        set(Property.MAX_VALUE, max);
        set(Property.SIZE, targetParentCount);
    }

    /**
     * ASSERT_PROPERTY shorthand with no delay and a parent count of 0.
     */
    public TestStep(Component target, String property, Object value) {
        this(TestStepType.ASSERT_PROPERTY, target, 0);
        set(Property.NAME, property);
        set(Property.MIN_VALUE, value);
    }

    public TestStep(Component target, String property, Number min, Number max) {
        this(TestStepType.ASSERT_PROPERTY, target, 0);
        set(Property.NAME, property);
        set(Property.MIN_VALUE, min);
        set(Property.MAX_VALUE, max);
    }

    /**
     * TYPE step: thenWait becomes DELAY and the text to enter goes into TEXT.
     */
    public TestStep(Component target, String text, int thenWait) {
        this(TestStepType.TYPE, target, thenWait);
        set(Property.TEXT, text);
    }

    /**
     * DRAG step with a fixed 2500 delay; right and down are stored as LEFT and TOP offsets.
     */
    public TestStep(Component target, int right, int down) {
        this(TestStepType.DRAG, target, 2500);
        set(Property.LEFT, right);
        set(Property.TOP, down);
    }

    public TestStep(TestStepType type, Component target, int thenWait) {
        set(Property.TYPE, type.name());
        set(Property.DELAY, thenWait);
        _target = target;
    }

    public TestStep(TestStepType type, Component target, KeyCode key, int thenWait) {
        set(Property.TYPE, type.name());
        set(Property.DELAY, thenWait);
        set(Property.KEY, key);
        _target = target;
    }

    public TestStep(TestStepType type, Component target, int thenWait, Object value) {
        set(Property.TYPE, type.name());
        set(Property.MIN_VALUE, value);
        set(Property.DELAY, thenWait);
        _target = target;
    }

    /**
     * No target is set, so toValues sends no TARGET property.
     */
    public TestStep(TestStepType type, String text) {
        set(Property.TYPE, type.name());
        set(Property.TEXT, text);
    }

    public TestStep(TestStepType type, Component target, String attribute, String value) {
        this(type, target);
        set(Property.ATTRIBUTE, attribute);
        set(Property.VALUE, value);
    }

    /**
     * Server step with a 200 delay and no target.
     */
    public TestStep(ServerStep step) {
        set(Property.TYPE, TestStepType.SERVER_STEP.name());
        set(Property.DELAY, 200);
        _step = step;
    }

    public void setPostExecutionDelay(int milliseconds) {
        set(Property.DELAY, milliseconds);
    }

    @Override
    public ComponentValues toValues() {
        // Resolved here rather than in the constructor, so the id comes from whatever
        // Composite.getRendered returns at send time.
        if (_target != null) {
            set(Property.TARGET, Composite.getRendered(_target).getId());
        }
        return super.toValues();
    }

    @Override
    public void fireEvent(ComponentEvent e) {
        // Only ACTION_PERFORMED triggers the server step; every other event type goes to the
        // superclass.
        if (e.getType() == EventType.ACTION_PERFORMED) {
            try {
                _step.execute();
            } catch (Exception ex) {
                s_log.error(ex);
                TestDriver driver = getDriver();
                String message = ex.getMessage();
                // Exceptions without a message still give the driver a non-null failure text.
                if (message == null) {
                    message = "Unable to display a specified error message, please check your logs.";
                }
                driver.setFailed(message);
            }
        } else {
            super.fireEvent(e);
        }
    }

    /**
     * The cast requires the step to have been added to a TestDriver.
     */
    private TestDriver getDriver() {
        return (TestDriver) getParent();
    }
}
