/*
 * Wraps the Ace editor library in a panel component. A static block loads the library script once,
 * and `onLoad` creates the editor right away if the library is present; otherwise `MyTimer` polls
 * until it is. Until the editor exists, each setter only caches its value in a field, and
 * `initEditor` applies every cached field when the editor is created. After that, setters push
 * changes straight to the live editor object. The server polls `getUpdatedProperties` to collect
 * the text value and any change to the selected text.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.ScriptElement;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HasValue;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.HashMapValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AceCodeEditor extends FlowPanel implements HasValue<String>, Updatable, Focusable {
	
	static {
		// Resolved against the module base URL, so the script is fetched from `js/ace/ace.js` two
		// levels above the module directory.
		String prefix = "../../js/ace";
		StringBuffer url = new StringBuffer();
		url.append(GWT.getModuleBaseURL());
		url.append(prefix);
		
        // Appending the script to the first `head` element starts an asynchronous load, which is
        // why `isEditorReady` must be checked before creating an editor.
        final Element head = (Element) Document.get().getElementsByTagName("head").getItem(0);
        final ScriptElement script = Document.get().createScriptElement();
        script.setType("text/javascript");
        script.setLang("javascript");
        script.setAttribute("charset", "utf-8");		
        script.setSrc(url + "/ace.js");
        
        head.appendChild(script);
	}
	
	private com.google.gwt.user.client.ui.FlowPanel _editorPanel;
	private JavaScriptObject _editor;
	/**
	 * Holds the text to hand to `initEditor` when a value is set before the editor exists;
	 * `setValue` turns null into "".
	 */
	private String _lastValueSet = "";
	/**
	 * Holds text from `setSelectedText` that arrives before the editor exists; `onEditorReady`
	 * applies it once and then clears it back to null.
	 */
	private String _lastTextToSelect;
	private String _theme = "ace/theme/eclipse";
	private String _mode = "ace/mode/java";
	private boolean _readOnly;
	private boolean _displayIndentGuides;
	private boolean _showPrintMargin;
	private boolean _hasFocus;

    private EventSupport _eventSupport = new EventSupport();
    private ValueChangedSupport _valueChangedSupport;
    /**
     * Selected text from the previous `getUpdatedProperties` poll, compared on each poll so the
     * selection is reported only when it changes.
     */
    private String _selectedText = "";
    
    private boolean _replaceTabsWithSpaces = true;
    private int _tabSize = 4;
    
	public AceCodeEditor(ComponentValues values) {
		_valueChangedSupport = new ValueChangedSupport(this);
		
		_editorPanel = new com.google.gwt.user.client.ui.FlowPanel();
		_editorPanel.getElement().setId(values.getId() + "_PANEL");
		_editorPanel.setStyleName("CODE_EDITOR_PANEL");
		add(_editorPanel);
	}

	/**
	 * `VALUE` goes to the superclass, but its string is first recorded as the original value in
	 * `ValueChangedSupport` so later polls can detect edits against it.
	 */
	public void set(Property property, Value value) {
		if (property == Property.READ_ONLY) {
			setReadOnly(ValueUtil.getBoolean(value));
		}
		
		else if (property == Property.VALUE_CHANGED_DELAY) {
			_valueChangedSupport.set(property, value);
		}

		else if (property == Property.VALUE_CHANGED_MODE) {
			_valueChangedSupport.set(property, value);
		}
		
		else {
			if (property == Property.VALUE) {
				_valueChangedSupport.setOriginal(ValueUtil.getString(value));
			}
			super.set(property, value);
		}
	}
	
	public void add(IComponent component, int index) {
		throw new UnsupportedOperationException();
	}
	
	public void remove(String id) {
		throw new UnsupportedOperationException();
	}
	
	public Object getOriginalValue(Property property) {
		if (property == Property.VALUE) {
			return _valueChangedSupport.getOriginal();
		}
		return null;
	}

	public void setOriginalValue(Property property, Value value) {
		if (property == Property.VALUE) {
			_valueChangedSupport.setOriginal(ValueUtil.getString(value));
		}
	}
	
	public Object getCurrentValue() {
		return getValue();
	}
	
	public void restoreValue(Object value) {
		set(Property.VALUE, ValueUtil.toValue(value));
	}

	/**
	 * Returns null while the editor is not created, so nothing is reported before the editor
	 * exists. For example, if the previous selection was "" and the user selects "foo", the map
	 * gains MISC = {selectedText: "foo"}. The next poll with the same selection adds nothing.
	 */
	public Map<Property, Value> getUpdatedProperties() {
		if (_editor == null) {
			return null;
		}
		else {
			Map<Property, Value> updatedProperties = _valueChangedSupport.getUpdatedProperties(getValue());
		
	        String selectedText = getSelectedText(_editor);
	        if (selectedText == null) {
	            selectedText = "";
	        }
	        
	        if (!selectedText.equals(_selectedText)) {
	            // `ValueChangedSupport` may return null when the value is unchanged, so a map is
	            // created only when the selection needs reporting.
	            if (updatedProperties == null) { 
	                updatedProperties = new HashMap<Property, Value>();
	            }
	            
	            HashMap<String, Value> miscProps = new HashMap<String, Value>();
	            miscProps.put("selectedText", new StringValue(selectedText));
	            updatedProperties.put(Property.MISC, new HashMapValue(miscProps));
	        }
	        
	        _selectedText = selectedText;
	            
			return updatedProperties;
		}
	}

	/**
	 * Each MISC key routes to a setter that caches the value and applies it to the editor if one
	 * exists; unrecognized MISC keys are ignored.
	 */
	public void put(Property property, String key, Value value) {
		if (property == Property.MISC) {
			if (key.equals("selectedText")) {
				setSelectedText(ValueUtil.getString(value));
			}
			else if (key.equals("displayIndentGuides")) {
				setDisplayIndentGuides(ValueUtil.getBoolean(value));
			}		
			else if (key.equals("mode")) {
				setMode(ValueUtil.getString(value));
			}			
			else if (key.equals("replaceTabsWithSpaces")) {
				setReplaceTabsWithSpaces(ValueUtil.getBoolean(value));
			}	
			else if (key.equals("showPrintMargin")) {
				setShowPrintMargin(ValueUtil.getBoolean(value));
			}	
			else if (key.equals("tabSize")) {
				setTabSize(ValueUtil.getInt(value));
			}
			else if (key.equals("theme")) {
				setTheme(ValueUtil.getString(value));
			}
		}
		else {
			super.put(property, key, value);
		}
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		
		// The editor is created only on the first attach. `MyTimer` retries only while the
		// component stays attached.
		if (_editor == null) {
			if (isEditorReady()) {
				onEditorReady();
			}
			else {
			    new MyTimer(this);
			}
		}
	}

	/**
	 * Change listeners come only through `setEventEnabled` and `EventType.VALUE_CHANGED`, not
	 * through GWT handlers.
	 */
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> handler) {
		throw new UnsupportedOperationException();
	}

	public String getValue() {
		if (_editor == null) {
		    return null;
		}
		
		return getValue(_editor);
	}

	public void setValue(String text) {
		setValue(text, false);
	}
	
	public void setValue(String text, boolean fireEvents) {
	    if (text == null) {
	        text = "";
	    }
		// Stored before the editor check, so a value set early becomes the initial text passed to
		// `initEditor`.
		_lastValueSet = text;
		if (_editor != null) {
			setValue(_editor, _lastValueSet);
		}
	}
	
	public List<IComponent> getComponents() {
		return null;
	}
	
	public List<IComponent> getComponents(boolean recursive) {
		return null;
	}
	
	public void setEventEnabled(EventType eventType, boolean enabled) {
		// `handlersAdded` is checked before `_eventSupport` records the change, and Ace listeners
		// accumulate. The listener is therefore attached here only once and only for a live
		// editor; `onEditorReady` attaches it when the editor is created later.
		if (eventType == EventType.VALUE_CHANGED && enabled && !_eventSupport.handlersAdded(eventType) && _editor != null) {
            listenToEditor(this, _editor);
        }
		
		_eventSupport.setEventEnabled(eventType, enabled);
	}

	public boolean isEnabled(EventType eventType) {
		return _eventSupport.isEnabled(eventType);
	}

	/**
	 * The setters below share one pattern: they cache the value for `initEditor`, then apply it to
	 * the editor if it has been created.
	 */
	private void setMode(String mode) {
		_mode = mode;
		if (_editor != null) {
			setMode(_editor, _mode);
		}
	}

	private void setTheme(String theme) {
		_theme = theme;
		if (_editor != null) {
			setTheme(_editor, _theme);
		}
	}

	private void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
		if (_editor != null) {
			setReadOnly(_editor, _readOnly);
		}
	}
	
	private void setDisplayIndentGuides(boolean displayIndentGuides) {
		_displayIndentGuides = displayIndentGuides;
		if (_editor != null) {
			setDisplayIndentGuides(_editor, _displayIndentGuides);
		}
	}

	private void setShowPrintMargin(boolean showPrintMargin) {
		_showPrintMargin = showPrintMargin;
		if (_editor != null) {
			setShowPrintMargin(_editor, _showPrintMargin);
		}
	}	
	
	private void setReplaceTabsWithSpaces(boolean replaceTabsWithSpaces) {
		_replaceTabsWithSpaces = replaceTabsWithSpaces;
		if (_editor != null) {
			setReplaceTabsWithSpaces(_editor, _replaceTabsWithSpaces);
		}
	}

	private void setTabSize(int tabSize) {
		_tabSize = tabSize;
		if (_editor != null) {
			setTabSize(_editor, _tabSize);
		}
	}
	
	/**
	 * Replaces the editor's current selection range with the given text rather than selecting
	 * matching text.
	 */
	private void setSelectedText(String text) {
		_lastTextToSelect = text;
		if (_editor != null) {
			setSelectedText(_editor, text);
		}
	}

	/**
	 * All cached settings are applied in one step. Any failure is printed and swallowed, which
	 * leaves `_editor` null so the getters keep returning null.
	 */
	private void onEditorReady() {
	    try {
    		_editor = initEditor(this, _editorPanel.getElement(), 
    	                         _lastValueSet, _mode, _theme, _readOnly, _displayIndentGuides, _showPrintMargin, _replaceTabsWithSpaces, _tabSize);
    		
    		if (_lastTextToSelect != null) {
    			setSelectedText(_lastTextToSelect);
    			_lastTextToSelect =  null;
    		}
    		
    		if (_eventSupport.isEnabled(EventType.VALUE_CHANGED)) {
    			listenToEditor(this, _editor);
    		}
	    }
	    catch (Throwable t) {
	        t.printStackTrace();
	    }
	}
	
    public void onResize() {
        if (_editor != null) {
            notifyResized(_editor);
        }
    }

	public boolean hasFocus() {
		return _hasFocus;
	}
	
	public void setFocus() {
		if (_editor != null) {
			setFocus(_editor, true);
		}
		// The flag is set even without an editor, so `hasFocus` reflects the request rather than
		// the editor's actual focus.
		_hasFocus = true;
	}

	public void removeFocus() {
		if (_editor != null) {
			setFocus(_editor, false);
		}
		_hasFocus = false;
	}
    
    public boolean canReceiveFocusRightNow() {
        return WidgetUtil.canReceiveFocusRightNow(this);
    }
    
    public void setFocusEnabled(boolean enabled) {
        getFocusableElement().setTabIndex(enabled ? 0 : -2);
    }
    
    public Element getFocusableElement() {
        return _editorPanel.getElement();
    }

	public boolean fireValueChangedOnFocusLost() {
		return _valueChangedSupport.fireValueChangedOnFocusLost();
	}
	
	public boolean fireValueChangedOnFocusLostIfNull() {
		return _valueChangedSupport.fireValueChangedOnFocusLostIfNull();
	}

	/**
	 * Called from the Ace change listener on every edit. Nothing is reported unless
	 * `VALUE_CHANGED` is currently enabled.
	 */
	private void onValueChanged() {
        if (_eventSupport.isEnabled(EventType.VALUE_CHANGED)) {
            _valueChangedSupport.fireValueChangedIfAppropriate(getValue());
	    }
	}
	
	/**
	 * Together with `onBlur`, keeps `_hasFocus` in step and forwards the event to `WidgetUtil`.
	 */
	private void onFocus() {
		_hasFocus = true;
        WidgetUtil.onFocus(this);
	}
	
	private void onBlur() {
		_hasFocus = false;
        WidgetUtil.onBlur(this);
	}

	private native static boolean isEditorReady() /*-{
		if ($wnd.ace == null) {
			return;
		}
		else {
			return true;
		}
	}-*/;
	
    /**
     * Passing -1 to `setValue` puts the cursor at the start of the document instead of selecting
     * the whole text. The session's background worker is turned off.
     */
    private native JavaScriptObject initEditor(AceCodeEditor component, Element element, String value, 
                                               String mode, String theme, boolean readOnly, boolean displayIndentGuides, boolean showPrintMargin, 
                                               boolean replaceTabsWithSpaces, int tabSize) /*-{
	    var editor = $wnd.ace.edit(element);
	    editor.setTheme(theme);
	    editor.getSession().setMode(mode);
        editor.getSession().setUseWorker(false);
    	editor.setDisplayIndentGuides(displayIndentGuides);
	    editor.setShowPrintMargin(showPrintMargin);
	    editor.setReadOnly(readOnly);
        editor.setValue(value, -1);
        editor.clearSelection();
        editor.getSession().setTabSize(tabSize);
        editor.getSession().setUseSoftTabs(replaceTabsWithSpaces);
        
	    return editor;
	}-*/;

    private native void setValue(JavaScriptObject editor, String value) /*-{
        editor.setValue(value, -1);
        editor.clearSelection();
	}-*/;
	
    private native String getValue(JavaScriptObject editor) /*-{
        return editor.getValue();
	}-*/;
	
    private native String getSelectedText(JavaScriptObject editor) /*-{
        return editor.getSession().doc.getTextRange(editor.getSelectionRange());
	}-*/;
	
    /**
     * Uses the current selection range, so with an empty selection the text is inserted at the
     * cursor.
     */
    private native void setSelectedText(JavaScriptObject editor, String text) /*-{
        editor.session.replace(editor.getSelectionRange(), text);
	}-*/;
    
    private native String setMode(JavaScriptObject editor, String mode) /*-{
        editor.getSession().setMode(mode);
    }-*/;

    private native String setTheme(JavaScriptObject editor, String theme) /*-{
        editor.setTheme(theme);
    }-*/;
	
    private native String setReadOnly(JavaScriptObject editor, boolean readOnly) /*-{
        editor.setReadOnly(readOnly);
    }-*/;
    
    private native String setDisplayIndentGuides(JavaScriptObject editor, boolean displayIndentGuides) /*-{
        editor.setDisplayIndentGuides(displayIndentGuides);
    }-*/;
    
    private native String setShowPrintMargin(JavaScriptObject editor, boolean showPrintMargin) /*-{
        editor.setShowPrintMargin(showPrintMargin);
    }-*/;
    
    private native String setReplaceTabsWithSpaces(JavaScriptObject editor, boolean replaceTabsWithSpaces) /*-{
        editor.getSession().setUseSoftTabs(replaceTabsWithSpaces);
	}-*/;

	private native String setTabSize(JavaScriptObject editor, int tabSize) /*-{
	    editor.getSession().setTabSize(tabSize);
	}-*/;

	private native void notifyResized(JavaScriptObject editor) /*-{
        editor.resize();
    }-*/;

	/**
	 * Each call registers another session change handler, which is why callers guard against
	 * attaching twice.
	 */
	private native void listenToEditor(AceCodeEditor component, JavaScriptObject editor) /*-{
		editor.getSession().on('change', function() {
			component.@com.ibm.tenx.ui.gwt.client.AceCodeEditor::onValueChanged()();
		});
	}-*/;
	
    private native void setFocus(JavaScriptObject editor, boolean focused) /*-{
        if (focused) {
            editor.focus();
        }
        else {
            editor.blur();
        }
    }-*/;

	/**
	 * Retries are spaced at 250, 500, 1000, 2000 and 4000 ms, counted from each failed attempt.
	 * After the fifth failed check (about 7.75 s in all) it stops silently and the editor is never
	 * created.
	 */
	private static final class MyTimer extends Timer {
		private AceCodeEditor _editor;
		private int _delay;
		private int _tries;

		private MyTimer(AceCodeEditor editor) {
			_delay = 250;
			
			_editor = editor;
			schedule(_delay);
		}

		public void run() {
			// The library must be loaded and the panel attached before the editor can be built.
			if (isEditorReady() && _editor.isAttached()) {
				_editor.onEditorReady();
			}
			else {
				_tries++;
				if (_tries < 5) {
					_delay *= 2;
					schedule(_delay);	
				}
			}
		}
	}
}
