/*
 * Shows an entity definition's top-level attributes that pass an AttributeFilter, followed by a
 * "More..." sentinel item that opens an AttributeSelectionDialog over the same entity and filter.
 * setEntityDefinition rebuilds every item and keeps the previous selection only if the filter
 * still validates it; setFilter swaps the filter and rebuilds through it. fireValueChanged
 * intercepts a selection of the sentinel: it shows the dialog instead of notifying listeners, and
 * after a non-cancelled close it sets the chosen attribute and fires again. getValue maps the
 * sentinel to null, so callers only ever see real attributes or null.
 */
package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.DateStyle;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.AbstractAttribute;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.AttributeRole;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.FieldType;
import com.ibm.tenx.db.metadata.FormatType;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.RelationshipType;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.db.metadata.ValidatorDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.validator.Validator;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.misc.InvalidItemMode;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.text.Format;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AttributeListBox extends ListBox<Attribute> 
{
    /**
     * Entity whose attributes are listed; reused when the dialog is opened and when setFilter
     * rebuilds the items.
     */
    private EntityDefinition _entityDefn;
    /**
     * Decides which top-level attributes become items and whether a previous selection survives a
     * rebuild.
     */
    private AttributeFilter _filter;
    /**
     * The sentinel added by the latest rebuild; fireValueChanged and getValue compare by identity,
     * so only this instance counts as the sentinel.
     */
    private Attribute _more;
    
    public AttributeListBox(EntityDefinition entityDefn, Object placeholder)
    {
        // Uses a DefaultAttributeFilter when the caller gives none.
        this(entityDefn, placeholder, new DefaultAttributeFilter());
    }

    public AttributeListBox(EntityDefinition entityDefn, Object placeholder, AttributeFilter filter)
    {
        super(false, placeholder);
        // Must be assigned before setEntityDefinition runs, because that method calls _filter on
        // every attribute and would fail on a null filter.
        _filter = filter;
        
        setInvalidItemMode(InvalidItemMode.ADD);
        setEntityDefinition(entityDefn);

        addValueListener(new ValueListener()
        {
            public void onValueChanged(ValueEvent e)
            {
            }
        });
    }
    
    /**
     * Replaces all items with the filtered top-level attributes plus a new sentinel, then restores
     * the prior value if it still validates; a null entityDefn fails at the attribute loop.
     */
    public void setEntityDefinition(EntityDefinition entityDefn)
    {
        _entityDefn = entityDefn;
        
        // Captured before removeAllItems clears the list; it goes through the overridden getValue,
        // so a selected sentinel yields null and nothing is restored.
        Attribute current = getValue();
        removeAllItems();
               
        // add the top level attributes
        for (Iterator it = entityDefn.getAttributes().iterator(); it.hasNext();)
        {
            AttributeDefinition attributeDefn = (AttributeDefinition)it.next();
            
            if (_filter.isValidToDisplay(attributeDefn))
            {
                addItem(attributeDefn);
            }
        }
        
        // A fresh sentinel is built for the new entity so the dialog and getDeclaredBy refer to
        // it, and it is always added after the filtered attributes.
        _more = new More(entityDefn);
        addItem(_more);
        
        // The previous value may be an attribute picked through the dialog that is not among the
        // items; it is kept as long as the current filter's validate accepts it.
        if (current != null)
        {
            try
            {
                _filter.validate(current);
            }
            catch (ValidationException e)
            {
                // A value the filter rejects is dropped, so the setValue below clears the
                // selection.
                current = null;
            }
        }
        
        setValue(current);
    }

    /**
     * Routes a change to the sentinel into the selection dialog; any other change is passed on to
     * the superclass notification.
     */
    @Override
    public void fireValueChanged()
    {
        // Checks the raw selected item, because getValue would report the sentinel as null and
        // hide this case.
        if (getSelectedItem() == _more)
        {
            // false requests single selection, so the dialog closes itself once a valid attribute
            // is picked.
            final AttributeSelectionDialog dialog = new AttributeSelectionDialog(_entityDefn, false, _filter);
            dialog.addListener(new WindowListener()
            {
                @Override
                public void windowClosed(WindowEvent e)
                {
                    // On cancel no value is set and no listeners are notified.
                    if (!e.isCancelled())
                    {
                        // After setValue the selected item is the chosen attribute rather than the
                        // sentinel, so the nested fireValueChanged takes the superclass branch.
                        setValue(dialog.getSelectedAttribute());
                        fireValueChanged();
                    }
                }
                
            });
            
            // The listener is registered before the dialog is shown, so a close is always
            // observed.
            dialog.setVisible(true);
        }
        else
        {
            super.fireValueChanged();
        }
    }
    
    /**
     * Returns null while the sentinel is selected, so it never leaks out as a real attribute.
     */
    @Override
    public Attribute getValue()
    {
        Attribute value = super.getValue();
        
        if (value == _more)
        {
            return null;
        }
        
        return value;
    }

    /**
     * The rebuild re-applies the new filter to both the items and the current selection; for
     * example, a selected attribute the new filter rejects becomes null.
     */
    public void setFilter(AttributeFilter filter)
    {
        _filter = filter;
        
        setEntityDefinition(_entityDefn);
    }
    
    /**
     * Placeholder attribute that exists only as a list item; it answers label, column label, name,
     * declaring entity, mapping type, relationship type, uniqueness and toString, and every other
     * accessor throws UnsupportedOperationException, so it must never reach code that treats it as
     * a real attribute.
     */
    private static final class More extends AbstractAttribute 
    {
        /**
         * The entity the list box was built for, returned by getDeclaredBy.
         */
        private EntityDefinition _entityDefn;
        
        private More(EntityDefinition entityDefn)
        {
            _entityDefn = entityDefn;
        }
        
        @Override
        public Field<?> createField()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Field<?> createField(FieldType fieldType)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public TableColumn createColumn()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<Attribute> getAttributes(boolean returnAttributeChains)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getColumnLabel()
        {
            // Same translated "More" text with an ellipsis as getLabel.
            return AppMessages.MORE.ellipsis().translate();
        }

        @Override
        public List<ConstrainedValue> getConstrainedValues()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Attribute getCurrencyAttribute()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Attribute getCurrencyDateAttribute()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public DateStyle getDateStyle()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public EntityDefinition getDeclaredBy()
        {
            // Lets the sentinel report the entity whose list it belongs to, the only
            // entity-related query it answers.
            return _entityDefn;
        }

        @Override
        public Object getDefault()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public FieldType getDefaultFieldType()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getDescription()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public EntityDefinition getElementType()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Format getFormat()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public FormatType getFormatType()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Attribute getInverse()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getLabel()
        {
            return AppMessages.MORE.ellipsis().translate();
        }

        @Override
        public int getLength()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<String> getMappedColumns()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getMapping()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public MappingType getMappingType()
        {
            // Reported as unmapped rather than throwing, like the relationship type and uniqueness
            // below.
            return MappingType.UNMAPPED;
        }
        
        @Override
        public RelationshipType getRelationshipType()
        {
            return RelationshipType.DEFAULT;
        }

        @Override
        public String getName()
        {
            // Fixed name, identical for every sentinel instance regardless of entity.
            return "_more";
        }

        @Override
        public String getName(boolean returnFieldName)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getNullText()
        {
            throw new UnsupportedOperationException();
        }
        
        @Override
        public int getPartOfKeySequence()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getPlaceholder()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getPrecision()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public AttributeRole getRole()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getScale()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public TimeStyle getTimeStyle()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Type getType()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Type getTypeOrElementType()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isConstrained()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isBoolean()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isCollection()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isCurrencyValue()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isDate()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isEditable()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isNumeric()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isPartOfKey()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isRequired()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isSearchable()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isSortable()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean shouldShowBlankForNull()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean shouldShowPlaceholder()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object toDisplayValue(Object value)
        {
            throw new UnsupportedOperationException();
        }
        
        @Override
        public boolean isCaseSensitive()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object toValue(String stringValue)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getKey()
        {
            throw new UnsupportedOperationException();
        }
        
        @Override
        public Object getValue(String name)
        {
            throw new UnsupportedOperationException();
        }

        public Set<String> nameSet()
        {
            throw new UnsupportedOperationException();
        }
        
        @Override
        public ValidatorDefinition getValidatorDefinition(String name)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getJavadoc()
        {
            throw new UnsupportedOperationException();
        }
        
        @Override
        public <E> E getValue(MetadataProperty<E> property)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isUnique()
        {
            // Answers false instead of throwing, so uniqueness checks over the items do not fail
            // on the sentinel.
            return false;
        }

        @Override
        public List<Validator> getValidators()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Attribute getDerivedFromAttribute(boolean recursive)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Set<Expression.Relation> getRelations(boolean forWebServices)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isDerived()
        {
            throw new UnsupportedOperationException();
        }
        
        @Override
        public String toString()
        {
            // Gives the same translated text as getLabel wherever the item is turned into a
            // string.
            return getLabel();
        }
    }
}
