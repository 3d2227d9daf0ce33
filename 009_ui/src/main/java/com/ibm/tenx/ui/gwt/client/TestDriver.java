/*
 * Builds a browser-side UI test from component values and runs it one step at a time. The
 * constructor turns each child value into a step object chosen by its type string. execute()
 * resolves the root component, refuses a second run, and hands the steps to a timer that runs them
 * in list order, waiting each step's delay and stopping at the first exception. The outcome goes
 * to a TestListener and, when VALUE_CHANGED is enabled, to a VALUE_CHANGED event carrying the
 * error text, or no data on success. An ERROR property set before or during the run counts as a
 * failure.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.property.TestStepType;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds state for a single run: _started and _complete are never reset, so each instance executes
 * its steps at most once, and later calls only report an error.
 */
class TestDriver implements IComponent {

  /**
   * Static, so it is shared by every driver; each execute() overwrites it, and the text-search
   * asserts read it while steps run.
   */
  private static IComponent s_root = null;
  private String _id;
  private List<TestStep> _steps = new ArrayList<TestStep>();
  private boolean _started;
  private boolean _complete;
  /**
   * Null means no failure so far. It holds the error text from set(ERROR) or from a failing step,
   * and the timer checks it before each step, so setting it mid-run stops the test.
   */
  private String _results;
  /**
   * Only VALUE_CHANGED is tracked. It is fixed at construction because setEventEnabled is a no-op
   * here.
   */
  private boolean _valueChangedEnabled;
  private String _rootId;
  private boolean _autoRun;

  TestDriver(ComponentValues values) {
    _id = values.getId();

    // EventType.valueOf throws IllegalArgumentException on an unknown name. The loop stops at the
    // first VALUE_CHANGED and ignores every other event type.
    ArrayList<Value> enabledEvents = values.getList(Property.ENABLED_EVENTS);
    if (enabledEvents != null) {
      for (Value enabled : enabledEvents) {
        String eventName = ((StringValue) enabled).get();
        EventType eventType = EventType.valueOf(eventName);
        if (eventType == EventType.VALUE_CHANGED) {
          _valueChangedEnabled = true;
          break;
        }
      }
    }

    // The MISC map must be present, because misc.get is called without a null check. autoRun is
    // false when its key is absent.
    Map<String, Value> misc = values.getMap(Property.MISC);
    _rootId = ValueUtil.getString(misc.get("root"));
    _autoRun = misc.containsKey("autoRun") && ValueUtil.getBoolean(misc.get("autoRun"));

    // Steps are kept in the order they arrive, and that order is the execution order used by
    // TestTimer.
    ArrayList<Value> steps = values.getList(Property.COMPONENTS);
    if (steps != null) {
      for (Value v : steps) {
        ComponentValues stepValues = (ComponentValues) v;
        // The TYPE string must exactly match a TestStepType constant name, or valueOf throws and
        // construction fails.
        TestStepType type = TestStepType.valueOf(stepValues.getString(Property.TYPE));
        switch (type) {
          case ASSERT_ATTRIBUTE:
            _steps.add(new AssertAttribute(stepValues));
            break;
          case ASSERT_BOUNDING_RECT_VALUE:
            _steps.add(new AssertBoundingRectValue(stepValues));
            break;
          case ASSERT_COMPUTED_STYLE_VALUE:
            _steps.add(new AssertComputedStyleValue(stepValues));
            break;
          case ASSERT_STYLE_VALUE:
            _steps.add(new AssertStyleValue(stepValues));
            break;
          case ASSERT_NOT_PRESENT:
            _steps.add(new AssertNotPresent(stepValues));
            break;
          case ASSERT_NOT_SHOWING:
            _steps.add(new AssertNotShowing(stepValues));
            break;
          case ASSERT_PRESENT:
            _steps.add(new AssertPresent(stepValues));
            break;
          case ASSERT_PROPERTY:
            _steps.add(new AssertProperty(stepValues));
            break;
          case ASSERT_RELATIVE_BOUND_VALUE:
            _steps.add(new AssertRelativeBoundValue(stepValues));
            break;
          case ASSERT_SHOWING:
            _steps.add(new AssertShowing(stepValues));
            break;
          case ASSERT_STYLE_NOT_PRESENT:
            _steps.add(new AssertStyleNotPresent(stepValues));
            break;
          case ASSERT_STYLE_PRESENT:
            _steps.add(new AssertStylePresent(stepValues));
            break;
          case CLICK:
            _steps.add(new ClickStep(stepValues));
            break;
          case DRAG:
            _steps.add(new DragStep(stepValues));
            break;
          case ENTER:
            _steps.add(new EnterKeyPressStep(stepValues));
            break;
          case GET_RENDERED_VALUE:
            _steps.add(new GetRenderedValueStep(stepValues));
            break;
          case MOUSE_OVER:
            _steps.add(new MouseOverStep(stepValues));
            break;
          case RIGHT_CLICK:
            _steps.add(new RightClickStep(stepValues));
            break;
          case SERVER_STEP:
            _steps.add(new ServerStep(stepValues));
            break;
          case TYPE:
            _steps.add(new TypeStep(stepValues));
            break;
          default:
            // Reached for any enum constant without a case above, so adding a step type needs a
            // case here.
            throw new RuntimeException();
        }
      }
    }
  }

  void execute(TestListener listener) {
    // The root is looked up now rather than in the constructor, so the root component only has to
    // be registered by the time the test is executed.
    s_root = Page.getInstance().getComponent(_rootId);
    if (s_root == null) {
      String error = "Root component not found: " + _rootId;
      listener.onError(new TestResults(error));
      fireValueChanged(error);
    } else if (_started) {
      String error = null;
      if (_complete) {
        error = "Test has already completed!";
      } else {
        error = "Test has already been started!";
      }
      listener.onError(new TestResults(error));
      fireValueChanged(error);
    } else {
      _started = true;
      // An error already stored by set(ERROR) skips running entirely. An empty step list with no
      // error succeeds at once with duration 0.
      if (!_steps.isEmpty() && _results == null) {
        // run the test
        new TestTimer(this, _steps, listener);
      } else {
        // nothing to do
        _complete = true;
        if (_results == null) {
          listener.onSuccess(new TestResults(0));
        } else {
          listener.onError(new TestResults(_results));
        }
        // On the success path _results is null, so the event carries no data, matching the event
        // the timer fires on success.
        fireValueChanged(_results);
      }
    }
  }

  private void fireValueChanged() {
    fireValueChanged(null);
  }

  /**
   * The event data is null for success and a StringValue for failure. The four coordinate
   * arguments are passed as zeros because this is not a mouse event.
   */
  private void fireValueChanged(String error) {
    if (_valueChangedEnabled) {
      Value eventData = null;
      if (error != null) {
        eventData = new StringValue(error);
      }
      ComponentEvent event =
          new ComponentEvent(_id, EventType.VALUE_CHANGED, eventData, 0, 0, 0, 0, null);
      WidgetUtil.fireEvent(event);
    }
  }

  @Override
  public String getID() {
    return _id;
  }

  @Override
  public void set(Property property, Value value) {
    // Every other property is ignored. Because TestTimer.run reads _results before each step, an
    // error set while steps are pending fails the test at the next tick.
    if (property == Property.ERROR) {
      _results = ValueUtil.getString(value);
    }
  }

  @Override
  public List<IComponent> getComponents() {
    return getComponents(false);
  }

  @Override
  public List<IComponent> getComponents(boolean recursive) {
    // Returns a new list whatever the value of recursive, so callers who change it cannot alter
    // the run order held in _steps.
    return new ArrayList<IComponent>(_steps);
  }

  // unsupported component methods
  @Override
  public void add(IComponent component, int index) {}

  @Override
  public void remove(String id) {}

  @Override
  public void add(Property property, int index, Value value) {}

  @Override
  public void remove(Property property, int index) {}

  @Override
  public void remove(Property property, String key) {}

  @Override
  public void update(Property property, int index, Value value) {}

  @Override
  public void put(Property property, String key, Value value) {}

  @Override
  public void setEventEnabled(EventType eventType, boolean enabled) {}

  @Override
  public boolean isEnabled(EventType eventType) {
    // Reports only VALUE_CHANGED, and only when it was listed in ENABLED_EVENTS at construction.
    return (eventType == EventType.VALUE_CHANGED && _valueChangedEnabled);
  }

  boolean isTestComplete() {
    return _complete;
  }

  String getTestResults() {
    return _results;
  }

  boolean isAutoRun() {
    return _autoRun;
  }

  /**
   * Runs the steps. The constructor calls run() directly, so the first step executes inside
   * TestDriver.execute(). Later steps run inline when the previous delay is 0, or from a scheduled
   * timer tick otherwise.
   */
  private static final class TestTimer extends Timer {
    private TestDriver _driver;
    private List<TestStep> _steps;
    private int _stepNum;
    /**
     * Taken when the timer is created, so the reported duration covers all step delays and server
     * waits.
     */
    private long _started = System.currentTimeMillis();
    private TestListener _listener;
    /**
     * True for the one extra pass scheduled after a final ServerStep, so that pass executes
     * nothing and only finishes the test.
     */
    private boolean _waitingOnServerStep;

    private TestTimer(TestDriver driver, List<TestStep> steps, TestListener listener) {
      _driver = driver;
      _steps = steps;
      _listener = listener;

      WidgetUtil.debug("executing test...");

      run();
    }

    @Override
    public void run() {
      // only execute the next test step if our test hasn't failed yet
      String error = _driver._results;
      int delay = 0;
      TestStep step = null;
      // _stepNum is always below the step count here, because every branch that raises it past the
      // last index either stops or sets _waitingOnServerStep first.
      if (error == null && !_waitingOnServerStep) {
        step = _steps.get(_stepNum);
        // The delay is read before execute so it applies after this step succeeds, as the wait
        // before the next step.
        delay = step.getDelay();
        try {
          step.execute();
        } catch (Throwable t) {
          t.printStackTrace();
          // Concatenating with "" turns a null exception message into the text "null", so the
          // error stays non-null and the failure is still recorded.
          error = "" + t.getMessage();

          // mark the target that encountered the failure
          try {
            ((UIObject) step.getTarget()).addStyleName("FAILED");
          } catch (Exception e) {
          }
        }
      }

      // Cleared on every pass. After the waiting pass: error is null, step is null, _stepNum goes
      // from size to size+1, and the final branch ends in success, because a null step is not a
      // ServerStep.
      _waitingOnServerStep = false;

      // This ends the run. Nothing is scheduled again, so later steps never execute.
      if (error != null) {
        // assertion failure, test is complete
        _driver._results = error;
        _driver._complete = true;
        _listener.onError(new TestResults(error));
        _driver.fireValueChanged(error);
      } else {
        // assertion succeeded
        _stepNum++;
        // Example with three steps: once index 2 succeeds, _stepNum becomes 3, which is not below
        // 3, so control falls to the final branch.
        if (_stepNum < _steps.size()) {
          // more assertions to evaluate
          if (delay > 0) {
            schedule(delay);
          } else {
            // Zero-delay steps recurse, so a long stretch of them runs synchronously and adds one
            // stack frame per step.
            run();
          }
        } else {
          // final assertion was successful
          // if the final test step is server step, we have to wait before
          // declaring success...
          if (step instanceof ServerStep) {
            // schedule to run again, but wait for the server to complete
            _waitingOnServerStep = true;
            // Waits the server step's own delay and then makes one more pass. An ERROR set by then
            // is reported as failure; otherwise the test succeeds.
            schedule(delay);
          } else {
            _driver._complete = true;
            // Explicitly null on success, so getTestResults() distinguishes a passed test from a
            // failed one.
            _driver._results = null;
            long ended = System.currentTimeMillis();
            // The duration is in milliseconds from timer creation to this final successful step.
            _listener.onSuccess(new TestResults(ended - _started));
            _driver.fireValueChanged();
          }
        }
      }
    }
  }

  static interface TestListener {
    public void onSuccess(TestResults results);

    public void onError(TestResults results);
  }

  /**
   * Carries either an error text (duration left at 0) or a duration (error left null). The
   * listener tells the cases apart by which callback it receives.
   */
  static final class TestResults {
    long duration;
    String error;

    private TestResults(String error) {
      this.error = error;
    }

    private TestResults(String error, long duration) {
      this.error = error;
      this.duration = duration;
    }

    private TestResults(long duration) {
      this.duration = duration;
    }
  }

  /**
   * Wraps one step's ComponentValues. Its IComponent methods are no-ops, so steps can be returned
   * as the driver's children without supporting any tree operations.
   */
  private static abstract class TestStep implements IComponent {
    private ComponentValues _values;

    protected TestStep(ComponentValues values) {
      _values = values;
    }

    protected String getId() {
      return _values.getId();
    }

    protected String getTargetId() {
      return _values.getString(Property.TARGET);
    }

    protected IComponent getTarget() throws Exception {
      return getTarget(true);
    }

    /**
     * getString and getInt cast this native value, so a value of the wrong type throws
     * ClassCastException, which the timer records as a step failure.
     */
    protected Object getValue(Property prop) {
      return ValueUtil.toNative(_values.getValue(prop));
    }

    protected String getString(Property prop) {
      return (String) getValue(prop);
    }

    /**
     * Unboxing throws NullPointerException when the property is absent.
     */
    protected int getInt(Property prop) {
      return (Integer) getValue(prop);
    }

    /**
     * Reads pixel offsets from the step's MISC map. It returns 0 when the step has no MISC map at
     * all.
     */
    protected int getMiscInt(String prop) {
      Map<String, Value> map = ValueUtil.getMap(_values.getValue(Property.MISC));
      if (map == null) {
        return 0;
      }
      return ValueUtil.getInt(map.get(prop));
    }

    /**
     * With failIfNotFound false, a missing component yields null instead of an exception, which
     * the presence asserts rely on.
     */
    protected IComponent getTarget(boolean failIfNotFound) throws Exception {
      IComponent c = Page.getInstance().getComponent(getTargetId());
      if (c == null && failIfNotFound) {
        throw new Exception("Target component not found: " + getTargetId());
      }
      return c;
    }

    /**
     * Private, but TestTimer can call it because both are nested in the same outer class.
     */
    private int getDelay() {
      return _values.getInt(Property.DELAY);
    }

    protected abstract void execute() throws Exception;

    // IComponent methods...
    @Override
    public String getID() {
      return getId();
    }

    @Override
    public void set(Property property, Value value) {}

    @Override
    public List<IComponent> getComponents() {
      return null;
    }

    @Override
    public List<IComponent> getComponents(boolean recursive) {
      return null;
    }

    @Override
    public void add(IComponent component, int index) {}

    @Override
    public void remove(String id) {}

    @Override
    public void add(Property property, int index, Value value) {}

    @Override
    public void remove(Property property, int index) {}

    @Override
    public void remove(Property property, String key) {}

    @Override
    public void update(Property property, int index, Value value) {}

    @Override
    public void put(Property property, String key, Value value) {}

    @Override
    public void setEventEnabled(EventType eventType, boolean flag) {}

    @Override
    public boolean isEnabled(EventType eventType) {
      return false;
    }

  }

  private static final class AssertNotShowing extends TestStep {
    private AssertNotShowing(ComponentValues values) {
      super(values);
    }

    @Override
    protected void execute() throws Exception {
      // A TEXT value switches to a search by exact text across the root's component tree;
      // otherwise the TARGET component is checked.
      String text = getString(Property.TEXT);
      if (text != null) {
        WidgetUtil.debug("asserting " + text + " is not showing...");
        // Every HasText component whose text equals the expected string is checked. Any one of
        // them still showing fails the step.
        for (IComponent c : s_root.getComponents(true)) {
          if (c instanceof HasText && text.equals(((HasText) c).getText())) {
            if (AssertShowing.isShowing(c)) {
              throw new Exception("Text is still showing: " + text);
            }
          }
        }
      } else {
        WidgetUtil.debug("asserting " + getTargetId() + " is not showing...");
        // A target that is missing or detached passes, since it cannot be showing.
        IComponent target = getTarget(false);
        if (target != null) {
          if (isAttached(target)) {
            if (target instanceof Widget) {
              Widget parent = (Widget) target;
              // Walks up the widget parents; the first hidden ancestor proves the target is not
              // showing.
              while (parent != null) {
                if (!parent.isVisible()) {
                  // it's hidden, so we're done
                  return;
                }
                parent = parent.getParent();
              }
            } else {
              // A UIObject that is not a Widget has no widget parent, so the DOM elements are
              // walked instead, checked with UIObject.isVisible.
              Element parent = ((UIObject) target).getElement();
              while (parent != null) {
                if (!UIObject.isVisible(parent)) {
                  // it's hidden, so we're done
                  return;
                }
                parent = parent.getParentElement();
              }
            }
            // Reached only when every ancestor up to the top was visible.
            throw new Exception(getTargetId() + " is still showing!");
          }
        }
      }
    }

    /**
     * Widgets report their own attached state. Other UIObjects count as attached only if the Page
     * root element is one of their DOM ancestors.
     */
    private static final boolean isAttached(IComponent c) {
      if (c instanceof Widget) {
        return ((Widget) c).isAttached();
      } else {
        Element e = ((UIObject) c).getElement();
        while (e != null) {
          if (e == Page.getInstance().getRoot().getElement()) {
            return true;
          }
          e = e.getParentElement();
        }
        return false;
      }
    }
  }

  private static final class AssertNotPresent extends TestStep {
    private AssertNotPresent(ComponentValues values) {
      super(values);
    }

    @Override
    protected void execute() throws Exception {
      WidgetUtil.debug("asserting " + getTargetId() + " is not present...");
      IComponent target = getTarget(false);
      if (target != null) {
        throw new Exception(getTargetId() + " is still present!");
      }
    }
  }

  private static final class AssertPresent extends TestStep {
    private AssertPresent(ComponentValues values) {
      super(values);
    }

    @Override
    protected void execute() throws Exception {
      WidgetUtil.debug("asserting " + getTargetId() + " is present...");
      IComponent target = getTarget(false);
      if (target == null) {
        throw new Exception(getTargetId() + " is not present!");
      }
    }
  }

  private static final class AssertStyleNotPresent extends TestStep {
    private String _value;

    protected AssertStyleNotPresent(ComponentValues values) {
      super(values);
      // The style name to look for is carried in MIN_VALUE.
      _value = ValueUtil.getString(values.getValue(Property.MIN_VALUE));
    }

    @Override
    protected void execute() throws Exception {
      WidgetUtil.debug("asserting " + getTargetId() + " does not contain style...");
      IComponent target = getTarget(false);
      Element e = ((UIObject) target).getElement();
      String current = e.getAttribute("class");
      // This is a substring test on the whole class attribute, so expecting "btn" also matches a
      // class "btn-primary".
      if (current.contains(_value)) {
        throw new Exception(getTargetId() + " contains the style " + _value + "!");
      }
    }
  }

  private static final class AssertStylePresent extends TestStep {
    private String _value;

    protected AssertStylePresent(ComponentValues values) {
      super(values);
      _value = ValueUtil.getString(values.getValue(Property.MIN_VALUE));
    }

    @Override
    protected void execute() throws Exception {
      WidgetUtil.debug("asserting " + getTargetId() + " contains style...");
      IComponent target = getTarget(false);
      Element e = ((UIObject) target).getElement();
      String current = e.getAttribute("class");
      // Also a substring test, so a longer class name containing _value satisfies it.
      if (!current.contains(_value)) {
        throw new Exception(getTargetId() + " does not contain the style " + _value + "!");
      }
    }
  }

  private static final class AssertProperty extends TestStep {
    private String _property;
    private Object _valueOrMinValue;
    private Object _maxValue;

    private AssertProperty(ComponentValues values) {
      super(values);
      // With MAX_VALUE absent, MIN_VALUE is the exact expected value. With it present, the two
      // bounds define an inclusive range.
      _property = values.getString(Property.NAME);
      _valueOrMinValue = ValueUtil.toNative(values.getValue(Property.MIN_VALUE));
      _maxValue = ValueUtil.toNative(values.getValue(Property.MAX_VALUE));
    }

    @Override
    protected void execute() throws Exception {
      if (_maxValue == null) {
        WidgetUtil.debug(
            "asserting " + getTargetId() + "." + _property + " = " + _valueOrMinValue + "...");
      } else {
        WidgetUtil
            .debug("asserting " + getTargetId() + "." + _property + " between " + _valueOrMinValue
                + " and " + _maxValue + "...");
      }
      UIObject target = (UIObject) getTarget();
      Object targetValue = null;
      // Only the property names in this chain are supported; any other name fails the step through
      // the final else.
      if (_property.equals("for")) {
        targetValue = target.getElement().getAttribute("for");
      } else if (_property.equals("height")) {
        targetValue = target.getOffsetHeight();
      } else if (_property.equals("absLeft")) {
        targetValue = target.getAbsoluteLeft();
      } else if (_property.equals("offLeft")) {
        targetValue = target.getElement().getOffsetLeft();
      } else if (_property.equals("text")) {
        // A target that is this package's Label, or that lacks HasText, is compared on raw inner
        // HTML, so any markup is part of the value.
        if (target instanceof HasText && !(target instanceof Label)) {
          targetValue = ((HasText) target).getText();
        } else {
          targetValue = target.getElement().getInnerHTML();
        }
      } else if (_property.equals("absTop")) {
        targetValue = target.getAbsoluteTop();
      } else if (_property.equals("offTop")) {
        targetValue = target.getElement().getOffsetTop();
      } else if (_property.equals("width")) {
        targetValue = target.getOffsetWidth();
      } else if (_property.equals("zIndex")) {
        // An empty or unset inline zIndex counts as 0, so expecting 0 passes for elements with no
        // z-index style.
        targetValue = 0; // default to 0 if it's not explicitly set
        if (target.getElement().getStyle().getZIndex() != null
            && target.getElement().getStyle().getZIndex().length() > 0)
          targetValue = Integer.parseInt(target.getElement().getStyle().getZIndex());
      } else {
        throw new Exception("Don't know how to get the value of " + _property + "!");
      }
      if (_maxValue == null) {
        if (!WidgetUtil.equals(targetValue, _valueOrMinValue)) {
          throw new Exception(getTargetId() + "." + _property + " = " + targetValue
              + " (expecting " + _valueOrMinValue + ")");
        }
      } else {
        if (targetValue == null) {
          throw new Exception(getTargetId() + "." + _property + " = " + targetValue
              + " (expecting " + _valueOrMinValue + ")");
        } else if (!(targetValue instanceof Number)) {
          throw new Exception(getTargetId() + "." + _property + " is not a number!");
        } else {
          Number targetNumber = (Number) targetValue;
          // The range is inclusive and compared after intValue truncation: with bounds 9.7 and 20,
          // the lower bound becomes 9, so a value of 9 passes.
          if (targetNumber.intValue() < ((Number) _valueOrMinValue).intValue()
              || targetNumber.intValue() > ((Number) _maxValue).intValue()) {
            throw new Exception(getTargetId() + "." + _property + " = " + targetValue
                + " (expecting it to be between " + _valueOrMinValue + " and " + _maxValue + ")");
          }
        }
      }
    }
  }

  private static class AssertStyleValue extends TestStep {
    protected String _property;
    protected Object _valueOrMinValue;
    protected Object _maxValue;
    protected Object _parentCount;

    protected AssertStyleValue(ComponentValues values) {
      super(values);
      _property = values.getString(Property.NAME);
      _valueOrMinValue = ValueUtil.toNative(values.getValue(Property.MIN_VALUE));
      _maxValue = ValueUtil.toNative(values.getValue(Property.MAX_VALUE));
      // SIZE holds how many ancestor levels to climb before reading the style.
      _parentCount = ValueUtil.toNative(values.getValue(Property.SIZE));
    }

    protected String getTargetName() {
      // For example, target "foo", parent count 2 and property width give the label
      // "(foo^2).style.width".
      String parentCountSuffix = (_parentCount == null) ? "" : ("^" + _parentCount);
      return "(" + getTargetId() + parentCountSuffix + ").style." + _property;
    }

    protected Object getTargetValue(Element elem, String prop) {
      return WidgetUtil.getStyleValue(elem, prop);
    }

    @Override
    protected void execute() throws Exception {
      if (_maxValue == null) {
        WidgetUtil.debug("asserting " + getTargetName() + " = " + _valueOrMinValue + "...");
      } else {
        WidgetUtil.debug("asserting " + getTargetName() + " between " + _valueOrMinValue + " and "
            + _maxValue + "...");
      }
      UIObject target = (UIObject) getTarget();

      Element elem = target.getElement();
      if (_parentCount != null) {
        // walk up the ancestor nodes
        int count = ((Number) _parentCount).intValue();
        // A count of 2 reads from the grandparent of the target's element.
        for (int index = 0; index < count; index++) {
          elem = elem.getParentElement();
        }
      }

      Object targetValue = getTargetValue(elem, _property);

      if (_maxValue == null) {
        // The values are compared as strings, so an Integer 10 and the text "10" are equal, and
        // two nulls both become "null" and match.
        if ((targetValue == null && _valueOrMinValue != null)
            || (targetValue != null && _valueOrMinValue == null)
            || !("" + targetValue).equals("" + _valueOrMinValue)) {
          throw new Exception(
              getTargetName() + " = " + targetValue + " (expecting " + _valueOrMinValue + ")");
        }
      } else {
        if (targetValue == null) {
          throw new Exception(getTargetName() + " = " + targetValue
              + " (expecting it to be between " + _valueOrMinValue + " and " + _maxValue + ")");
        } else {
          if (!(targetValue instanceof Number)) {
            // The text must parse as a double. Text such as "12px" throws NumberFormatException,
            // which the timer reports as a failure.
            targetValue = Double.valueOf("" + targetValue);
          }

          Number targetNumber = (Number) targetValue;
          // Inclusive bounds compared as doubles. Both bounds must be numbers, or the cast throws.
          if (targetNumber.doubleValue() < ((Number) _valueOrMinValue).doubleValue()
              || targetNumber.doubleValue() > ((Number) _maxValue).doubleValue()) {
            throw new Exception(getTargetName() + " = " + targetValue
                + " (expecting it to be between " + _valueOrMinValue + " and " + _maxValue + ")");
          }
        }
      }
    }
  }

  private static class AssertAttribute extends TestStep {
    protected AssertAttribute(ComponentValues values) {
      super(values);
    }

    @Override
    protected void execute() throws Exception {
      String attribute = getString(Property.ATTRIBUTE);
      String expected = getString(Property.VALUE);
      // A blank expected value becomes null, just as a blank actual value does below, so empty,
      // blank and absent attributes all compare as equal.
      if (expected != null && expected.trim().length() == 0) {
        expected = null;
      }
      WidgetUtil.debug("asserting attribute \"" + attribute + "\" is set to \"" + expected + "\"...");

      IComponent target = getTarget();
      Element element = ((UIObject) target).getElement();
      String actual = element.getAttribute(attribute);
      if (actual != null && actual.trim().length() == 0) {
        actual = null;
      }
      if (!WidgetUtil.equals(actual, expected)) {
          throw new Exception("Expecting element attribute \"" + attribute + "\" to be set to \""
              + expected + "\" (is actually \"" + actual + "\").");
      }
    }
  }

  /**
   * Reuses AssertStyleValue.execute and changes only the label and the value getter, so the
   * comparison rules are identical.
   */
  private static final class AssertComputedStyleValue extends AssertStyleValue {
    protected AssertComputedStyleValue(ComponentValues values) {
      super(values);
    }

    @Override
    protected String getTargetName() {
      String parentCountSuffix = (_parentCount == null) ? "" : ("^" + _parentCount);
      return "window.getComputedStyle(" + getTargetId() + parentCountSuffix + ")." + _property;
    }

    @Override
    protected Object getTargetValue(Element elem, String prop) {
      return WidgetUtil.getComputedStyleValue(elem, prop);
    }
  }

  private static class AssertRelativeBoundValue extends TestStep {
    protected String _property;
    protected Object _minValue;
    protected Object _maxValue;
    protected Object _parentCount;

    protected AssertRelativeBoundValue(ComponentValues values) {
      super(values);
      _property = values.getString(Property.NAME);
      _minValue = ValueUtil.toNative(values.getValue(Property.MIN_VALUE));
      _maxValue = ValueUtil.toNative(values.getValue(Property.MAX_VALUE));
      _parentCount = ValueUtil.toNative(values.getValue(Property.SIZE));
    }

    protected String getTargetName() {
      String parentCountSuffix = (_parentCount == null) ? "" : ("^" + _parentCount);
      return "RELATIVE_BOUND(" + getTargetId() + parentCountSuffix + ")." + _property;
    }

    protected Object getTargetValue(Element elem, String prop) {
      return WidgetUtil.getRelativeBoundValue(elem, prop);
    }

    @Override
    protected void execute() throws Exception {
      // Both bounds must be set, since equals is called on _minValue. Equal bounds select exact
      // matching; different bounds select an inclusive range.
      if (_minValue.equals(_maxValue)) {
        WidgetUtil.debug("asserting " + getTargetName() + " = " + _minValue + "...");
      } else {
        WidgetUtil.debug("asserting " + getTargetName() + " between " + _minValue + " and " + _maxValue + "...");
      }
      UIObject target = (UIObject) getTarget();

      Element elem = target.getElement();
      if (_parentCount != null) {
        // walk up the ancestor nodes
        int count = ((Number) _parentCount).intValue();
        for (int index = 0; index < count; index++) {
          elem = elem.getParentElement();
        }
      }

      Object targetValue = getTargetValue(elem, _property);
      // Non-numeric results are parsed from their text, so the value must be plain numeric text.
      if (!(targetValue instanceof Number)) {
        targetValue = Double.valueOf("" + targetValue);
      }

      Number targetNumber = (Number) targetValue;
      if (_minValue.equals(_maxValue)) {
        // Exact mode uses equals on boxed values, so the types must match: an Integer 5 bound does
        // not equal a measured Double 5.0.
        if (!_minValue.equals(targetNumber)) {
          throw new Exception(getTargetName() + " = " + targetValue + " (expecting " + _minValue + ")");
        }
      } else {
        if (targetValue == null) {
          throw new Exception(getTargetName() + " = " + targetValue + " (expecting it to be between " + _minValue + " and " + _maxValue + ")");
        } else if (targetNumber.doubleValue() < ((Number) _minValue).doubleValue() || targetNumber.doubleValue() > ((Number) _maxValue).doubleValue()) {
          throw new Exception(getTargetName() + " = " + targetValue + " (expecting it to be between " + _minValue + " and " + _maxValue + ")");
        }
      }
    }
  }

  /**
   * Same comparison rules as AssertRelativeBoundValue; only the label and the value source,
   * WidgetUtil.getBoundingRectValue, differ.
   */
  private static class AssertBoundingRectValue extends TestStep {
    protected String _property;
    protected Object _minValue;
    protected Object _maxValue;
    protected Object _parentCount;

    protected AssertBoundingRectValue(ComponentValues values) {
      super(values);
      _property = values.getString(Property.NAME);
      _minValue = ValueUtil.toNative(values.getValue(Property.MIN_VALUE));
      _maxValue = ValueUtil.toNative(values.getValue(Property.MAX_VALUE));
      _parentCount = ValueUtil.toNative(values.getValue(Property.SIZE));
    }

    protected String getTargetName() {
      String parentCountSuffix = (_parentCount == null) ? "" : ("^" + _parentCount);
      return "BOUNDING_RECT(" + getTargetId() + parentCountSuffix + ")." + _property;
    }

    protected Object getTargetValue(Element elem, String prop) {
      return WidgetUtil.getBoundingRectValue(elem, prop);
    }

    @Override
    protected void execute() throws Exception {
      if (_minValue.equals(_maxValue)) {
        WidgetUtil.debug("asserting " + getTargetName() + " = " + _minValue + "...");
      } else {
        WidgetUtil.debug("asserting " + getTargetName() + " between " + _minValue + " and " + _maxValue + "...");
      }
      UIObject target = (UIObject) getTarget();

      Element elem = target.getElement();
      if (_parentCount != null) {
        // walk up the ancestor nodes
        int count = ((Number) _parentCount).intValue();
        for (int index = 0; index < count; index++) {
          elem = elem.getParentElement();
        }
      }

      Object targetValue = getTargetValue(elem, _property);
      if (!(targetValue instanceof Number)) {
        targetValue = Double.valueOf("" + targetValue);
      }

      Number targetNumber = (Number) targetValue;
      // As in the relative-bound step, equal bounds mean an exact equals match that is sensitive
      // to the boxed number type.
      if (_minValue.equals(_maxValue)) {
        if (!_minValue.equals(targetNumber)) {
          throw new Exception(getTargetName() + " = " + targetValue + " (expecting " + _minValue + ")");
        }
      } else {
        if (targetValue == null) {
          throw new Exception(getTargetName() + " = " + targetValue + " (expecting it to be between " + _minValue + " and " + _maxValue + ")");
        } else if (targetNumber.doubleValue() < ((Number) _minValue).doubleValue() || targetNumber.doubleValue() > ((Number) _maxValue).doubleValue()) {
          throw new Exception(getTargetName() + " = " + targetValue + " (expecting it to be between " + _minValue + " and " + _maxValue + ")");
        }
      }
    }
  }

  private static final class AssertShowing extends TestStep {
    private AssertShowing(ComponentValues values) {
      super(values);
    }

    @Override
    protected void execute() throws Exception {
      String text = getString(Property.TEXT);
      if (text != null) {
        WidgetUtil.debug("asserting " + text + " is showing...");
        // Passes on the first matching component that is showing. If none is showing, it falls
        // back to a plain DOM text search.
        for (IComponent c : s_root.getComponents(true)) {
          if (c instanceof HasText && text.equals(((HasText) c).getText())) {
            if (isShowing(c)) {
              return;
            }
          }
        }
        // if we get this far, search our HTML for plain text
        Element root = RootPanel.getBodyElement();
        // The fallback checks only whether the text exists somewhere under the body, not whether
        // it is visible.
        if (!hasText(root, text)) {
          throw new Exception("Text not shown: " + text);
        }
      } else {
        WidgetUtil.debug("asserting " + getTargetId() + " is showing...");
        if (!isShowing(getTarget())) {
          throw new Exception(getTargetId() + " is not shown!");
        }
      }
    }

    /**
     * A depth-first search. A node matches when its own node value (as for text nodes) or, for
     * elements, its whole inner text equals the string exactly.
     */
    private static boolean hasText(Node e, String text) {
      if (e.getNodeValue() != null && e.getNodeValue().equals(text)) {
        return true;
      } else if (e instanceof Element && ((Element) e).getInnerText() != null
          && ((Element) e).getInnerText().equals(text)) {
        return true;
      }
      int numChildren = e.getChildCount();
      for (int i = 0; i < numChildren; i++) {
        if (hasText(e.getChild(i), text)) {
          return true;
        }
      }
      return false;
    }

    /**
     * Checks visibility of the target and its ancestors only. Unlike AssertNotShowing, it does not
     * check whether the target is attached.
     */
    private static boolean isShowing(IComponent c) {
      if (c instanceof Widget) {
        Widget parent = (Widget) c;
        while (parent != null) {
          if (!parent.isVisible()) {
            return false;
          }
          parent = parent.getParent();
        }
        return true;
      } else {
        Element parent = ((UIObject) c).getElement();
        while (parent != null) {
          if (!UIObject.isVisible(parent)) {
            return false;
          }
          parent = parent.getParentElement();
        }
        return true;
      }
    }
  }

  private static final class EnterKeyPressStep extends TestStep {
    private EnterKeyPressStep(ComponentValues values) {
      super(values);
    }

    @Override
    protected void execute() throws Exception {
      WidgetUtil.debug("pressing key on " + getTargetId() + "...");
      IComponent target = getTarget();
      if (target instanceof UIObject) {
        pressEnterKey(((UIObject) target).getElement());
      }
    }

    /**
     * Dispatches a generic HTMLEvents keydown with keyCode 13 set on it. Wrapping the dispatch in
     * $entry runs handlers through GWT's entry point, so its uncaught-exception handling applies.
     */
    private static native void pressEnterKey(Element element) /*-{

		var event = $doc.createEvent('HTMLEvents');
		var ENTER = 13;
		event.initEvent('keydown', true, true);

		$entry(function() {
			event.keyCode = ENTER;
			element.dispatchEvent(event);
		})();
    }-*/;
  }

  private static final class ClickStep extends TestStep {
    private String _leftOrRight; // for range sliders

    private ClickStep(ComponentValues values) {
      super(values);

      // For range sliders, MIN_VALUE carries "left" or "right" to choose which handle the click
      // targets.
      _leftOrRight = values.getString(Property.MIN_VALUE);
    }

    @Override
    protected void execute() throws Exception {
      WidgetUtil.debug("clicking " + getTargetId() + "...");
      IComponent target = getTarget();

      // For a DateRangeSlider, the handle is chosen first and then clicked 1 pixel inside its
      // top-left corner through the direct press-and-release path.
      if (target instanceof DateRangeSlider) {
        Element targetSlider = ((UIObject) getTarget()).getElement();

        // set the direction of the slider for subsequent queries
        setDirection(targetSlider, _leftOrRight);
        Element sliderArrow = getRangeSlider(targetSlider);

        int clientX = sliderArrow.getAbsoluteLeft();
        int clientY = sliderArrow.getAbsoluteTop();
        clickElement(Page.getInstance().getRoot().getElement(), sliderArrow, clientX + 1, clientY + 1, false);
        return;
      }

      Element e = null;
      // Buttons take the deferred path in clickElement; every other target gets mousedown and
      // mouseup dispatched directly.
      boolean useElementAtPoint = !(target instanceof Button);

      if (target instanceof CanvasElement) {
        e = ((CanvasElement) target).getCanvas().getElement();
      } else if (target instanceof CanvasConnection) {
        e = ((CanvasConnection) target).getCanvas().getElement();
      } else {
        e = ((UIObject) target).getElement();
      }

      int x = e.getAbsoluteLeft();
      int y = e.getAbsoluteTop();

      // Canvas items are positioned relative to their canvas, so their left and top offsets are
      // added to the canvas element's page position.
      if (target instanceof CanvasElement) {
        x += ((CanvasElement) target).getLeft();
        y += ((CanvasElement) target).getTop();
      } else if (target instanceof CanvasConnection) {
        x += ((CanvasConnection) target).getLeft();
        y += ((CanvasConnection) target).getTop();
      }

      // Optional pixel offsets from the MISC map. An element at (100,50) with over 5 and down 3 is
      // clicked at (105,53).
      int over = getMiscInt("over");
      int down = getMiscInt("down");

      x += over;
      y += down;

      clickElement(Page.getInstance().getRoot().getElement(), e, x, y, useElementAtPoint);
    }

    /**
     * Uses the page's jQuery ($wnd.$) and its rangeSlider widget, found by the element's id, to
     * return the handle element.
     */
    private static native Element getRangeSlider(Element element) /*-{
      var slider = $wnd.$('#' + element.id);
      return slider.rangeSlider("widget").find(".ui-slider-handle");
    }-*/;

    /**
     * Sets the slider's arrows option to position 0 for "left" and 1 for any other value,
     * including null.
     */
    private static native void setDirection(Element element, String leftOrRight) /*-{
      var slider = $wnd.$('#' + element.id);
      slider.rangeSlider("option", "arrows", {
        pos : leftOrRight == "left" ? 0 : 1
      });
    }-*/;

    /**
     * In direct mode, mousedown then mouseup go to the element at (x,y). In the other mode, this
     * method dispatches only a mousedown at (x-1,y-1) and a mousemove to (x,y); the final
     * dispatches are armed on the element only after a mouseup reaches root, and each listener
     * removes itself so it fires once.
     */
    private static native void clickElement(Element root, Element element, int x, int y, boolean useElementAtPoint) /*-{
      var clickEvent = $doc.createEvent('MouseEvents');
      clickEvent.initMouseEvent('mousedown', true, true, $wnd, 1, x, y, x, y, false, false, false, false, 0, null);
      function simulate() {
        element.removeEventListener('mouseup', simulate);
        element.dispatchEvent(clickEvent);

        clickEvent = $doc.createEvent('MouseEvents');
        clickEvent.initMouseEvent('mouseup', true, true, $wnd, 1, x, y, x, y, false, false, false, false, 0, null);
        element.dispatchEvent(clickEvent);
      }
      if (useElementAtPoint) {
        simulate();
      } else {
        root.addEventListener('mouseup', function onRootMouseUp() {
          root.removeEventListener('mouseup', onRootMouseUp);
          element.addEventListener('mouseup', simulate);
        });

        clickEvent = $doc.createEvent('MouseEvents');
        clickEvent.initMouseEvent('mousedown', true, true, $wnd, 1, x - 1, y - 1, x - 1, y - 1, false, false, false, false, 0, null);
        element.dispatchEvent(clickEvent);
        clickEvent = $doc.createEvent('MouseEvents');
        clickEvent.initMouseEvent('mousemove', true, true, $wnd, 1, x, y, x, y, false, false, false, false, 0, null);
        element.dispatchEvent(clickEvent);
      }
    }-*/;
  }

  private static final class DragStep extends TestStep {
    private DragStep(ComponentValues values) {
      super(values);
    }

    @Override
    protected void execute() throws Exception {
      WidgetUtil.debug("performing drag...");
      // Start offsets from the MISC map. Negative values count back from the right or bottom edge:
      // at absolute left 10 with width 200, startLeft -5 gives 205.
      int startLeft = getMiscInt("startLeft");
      int startTop = getMiscInt("startTop");

      UIObject target = (UIObject) getTarget();

      if (target instanceof DateRangeSlider) {
        // FIXME: using getFirstChildElement() is rather brittle when the
        // underlying implementation of the DateRangeSlider changes
        Element element = target.getElement().getFirstChildElement().getFirstChildElement().getNextSiblingElement();
        startLeft = element.getAbsoluteLeft() + startLeft;
        startTop = element.getAbsoluteTop() + startTop;
      } else {
        if (startLeft >= 0) {
          startLeft = target.getAbsoluteLeft() + startLeft;
        } else {
          startLeft = target.getAbsoluteLeft() + target.getOffsetWidth() + startLeft;
        }
        if (startTop >= 0) {
          startTop = target.getAbsoluteTop() + startTop;
        } else {
          startTop = target.getAbsoluteTop() + target.getOffsetHeight() + startTop;
        }
      }
      WidgetUtil.debug("startLeft " + startLeft);
      // LEFT and TOP are drag distances. execute returns as soon as the timer is scheduled, so the
      // drag is still running when the next step starts unless this step's delay covers it.
      new DragTimer(target, startLeft, startTop, getInt(Property.LEFT), getInt(Property.TOP));
    }
  }

  private static final class GetRenderedValueStep extends TestStep {
    private GetRenderedValueStep(ComponentValues values) {
      super(values);
    }

    @Override
    protected void execute() throws Exception {
      // The NAME text is mapped to a Property, and the measured value is sent back as a
      // VALUE_CHANGED event carrying this step's own id.
      Property property = Property.getProperty(getString(Property.NAME));
      WidgetUtil.debug("getting rendered value of " + getTargetId() + "." + property + "...");
      UIObject target = (UIObject) getTarget();
      Object targetValue = null;
      if (property == Property.HEIGHT) {
        targetValue = WidgetUtil.toInt(target.getOffsetHeight());
      } else if (property == Property.LEFT) {
        targetValue = WidgetUtil.toInt(target.getAbsoluteLeft());
      } else if (property == Property.SCROLL_HEIGHT) {
        targetValue = WidgetUtil.toInt(target.getElement().getScrollHeight());
      } else if (property == Property.SCROLL_WIDTH) {
        targetValue = WidgetUtil.toInt(target.getElement().getScrollWidth());
      } else if (property == Property.SCROLL_LEFT) {
        targetValue = WidgetUtil.toInt(target.getElement().getScrollLeft());
      } else if (property == Property.SCROLL_TOP) {
        targetValue = WidgetUtil.toInt(target.getElement().getScrollTop());
      } else if (property == Property.TOP) {
        targetValue = WidgetUtil.toInt(target.getAbsoluteTop());
      } else if (property == Property.WIDTH) {
        targetValue = WidgetUtil.toInt(target.getOffsetWidth());
      } else {
        throw new RuntimeException("Don't know how to get the rendered value of " + property + "!");
      }
      Value eventData = ValueUtil.toValue(targetValue);
      ComponentEvent event =
          new ComponentEvent(getId(), EventType.VALUE_CHANGED, eventData, 0, 0, 0, 0, null);
      WidgetUtil.fireEvent(event);
    }
  }

  private static final class MouseOverStep extends TestStep {
    private MouseOverStep(ComponentValues values) {
      super(values);
    }

    @Override
    protected void execute() throws Exception {
      WidgetUtil.debug("mousing-over " + getTargetId() + "...");
      UIObject w = (UIObject) getTarget();
      int clientX = w.getAbsoluteLeft();
      int clientY = w.getAbsoluteTop();
      // Targets a point 5 pixels inside the element's top-left corner.
      mouseOverElement(w.getElement(), clientX + 5, clientY + 5);
    }

    private static native void mouseOverElement(Element element, int x, int y) /*-{
      var mouseOverEvent = $doc.createEvent('MouseEvents');
      mouseOverEvent.initMouseEvent('mouseover', true, true, $wnd, 1, x, y, x, y, false, false,
          false, false, 0, null);
      element.dispatchEvent(mouseOverEvent);
    }-*/;
  }

  private static final class RightClickStep extends TestStep {
    private RightClickStep(ComponentValues values) {
      super(values);
    }

    @Override
    protected void execute() throws Exception {
      WidgetUtil.debug("right-clicking " + getTargetId() + "...");
      UIObject w = (UIObject) getTarget();
      int clientX = w.getAbsoluteLeft();
      int clientY = w.getAbsoluteTop();
      rightClickElement(w.getElement(), clientX + 5, clientY + 5);
    }

    /**
     * Button 2 marks these as right-button events. Only mousedown and mouseup are dispatched; no
     * contextmenu event is created.
     */
    private static native void rightClickElement(Element element, int x, int y) /*-{
      var rightClickEvent = $doc.createEvent('MouseEvents');
      rightClickEvent.initMouseEvent('mousedown', true, true, $wnd, 1, x, y, x, y, false, false,
          false, false, 2, null);

      function simulate() {
        element.dispatchEvent(rightClickEvent);

        rightClickEvent = $doc.createEvent('MouseEvents');
        rightClickEvent.initMouseEvent('mouseup', true, true, $wnd, 1, x, y, x, y, false, false,
            false, false, 2, null);

        element.dispatchEvent(rightClickEvent);
      }

      simulate();
    }-*/;
  }

  private static final class TypeStep extends TestStep {
    private TypeStep(ComponentValues values) {
      super(values);
    }

    @Override
    protected void execute() throws Exception {
      WidgetUtil.debug("typing into component...");
      IComponent target = getTarget();
      // The one-argument HasValue.setValue does not fire a ValueChangeEvent, so a native change
      // event is dispatched afterwards to notify listeners.
      if (target instanceof HasValue) {
        ((HasValue) target).setValue(getString(Property.TEXT));
        fireOnChange(((UIObject) target).getElement());
      } else {
        throw new Exception(
            "Don't know how to type into " + getTargetId() + " (does not implement HasValue)!");
      }
    }

    private static native void fireOnChange(Element element) /*-{
		var event = $doc.createEvent('HTMLEvents');
		event.initEvent('change', true, true);
		element.dispatchEvent(event);
    }-*/;
  }

  /**
   * Only fires the event. The server's work is not observed here, so the timer either moves on
   * after this step's delay or, when this is the last step, waits that delay once before declaring
   * success.
   */
  static final class ServerStep extends TestStep {
    private ServerStep(ComponentValues values) {
      super(values);
    }

    @Override
    protected void execute() throws Exception {
      WidgetUtil.debug("executing server step...");
      // fire an action event for this step so the server side runs it
      ComponentEvent event =
          new ComponentEvent(getId(), EventType.ACTION_PERFORMED, null, 0, 0, 0, 0, null);
      WidgetUtil.fireEvent(event);
    }
  }

  private static final class DragTimer extends Timer {
    private UIObject _target;
    /**
     * 2000 ms spread over 100 events gives one event every 20 ms.
     */
    private int _duration = 2000;
    private int _numEvents = 100;
    private int _eventNum = 0;
    private int _startLeft;
    private int _startTop;
    private double _leftIncrement;
    private double _topIncrement;

    private DragTimer(UIObject target, int startLeft, int startTop, int right, int down) {
      _target = target;

      _startLeft = startLeft;
      _startTop = startTop;

      int endLeft = _startLeft + right;
      int endTop = _startTop + down;

      // Per-event step in pixels: a drag of 150 to the right moves 1.5 pixels per event.
      _leftIncrement = (double) (endLeft - _startLeft) / _numEvents;
      _topIncrement = (double) (endTop - _startTop) / _numEvents;

      // Clamped to at least 1 ms in case the duration is smaller than the event count.
      int ms = Math.max(_duration / _numEvents, 1);
      scheduleRepeating(ms);
    }

    @Override
    public void run() {
      _eventNum++;

      // The int cast truncates. At event 100 the point is start plus the full distance, for
      // example start + 1.5 × 100 = start + 150.
      int left = (int) (_startLeft + (_leftIncrement * _eventNum));
      int top = (int) (_startTop + (_topIncrement * _eventNum));

      // Event 1 is mousedown, one increment past the start point; events 2 to 99 are mousemoves;
      // event 100 is mouseup.
      if (_eventNum == 1) {
        if (_target instanceof DateRangeSlider) {
          Element element = _target.getElement().getFirstChildElement().getFirstChildElement().getNextSiblingElement();
          doMouseDown(element, left, top);
        } else {
          doMouseDown(_target.getElement(), left, top);
        }
      } else if (_eventNum == _numEvents) {
        try {
          if (_target instanceof DateRangeSlider) {
            Element element = _target.getElement()
                .getFirstChildElement()
                .getFirstChildElement()
                .getNextSiblingElement();
            doMouseUp(element, left, top);
          } else {
            doMouseUp(_target.getElement(), left, top);
          }
        } finally {
          // In a finally block, so the repeating timer stops even if dispatching the mouseup
          // throws.
          cancel();
        }
      } else {
        if (_target instanceof DateRangeSlider) {
          Element element = _target.getElement().getFirstChildElement().getFirstChildElement().getNextSiblingElement();
          doMouseMove(element, left, top);
        } else {
          doMouseMove(_target.getElement(), left, top);
        }
      }
    }

    /**
     * All three helpers create a bubbling, cancelable mouse event of their own type with the same
     * client and screen coordinates, and dispatch it to the element.
     */
    private static native void doMouseDown(Element element, int x, int y) /*-{
		var mouseDownEvent = $doc.createEvent('MouseEvents');
		mouseDownEvent.initMouseEvent('mousedown', true, true, $wnd, 1, x, y, x, y, false, false,
		    false, false, 0, null);
		element.dispatchEvent(mouseDownEvent);
    }-*/;

    private static native void doMouseUp(Element element, int x, int y) /*-{
		var mouseUpEvent = $doc.createEvent('MouseEvents');
		mouseUpEvent.initMouseEvent('mouseup', true, true, $wnd, 1, x, y, x, y, false, false, false,
		    false, 0, null);
		element.dispatchEvent(mouseUpEvent);
    }-*/;

    private static native void doMouseMove(Element element, int x, int y) /*-{
		var mouseMoveEvent = $doc.createEvent('MouseEvents');
		mouseMoveEvent.initMouseEvent('mousemove', true, true, $wnd, 1, x, y, x, y, false, false,
		    false, false, 0, null);
		element.dispatchEvent(mouseMoveEvent);
    }-*/;
  }
}
