package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Hypertext link that displays a window for selecting attribues. Selected attributes are displayed as a comma separated
 * list of attribute labels.
 * 
 */
public class AttributesLink extends HyperlinkButton implements FieldEditor<Collection<Attribute>> {
    private EntityDefinition _entityDefn;
    private AttributeFilter _filter;
    private AttributeTree.Display _display = AttributeTree.Display.LABEL;
    private String _placeholder;
    private List<Attribute> _value;

    /**
     * Constructor for when EntityDefinition is set by setEntityDefinition method.
     */
    public AttributesLink() {
        this(null, null);
    }

    /**
     * Constructor for a fixed EntityDefinition.
     */
    public AttributesLink(EntityDefinition entityDefn) {
        this(entityDefn, null);
    }

    /**
     * Constructor for a fixed EntityDefinition and a place holder for when no attributes have been selected.
     */
    public AttributesLink(EntityDefinition entityDefn, Object placeholder) {
        this(entityDefn, placeholder, new DefaultAttributeFilter());
    }

    /**
     * Constructor for specifying the EntityDefinition, the place holder, and an AttributeFilter.
     */
    public AttributesLink(EntityDefinition entityDefn, Object placeholder, AttributeFilter filter) {
        super(placeholder);

        _placeholder = StringUtil.toString(placeholder);
        _entityDefn = entityDefn;
        _filter = filter;

        addActionListener(new ActionListener() {
            public void onActionPerformed(ActionEvent e) {
                AttributesLink.this.doPopup();
            }
        });
    }

    /**
     * Resolves the entity definition lazily, at click time, so a link built without one can still
     * find it from an enclosing container.
     */
    private void doPopup() {
        if (_entityDefn == null) {
            // Walks up the component hierarchy and takes the first ancestor that implements
            // HasEntityDefinition; the result is cached in _entityDefn, so later clicks skip the
            // walk.
            for (Component parent = getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof HasEntityDefinition) {
                    _entityDefn = ((HasEntityDefinition) parent).getEntityDefinition();
                    break;
                }
            }

            // Shows an error dialog and opens no selection window when neither the constructor,
            // the setter nor any ancestor supplied a definition.
            if (_entityDefn == null) {
                new MessageDialog(AppMessages.ERROR, AppMessages.ENTITY_DEFINITION_NOT_SET).setVisible(true);
                return;
            }
        }

        EditAttributesDialog dialog = new EditAttributesDialog(_entityDefn, _filter, _value, _display);
        dialog.addListener(new WindowListener() {
            // Only an OK close updates the value; a cancelled close leaves the current selection
            // untouched.
            public void windowClosed(WindowEvent e) {
                if (!e.isCancelled()) {
                    // Fire value changed event
                    setValue(((EditAttributesDialog) e.getSource()).getAttributes(), true);
                }
            }
        });
        dialog.setVisible(true);
    }

    /**
     * @param entityDefn the entity definition
     */
    public void setEntityDefinition(EntityDefinition entityDefn) {
        // Changing the definition clears the selection, because the attributes chosen belong to
        // the previous entity; setting the same definition again keeps the selection.
        if (!ObjectUtil.equals(_entityDefn, entityDefn)) {
            _entityDefn = entityDefn;
            setValue(null);
        }
    }

    /**
     * @param filter the attribute filter
     */
    public void setFilter(AttributeFilter filter) {
        _filter = filter;
    }

    /**
     * @param display controls how attributes are displayed
     */
    public void setDisplay(AttributeTree.Display display) {
        _display = display;
    }

    @Override
    public void setValue(Collection<Attribute> value) {
        setValue(value, false);
    }
    
    /**
     * A null or empty collection is stored as null, so getValue never returns an empty list. The
     * collection is copied, so later changes to the caller's collection do not alter the link.
     */
    public void setValue(Collection<Attribute> value, boolean fireValueChanged) {
        if (value != null && !value.isEmpty()) {
            _value = new ArrayList<Attribute>(value);

            // The form value joins attribute names with bare commas, for example "name,status",
            // while the visible text joins labels with ", ".
            StringBuffer stringValue = new StringBuffer();
            for (Attribute attribute : _value) {
                if (stringValue.length() > 0) {
                    stringValue.append(',');
                }
                stringValue.append(attribute.getName());
            }

            setFormValue(stringValue.toString());
        }
        else {
            _value = null;
            setFormValue(null);
        }

        // With no value the link shows the placeholder text given to the constructor or to
        // setPlaceholder, whichever came last.
        if (_value == null) {
            // Set to placeholder
            setText(getPlaceholder());
        }
        else {
            setText(getDisplayValue(_value));
        }
        
        if (fireValueChanged) {
            fireValueChanged();
        }
    }

    /**
     * Get the text for displaying the list of attribute labels on the link. Called once when the attributes are set
     * using <code>setValue</code>.
     */
    protected String getDisplayValue(Collection<Attribute> attributes) {
        StringBuffer sb = new StringBuffer();
        for (Attribute attribute : attributes) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(attribute.getLabel());
        }

        return sb.toString();
    }

    @Override
    public Collection<Attribute> getValue() throws ValidationException {
        return _value;
    }

    public void addValueListener(ValueListener l) {
        addListener(EventType.VALUE_CHANGED, l);
    }

    public void removeValueListener(ValueListener l) {
        removeListener(EventType.VALUE_CHANGED, l);
    }

    /**
     * A null placeholder falls back to the translated "Select..." message. The link text is
     * replaced only while nothing is selected, so a selection stays visible.
     */
    public void setPlaceholder(Object placeholder) {
        _placeholder = StringUtil.toString(placeholder);
        if (_placeholder == null) {
            _placeholder = UIMessages.SELECT.ellipsis().translate();
        }

        if (_value == null || _value.isEmpty()) {
            // Update the placeholder
            setText(_placeholder);
        }
    }

    public String getPlaceholder() {
        return _placeholder;
    }

    public void setRequired(boolean required) {
        set(Property.REQUIRED, required);
    }

    @Override
    public Component getComponent() {
        return this;
    }
}
