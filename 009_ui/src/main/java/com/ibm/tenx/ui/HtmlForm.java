package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.net.URL;

public class HtmlForm extends Panel
{
    /**
     * Form submission method, sent as the enum constant's name ("GET" or "POST").
     */
    public enum Method implements ComponentProperty
    {
        /** Sends data in URI field as URL/name-pair in HTTP header. */
        GET,
        /** Sends data as stream of bytes 8 bit/binary in name/value pairs in HTTP request body. */
        POST;

        @Override
        public Value toValue()
        {
            return new StringValue(name());
        }
    }

    public HtmlForm()
    {
        this(null);
    }

    /**
     * Creates a form. The default form submission method is "POST".
     * 
     * @param content Content for the form.
     */
    public HtmlForm(Component content)
    {
        // Default method is post which sends content to the HTTP POST method instead of the URI/url
        setMethod(Method.POST);

        // A null content leaves the form empty; children can still be added later.
        if (content != null)
        {
            add(content);
        }
    }

    @Override
    protected ComponentType getType()
    {
        return ComponentType.HTML_FORM;
    }

    @Override
    protected boolean supportsAddingComponentAtAnyIndex()
    {
        return true;
    }

    /**
     * Sets the target window, which can be blank, self, top, or parent.
     * 
     * @param target
     */
    public void setTarget(String target)
    {
        set(Property.TARGET, target);
    }

    /**
     * @return the target window, which can be blank, self, top, or parent.
     * @see #setTarget(String)
     */
    public String getTarget()
    {
        return getString(Property.TARGET);
    }

    /**
     * Sets the HTTP method for submitting the form data. Default is Method.POST.
     * 
     * @param method
     */
    public void setMethod(Method method)
    {
        set(Property.METHOD, method);
    }

    /**
     * @return the HTTP method for submitting the form data
     * @see #setMethod(Method)
     */
    public Method getMethod()
    {
        // The cast assumes METHOD was only ever set through setMethod.
        return (Method) get(Property.METHOD);
    }

    /**
     * Sets the URL for submitting the form data. If unspecified, defaults to the servlet/page in
     * which the form resides.
     * 
     * @param action
     */
    public void setAction(URL action)
    {
        // The URL is stored as its external string form, so getAction returns a String. A null URL
        // throws here.
        setAction(action.toExternalForm());
    }

    /**
     * Sets the URL for submitting the form data. If unspecified, defaults to the servlet/page in
     * which the form resides.
     * 
     * @param action
     */
    public void setAction(String action)
    {
        set(Property.URL, action);
    }

    /**
     * @return the URL for submitting the form data
     */
    public String getAction()
    {
        return getString(Property.URL);
    }

    /**
     * Sets whether the form should allow browser-autoCompletion.
     * <p>
     * NOTE: This is inherently client side, and not Tenx server-side.
     * 
     * @param autocomplete
     */
    public void setAutocomplete(boolean autocomplete)
    {
        // Stored as a misc entry under the key "autoComplete"; the getter must use the same key.
        setMisc("autoComplete", autocomplete);
    }

    /**
     * @return whether the form should allow browser-autoCompletion
     */
    public boolean isAutocomplete()
    {
        return getMiscBoolean("autoComplete");
    }

    /**
     * A {@link Button} that submits a {@link HtmlForm}.
     */
    public static class SubmitButton extends Button
    {
        public SubmitButton(Object text)
        {
            super(text);
        }

        @Override
        protected ComponentType getType()
        {
            return ComponentType.SUBMIT_BUTTON;
        }
    }

    /**
     * Type="hidden".
     */
    public static class HiddenField extends TextBox
    {
        /**
         * A TextBox carrying a name and value, hidden from view.
         */
        public HiddenField(String name, String value)
        {
            setName(name);
            setValue(value);
            setVisible(false);
        }
    }
}
