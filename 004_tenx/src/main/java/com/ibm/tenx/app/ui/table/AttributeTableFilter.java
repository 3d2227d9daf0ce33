/*
 * Adapts one metadata attribute to the table filter contract. Name, label and description come
 * straight from the attribute. The attribute's kind picks both the field a user fills in and the
 * relational operators offered with it. Both createField and getOperators test boolean first and
 * constrained second, so an attribute that is both is treated as boolean in each. Filters sort by
 * label through compareTo.
 */
package com.ibm.tenx.app.ui.table;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.FieldType;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.form.field.BooleanField;
import com.ibm.tenx.ui.form.field.DateRangeField;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.MultiSelectField;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.table.TableFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * An AttributeTableFilter can be applied to an {@link EntityTable} and filters based on the value
 * of an attribute in the {@link EntityDefinition}. An AttributeTableFilter dynamically builds its
 * field and operators based on looking at the underlying attribute being filtered.
 * 
 * @see EntityTable
 */
public class AttributeTableFilter implements TableFilter {
  /**
   * The single attribute this filter reads for its name, label, field and operators; it is set
   * once in the constructor.
   */
  private Attribute _attribute;

  /**
   * Creates an {@link AttributeTableFilter}.
   *
   * @param attribute the attribute to filter against.
   */
  public AttributeTableFilter(Attribute attribute) {
    _attribute = attribute;
  }

  @Override
  public String getName() {
    return _attribute.getName();
  }

  @Override
  public String getLabel() {
    return _attribute.getLabel();
  }

  @Override
  public String getDescription() {
    return _attribute.getDescription();
  }

  @Override
  public Field<?> createField() {
    Field<?> field = null;

    // The checks run in a fixed order and the first match wins, so a constrained string attribute
    // gets the checkbox list, not a text field.
    if (_attribute.isBoolean()) {
      // Radio buttons with no placeholder, matching the single EQUAL_TO operator offered for
      // booleans in getOperators.
      field = new BooleanField(_attribute.getLabel(), BooleanField.EditorType.RADIO_BUTTONS);
      field.setPlaceholder(null);
    } else if (_attribute.isConstrained()) {
      // A checkbox multi-select, so several constrained values can be picked at once.
      field = new MultiSelectField(_attribute.getLabel(), false, MultiSelectField.EditorType.CHECKBOX);
      ((MultiSelectField) field).setPlaceholder(null);

      // Each constrained value becomes one item whose stored value is its code converted by the
      // attribute and whose text is its display string.
      for (ConstrainedValue cv : _attribute.getConstrainedValues()) {
        ((MultiSelectField) field).addItem(_attribute.toValue(cv.getCode()), cv.getDisplay());
      }

      ((MultiSelectField) field).setCheckBoxLayout(1, Grid.Orientation.ACROSS_THEN_DOWN);
    } else if (_attribute.getType() == SimpleType.STRING) {
      // Strings are forced to a plain text field, whatever field the attribute would create by
      // default.
      field = _attribute.createField(FieldType.TEXT_FIELD);
    } else if (_attribute.isDate()) {
      // Dates get a range field rather than the attribute's own field.
      field = new DateRangeField(_attribute.getLabel(), false);
    } else {
      field = _attribute.createField();
    }

    // Filter fields drop the description and required flag and reserve no trailing width, so a
    // filter can be left empty.
    field.setDescription(null);
    field.setRequired(false);
    field.setReservedEditorTrailerWidth(new Extent(0));

    return field;
  }

  @Override
  public List<RelationalOperator> getOperators() {
    // The type is read once but used only by the entity-reference branch below.
    Type type = _attribute.getType();
    List<RelationalOperator> operators = new ArrayList<RelationalOperator>();

    if (_attribute.isBoolean()) {
      operators.add(RelationalOperator.EQUAL_TO);
    } else if (_attribute.isConstrained()) {
      operators.add(RelationalOperator.EQUAL_TO);
    } else if (_attribute.isCollection()) {
      // For collections we return a subset of the list of relational operators.
      operators.add(RelationalOperator.ANY_ARE_EQUAL_TO);

      // When the elements are entities, only ANY_ARE_EQUAL_TO is offered; other element types also
      // get ANY_ARE_GREATER_THAN and ANY_ARE_LESS_THAN.
      Type elementType = _attribute.getElementType();

      if (!(elementType instanceof EntityDefinition)) {
        operators.add(RelationalOperator.ANY_ARE_GREATER_THAN);
      }

      if (!(elementType instanceof EntityDefinition)) {
        operators.add(RelationalOperator.ANY_ARE_LESS_THAN);
      }
    } else if (type instanceof EntityDefinition) {
      // A reference to another entity can be tested for presence or matched against a chosen
      // entity.
      operators.add(RelationalOperator.NOT_NULL);
      operators.add(RelationalOperator.EQUAL_TO);
      operators.add(RelationalOperator.NOT_EQUAL_TO);
      operators.add(RelationalOperator.NULL);
    } else if (_attribute.isDate()) {
      // Dates offer only EQUAL_TO, paired with the range field built in createField.
      operators.add(RelationalOperator.EQUAL_TO);
    } else if (_attribute.isNumeric()) {
      operators.add(RelationalOperator.NOT_NULL);
      operators.add(RelationalOperator.EQUAL_TO);
      operators.add(RelationalOperator.GREATER_THAN);
      operators.add(RelationalOperator.GREATER_THAN_OR_EQUAL_TO);
      operators.add(RelationalOperator.LESS_THAN);
      operators.add(RelationalOperator.LESS_THAN_OR_EQUAL_TO);
      operators.add(RelationalOperator.NOT_EQUAL_TO);
      operators.add(RelationalOperator.NULL);
    } else {
      // Every attribute not matched above gets the text-matching operators along with null and
      // equality tests.
      operators.add(RelationalOperator.NOT_NULL);
      operators.add(RelationalOperator.CONTAINS);
      operators.add(RelationalOperator.DOES_NOT_CONTAIN);
      operators.add(RelationalOperator.ENDS_WITH);
      operators.add(RelationalOperator.EQUAL_TO);
      operators.add(RelationalOperator.NOT_EQUAL_TO);
      operators.add(RelationalOperator.NULL);
      operators.add(RelationalOperator.STARTS_WITH);
    }

    return operators;
  }

  @Override
  public int compareTo(TableFilter that) {
    // Orders by the string form of each label; a null other filter compares as equal and returns
    // 0.
    if (that != null) {
      return StringUtil.toString(getLabel()).compareTo(StringUtil.toString(that.getLabel()));
    } else {
      return 0;
    }
  }
}
