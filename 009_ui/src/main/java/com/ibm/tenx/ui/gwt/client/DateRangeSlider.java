package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.LinkElement;
import com.google.gwt.dom.client.ScriptElement;
import com.google.gwt.user.client.Timer;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Date range slider backed by the jQuery date range slider plugin. Its settings are kept as plain
 * fields on the DOM element and read from there when the slider is built.
 */
public class DateRangeSlider extends FlowPanel implements Updatable, Clickable {

  private static final String STYLESHEET = "stylesheet";
  private static final String TEXT_CSS = "text/css";

  static {
    loadStyleSheet();
    loadJQuery();
    loadJQueryUI();
    loadJQRangeSlider();
  }

  /**
   * These flags guard against appending the same script twice. Here the static block appends
   * jQuery, jQuery UI and the range slider plugin.
   */
  private static boolean jQueryUILoaded = false;
  private static boolean jQueryRangeSliderLoaded = false;

  private JavaScriptObject _slider;

  private String _id;
  private EventSupport _eventSupport = new EventSupport();
  private Map<Property, Value> _updatedProperties;
  Map<String, Value> _props = new HashMap<String, Value>();

  private int _oldValueYearMax;
  private int _oldValueMonthMax;
  private int _oldValueDayMax;

  private int _oldValueYearMin;
  private int _oldValueMonthMin;
  private int _oldValueDayMin;


  public DateRangeSlider(ComponentValues values) {
    super(values);
    setId(values.getId());

    // -1 marks a value that has not yet been seen, so upDateValue treats the first value of each
    // field as the starting value and not as a change.
    _oldValueYearMax = -1;
    _oldValueMonthMax = -1;
    _oldValueDayMax = -1;

    _oldValueYearMin = -1;
    _oldValueMonthMin = -1;
    _oldValueDayMin = -1;
  }


  protected void setId(String id) {
    _id = id;
  }


  /**
   * Reads bounds, defaults, range limits and step from the element fields that storeProperty
   * wrote, so those properties must be set before the slider is built. JavaScript Date months are
   * zero based, so a month field of 0 means January.
   */
  protected native void initElement(Element e)/*-{
		var myRange = {
			start : new Date(e["minValueYear"], e["minValueMonth"], e["minValueDay"]),
			end : new Date(e["maxValueYear"], e["maxValueMonth"], e["maxValueDay"])
		};

		var isEnabledObj = e["isEnabled"];

		var jQDRS = $wnd
				.jQuery(e)
				.dateRangeSlider(
						{
							arrows : false,
							bounds : myRange,
							defaultValues : {
								min : new Date(e["valueMinYear"], e["valueMinMonth"], e["valueMinDay"]),
								max : new Date(e["defaultValueMaxYear"], e["defaultValueMaxMonth"],
										e["defaultValueMaxDay"])
							},
							formatter : function(val) {
								var day = val.getDate();
								var month = val.getMonth() + 1;
								var year = val.getFullYear();
								return month + "/" + day + "/" + year;
							},
							range : {
								min : {
									days : e["minDays"]
								},
								max : {
									days : e["maxDays"]
								}
							},
							valueLabels : "show",
							scales : [ {
								first : function(val) {
									return val;
								},
								end : function(val) {
									return val;
								},
								next : function(val) {
									var difference = val.getDate();
									var next = new Date(val.valueOf());
									if (e["intervalDays"] != difference) {
										next.setMonth(next.getMonth() + 1, 1);
									}
									return next;
								},
								label : function(val) {
									if (e["dateRangeSliderScaleLabels"] == false) {
										return null;
									}

									var day = val.getDate();
									var month = val.getMonth();
									switch (day) {
									
									case 1:
										switch (month) {
										case 0:
											return val.getFullYear();
										case 6:
											return "Jul";
										case 3:
											return "Apr";
										case 9:
											return "Oct";
										default:
											return "";
										}
									case 2:
									case 3:
									case 4:
									case 5:
									case 6:
									case 7:
									case 8:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
										return "";
									case 19:
										return "Day 19";
									default:
										return "";
									}
								}
							} ],
							step : {
								days : e["scaleIntervalDays"],
								months : e["scaleIntervalMonths"]
							}
						});

		if (!isEnabledObj) {
			jQDRS.dateRangeSlider("disable");
		}
	}-*/;


	@Override
	public void onUnload() {
		onUnload(getElement());
	}

	/**
	 * Removes handlers in the ".rdr" namespace and the widget classes. "destroy" is called only
	 * while the element still matches ":ui-rangeSlider".
	 */
	protected native void onUnload(Element e)/*-{
		$wnd
				.jQuery(e)
				.off(".rdr")
				.removeClass("ui-rangeSlider ui-widget-content ui-corner-all")
				.filter(":ui-rangeSlider").dateRangeSlider("destroy");
	}-*/;


	/**
	 * The id is copied onto the element on every load. The slider is built only once: right away
	 * if its script tag is already in the head, otherwise by polling with MyTimer.
	 */
	public void onLoad() {
		super.onLoad();
		Element e = getElement();
		e.setId(getId());
		if (_slider == null) {
			if (isSliderReady()) {
				onSliderReady();
			} else {
				new MyTimer(this);
			}
		}
	}

	public String getId() {
		return _id;
	}


	@Override
	public void onResize() {
		notifySlider(getElement());
	}

	private native void notifySlider(Element e)/*-{
		$wnd.jQuery(e).trigger("resize");
	}-*/;

	/**
	 * Each slider setting is written onto the element through storeProperty. Any other property
	 * goes to the parent class.
	 */
	public void set(Property prop, Value value) {
		Object nativeValue = ValueUtil.toNative(value);

		if (prop == Property.BOUNDS_MAX_DAY || prop == Property.BOUNDS_MAX_MONTH
				|| prop == Property.BOUNDS_MAX_YEAR) {
			storeProperty(prop, nativeValue);
		} else if (prop == Property.BOUNDS_MIN_DAY || prop == Property.BOUNDS_MIN_MONTH
				|| prop == Property.BOUNDS_MIN_YEAR) {
			storeProperty(prop, nativeValue);
		} else if (prop == Property.VALUE_MAX_DAY || prop == Property.VALUE_MAX_MONTH
				|| prop == Property.VALUE_MAX_YEAR) {
			storeProperty(prop, nativeValue);
		} else if (prop == Property.VALUE_MIN_DAY || prop == Property.VALUE_MIN_MONTH
				|| prop == Property.VALUE_MIN_YEAR) {
			storeProperty(prop, nativeValue);
		} else if (prop == Property.SCALE_INTERVAL_DAYS
				|| prop == Property.SCALE_INTERVAL_MONTHS) {
			storeProperty(prop, nativeValue);
		} else if (prop == Property.MAX_DAYS || prop == Property.MIN_DAYS
				|| prop == Property.ENABLED) {
			storeProperty(prop, nativeValue);
		} else if (prop == Property.DATE_RANGE_SLIDER_SCALE_LABELS) {
			storeProperty(prop, nativeValue);
		} else {
			super.set(prop, value);
		}
	}

	/**
	 * How the value is stored depends on its runtime type. Only numbers go on to upDateValue, so
	 * boolean flags such as ENABLED are never queued as updates. A value of any other type is
	 * ignored.
	 */
	protected void storeProperty(Property prop, Object nativeValue) {
		String key = prop.getName();
		if (nativeValue instanceof Number) {
			setProperty(getElement(), key, ValueUtil.getInt(nativeValue));
			upDateValue(prop, ValueUtil.getInt(nativeValue));
		} else if (nativeValue instanceof Boolean) {
			setProperty(getElement(), key, ((Boolean) nativeValue).booleanValue());
		} else if (nativeValue instanceof String) {
			setProperty(getElement(), key, (String) nativeValue);
		} else if (nativeValue instanceof ArrayList<?>) {
			ArrayList<String> values = (ArrayList<String>) nativeValue;
			setProperty(getElement(), key, createArray(values));
		}
	}

	// The first value of each field is only remembered; later changes are queued as updates.
	protected void upDateValue(Property prop, int value) {
		if (prop == Property.VALUE_MAX_YEAR) {
			if (_oldValueYearMax == -1) {
				_oldValueYearMax = value;
			} else if (_oldValueYearMax != value) {
				_oldValueYearMax = value;
				updateProperty(prop, WidgetUtil.getValue(value));
			}
		} else if (prop == Property.VALUE_MAX_MONTH) {
			if (_oldValueMonthMax == -1) {
				_oldValueMonthMax = value;
			} else if (_oldValueMonthMax != value) {
				_oldValueMonthMax = value;
				updateProperty(prop, WidgetUtil.getValue(value));
			}
		} else if (prop == Property.VALUE_MAX_DAY) {
			if (_oldValueDayMax == -1) {
				_oldValueDayMax = value;
			} else if (_oldValueDayMax != value) {
				_oldValueDayMax = value;
				updateProperty(prop, WidgetUtil.getValue(value));
			}
		} else if (prop == Property.VALUE_MIN_YEAR) {
			if (_oldValueYearMin == -1) {
				_oldValueYearMin = value;
			} else if (_oldValueYearMin != value) {
				_oldValueYearMin = value;
				updateProperty(prop, WidgetUtil.getValue(value));
			}
		} else if (prop == Property.VALUE_MIN_MONTH) {
			if (_oldValueMonthMin == -1) {
				_oldValueMonthMin = value;
			} else if (_oldValueMonthMin != value) {
				_oldValueMonthMin = value;
				updateProperty(prop, WidgetUtil.getValue(value));
			}
		} else if (prop == Property.VALUE_MIN_DAY) {
			if (_oldValueDayMin == -1) {
				_oldValueDayMin = value;
			} else if (_oldValueDayMin != value) {
				_oldValueDayMin = value;
				updateProperty(prop, WidgetUtil.getValue(value));
			}

		}
	}


	/**
	 * Copies the list into a native JS array so the plugin code can read it straight from the
	 * element field.
	 */
	private JsArrayString createArray(ArrayList<String> list) {
		JsArrayString result = (JsArrayString) JsArrayString.createArray().cast();
		for (int i = 0; i < list.size(); i++) {
			result.push(list.get(i));
		}

		return result;
	}


	native private static void setProperty(Element e, String name, JsArrayString value)/*-{
		e[name] = value;
	}-*/;

	native private static void setProperty(Element e, String name, int value)/*-{
		e[name] = value;
	}-*/;

	native private static void setProperty(Element e, String name, boolean value)/*-{
		e[name] = value;
	}-*/;

	native private static void setProperty(Element e, String name, String value)/*-{
		e[name] = value;
	}-*/;

	/**
	 * Builds the same slider setup as initElement, but shows the arrows and uses different scale
	 * labels. Ticks on day 21 carry a year or month label, and other ticks show "__". The function
	 * returns no value, so _slider gets undefined when it is assigned.
	 */
	native protected JavaScriptObject initSlider(final Element e)/*-{
		var myRange = {
			start : new Date(e["minValueYear"], e["minValueMonth"], e["minValueDay"]),
			end : new Date(e["maxValueYear"], e["maxValueMonth"], e["maxValueDay"])
		};

		var isEnabledObj = e["isEnabled"];

		 var jQDRS = $wnd
				.jQuery(e)
				.dateRangeSlider(
						{
							bounds : myRange,
							defaultValues : {
								min : new Date(e["valueMinYear"], e["valueMinMonth"], e["valueMinDay"]),
								max : new Date(e["defaultValueMaxYear"], e["defaultValueMaxMonth"],
										e["defaultValueMaxDay"])
							},

							formatter : function(val) {
								var day = val.getDate();
								var month = val.getMonth() + 1;
								var year = val.getFullYear();
								return month + "/" + day + "/" + year;
							},
							range : {
								min : {
									days : e["minDays"]
								},
								max : {
									days : e["maxDays"]
								}
							},
							valueLabels : "show",
							scales : [ {
								first : function(val) {
									return val;
								},
								end : function(val) {
									return val;
								},
								next : function(val) {
									var difference = val.getDate();
									var next = new Date(val.valueOf());
									if (e["intervalDays"] != difference) {
										next.setMonth(next.getMonth() + 1, 1);
									}
									return next;
								},
								label : function(val) {
									if (e["dateRangeSliderScaleLabels"] == false) {
										return null;
									}

									var day = val.getDate();
									var month = val.getMonth();
									switch (day) {
									case 21:
										switch (month) {
										case 0:
											return val.getFullYear();
										case 1:
											return "";
										case 2:
											return "";
										case 6:
											return "Jul";
										case 3:
											return "Apr";
										case 9:
											return "Oct";
										default:
											return "__";
										}
									default:
										return "__";
									}
								}
							} ],
							step : {
								days : e["scaleIntervalDays"],
								months : e["scaleIntervalMonths"]
							}
						});

		if (!isEnabledObj) {
			jQDRS.dateRangeSlider("disable");
		}
	}-*/;

	/**
	 * The URL climbs two levels above the module base, so the css folder must sit two levels above
	 * the GWT module directory.
	 */
	private static void loadStyleSheet() {
		StringBuffer prefix = new StringBuffer();
		prefix = new StringBuffer();
		prefix.append(GWT.getModuleBaseURL());
		prefix.append("../../css");

		Element head = (Element) Document.get().getElementsByTagName("head").getItem(0);

		LinkElement link = Document.get().createLinkElement();
		link.setRel(STYLESHEET);
		link.setType(TEXT_CSS);
		link.setHref(prefix + "/iThing.css");

		head.appendChild(link);
	}

	private static void loadJQuery() {
		StringBuffer prefix = new StringBuffer();
		prefix.append(GWT.getModuleBaseURL());
		prefix.append("../../js/jqrangeslider");

		Element head = (Element) Document.get().getElementsByTagName("head").getItem(0);

		ScriptElement script = Document.get().createScriptElement();
		script.setType("text/javascript");
		script.setLang("javascript");
		script.setAttribute("charset", "utf-8");
		// not async, so the scripts run in the order they are added: jQuery, jQuery UI, plugin
		script.setPropertyBoolean("async", false);
		script.setSrc(prefix + "/jquery-1.11.0.min.js");

		head.appendChild(script);
	}

	/**
	 * Adds jQuery UI once. loadJQRangeSlider appends the plugin only after this method has run,
	 * because the plugin depends on jQuery UI.
	 */
	private static void loadJQueryUI() {
		if (!jQueryUILoaded) {
			StringBuffer prefix = new StringBuffer();
			prefix.append(GWT.getModuleBaseURL());
			prefix.append("../../js/jqrangeslider");

			Element head = (Element) Document.get().getElementsByTagName("head").getItem(0);

			ScriptElement script = Document.get().createScriptElement();
			script.setType("text/javascript");
			script.setLang("javascript");
			script.setAttribute("charset", "utf-8");
			script.setPropertyBoolean("async", false);
			script.setSrc(prefix + "/jquery-ui-1.11.2.min.js");

			head.appendChild(script);

			jQueryUILoaded = true;
		}
	}

	private static void loadJQRangeSlider() {
		if (jQueryUILoaded && !jQueryRangeSliderLoaded) {
			StringBuffer prefix = new StringBuffer();
			prefix.append(GWT.getModuleBaseURL());
			prefix.append("../../js/jqrangeslider");

			Element head = (Element) Document.get().getElementsByTagName("head").getItem(0);

			ScriptElement script = Document.get().createScriptElement();
			script.setType("text/javascript");
			script.setLang("javascript");
			script.setAttribute("charset", "utf-8");
			script.setPropertyBoolean("async", false);
			script.setSrc(prefix + "/jQDateRangeSlider-withRuler-min.js");

			head.appendChild(script);

			jQueryRangeSliderLoaded = true;
		}
	}


	/**
	 * Polls until the plugin script tag exists and the widget is attached. The delay grows by 20
	 * ms on each try: 40, 60, 80, 100, 120. After five misses it repeats every 140 ms with no end.
	 */
	private static final class MyTimer extends Timer {

		private DateRangeSlider _slider;
		private int _delay = 40;
		private int _tries;


		private MyTimer(DateRangeSlider slider) {
			_slider = slider;
			schedule(_delay);
		}


		@Override
		public void run() {
			// A widget that is detached is not built even when the script is ready, so the timer
			// keeps waiting for attachment.
			if (isSliderReady() && _slider.isAttached()) {
				cancel();
				_slider.onSliderReady();
			} else {
				_tries++;
				if (_tries < 5) {
					_delay += 20;
					schedule(_delay);
				} else {
					scheduleRepeating(_delay);
				}
			}
		}
	}


	/**
	 * initElement runs before createSlider, so the plugin is applied to the same element twice,
	 * and the second setup is the one that stays.
	 */
	protected void onSliderReady() {
		initElement(getElement());
		createSlider(getElement());
	}

	protected void createSlider(Element e) {
		_slider = initSlider(e);
	}

	/**
	 * Checks that the plugin is defined on jQuery and that a script tag whose src contains
	 * "jQDateRangeSlider" is in the head.
	 */
	native private static boolean isSliderReady()/*-{
		if (!($wnd.jQuery && $wnd.jQuery.fn && $wnd.jQuery.fn.dateRangeSlider)) {
			return false;
		}
		var head = $doc.getElementsByTagName('head')[0];
		var scripts = head.getElementsByTagName("script");

		for ( var i = 0; i < scripts.length; i++) {
			if (scripts[i].src != null
					&& scripts[i].src.search("jQDateRangeSlider") >= 0) {
				return true;
			}
		}

		return false;
	}-*/;

	@Override
	public Object getCurrentValue() {
		return null;
	}

	@Override
	public void restoreValue(Object value) {
	}

	@Override
	public Object getOriginalValue(Property property) {
		return null;
	}

	@Override
	public void setOriginalValue(Property property, Value value) {
	}

	public void updateProperty(Property property, Value value) {
		if (_updatedProperties == null) {
			_updatedProperties = new HashMap<Property, Value>();
		}
		_updatedProperties.put(property, value);
	}

	/**
	 * Hands over the queued changes and clears the queue, so each change is reported only once.
	 * The result is null when nothing has changed.
	 */
	@Override
	public Map<Property, Value> getUpdatedProperties() {
		Map<Property, Value> updatedProperties = _updatedProperties;
		_updatedProperties = null;
		return updatedProperties;
	}

	@Override
	public void setEventEnabled(EventType eventType, boolean enabled) {
		_eventSupport.setEventEnabled(eventType, enabled);
	}

	@Override
	public boolean isEnabled(EventType eventType) {
		return _eventSupport.isEnabled(eventType);
	}

	@Override
	public boolean fireValueChangedOnFocusLost() {
		return false;
	}

	@Override
	public boolean fireValueChangedOnFocusLostIfNull() {
		return false;
	}


	/**
	 * The first handle is the child element after the first one, and the second handle sits one
	 * sibling further on. This depends on the plugin's DOM layout.
	 */
	@Override
	public void click() {
		// Choose the left or the right handle of the ruler and click it
		boolean right = leftOrRight(getElement());

		Element e = getElement().getFirstChildElement().getNextSiblingElement()
				.getFirstChildElement();

		if (right)
			e = getElement().getFirstChildElement().getNextSiblingElement()
					.getNextSiblingElement().getFirstChildElement();

		int clientX = e.getAbsoluteLeft();
		int clientY = e.getAbsoluteTop();

		clickElement(e, clientX, clientY);
	}

	/**
	 * Compares the first handle's aria-valuenow with half the span. For example, with min 0, max
	 * 100 and now 40, 40 <= 50 gives true. Note the half is (max-min)/2, not the midpoint between
	 * min and max.
	 */
	native private boolean leftOrRight(Element e)/*-{
		var l = e.firstElementChild.nextElementSibling.firstElementChild;

		var min = parseInt(l.getAttribute("aria-valuemin"));
		var max = parseInt(l.getAttribute("aria-valuemax"));
		var now = parseInt(l.getAttribute("aria-valuenow"));

		var early = false;

		if (now <= (max - min) / 2) {
			early = true;
		}

		return early;
	}-*/;

	/**
	 * Sends mousedown then mouseup at the element's absolute page position. The coordinates go
	 * into the client x and y fields of each event.
	 */
	native private void clickElement(Element e, int x, int y)/*-{
		// simulate a mouse press and release at the given position
		var event = document.createEvent("MouseEvent");
		event.initMouseEvent("mousedown", true, true, document.defaultView, 0, 0, 0, x, y, 0,
				0, 0, 0, 0, null);
		e.dispatchEvent(event);

		var event = document.createEvent("MouseEvent");
		event.initMouseEvent("mouseup", true, true, document.defaultView, 0, 0, 0, x, y, 0, 0,
				0, 0, 0, null);
		e.dispatchEvent(event);
	}-*/;
}
