package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.ui.form.field.Field;

import java.io.Serializable;
import java.util.List;

/**
 * A filter applied to a row in a {@link Table}.
 */
public interface TableFilter extends Comparable<TableFilter>, Serializable
{
  /**
   * Unique identifier for the filter.
   */
  public String getName();

  /**
   * Label used to display the filter.
   */
  public String getLabel();

  /**
   * Description of the filter to be displayed in a tool tip.
   */
  public String getDescription();

  /**
   * Instantiates a new input field that will be used by the end user to specify a value for the filter.
   */
  public Field<?> createField();

  /**
   * Returns a list of relational operators that should be displayed to the end user when they are selecting an operator for the filter.
   */
  public List<RelationalOperator> getOperators();

  /**
   * Operators supported by standard filters.
   */
  public enum RelationalOperator
  {
    AND(CoreMessages.AND, CoreMessages.X_AND_Y),

    ANY_ARE_EQUAL_TO(CoreMessages.ANY_ARE_EQUAL_TO, CoreMessages.X_ANY_ARE_EQUAL_TO_Y),

    ANY_ARE_GREATER_THAN(CoreMessages.ANY_ARE_GREATER_THAN, CoreMessages.X_ANY_ARE_GREATER_THAN_Y),

    ANY_ARE_IN(CoreMessages.ANY_ARE_IN, CoreMessages.X_ANY_ARE_IN_Y),

    ANY_ARE_LESS_THAN(CoreMessages.ANY_ARE_LESS_THAN, CoreMessages.X_ANY_ARE_LESS_THAN_Y),

    CONTAINS(CoreMessages.CONTAINS, CoreMessages.X_CONTAINS_Y),

    CONTAINS_IGNORE_CASE(CoreMessages.CONTAINS_IGNORE_CASE, CoreMessages.X_CONTAINS_IGNORE_CASE_Y),

    DOES_NOT_CONTAIN(CoreMessages.DOES_NOT_CONTAIN, CoreMessages.X_DOES_NOT_CONTAIN_Y),

    DOES_NOT_CONTAIN_IGNORE_CASE(CoreMessages.DOES_NOT_CONTAIN_IGNORE_CASE, CoreMessages.X_DOES_NOT_CONTAIN_IGNORE_CASE_Y),

    ENDS_WITH(CoreMessages.ENDS_WITH, CoreMessages.X_ENDS_WITH_Y),

    ENDS_WITH_IGNORE_CASE(CoreMessages.ENDS_WITH_IGNORE_CASE, CoreMessages.X_ENDS_WITH_IGNORE_CASE_Y),

    EQUAL_TO(CoreMessages.EQUAL_TO, CoreMessages.X_EQUAL_TO_Y),

    EQUAL_TO_IGNORE_CASE(CoreMessages.EQUAL_TO_IGNORE_CASE, CoreMessages.X_EQUAL_TO_IGNORE_CASE_Y),

    GREATER_THAN(CoreMessages.GREATER_THAN, CoreMessages.X_GREATER_THAN_Y),

    GREATER_THAN_OR_EQUAL_TO(CoreMessages.GREATER_THAN_OR_EQUAL_TO, CoreMessages.X_GREATER_THAN_OR_EQUAL_TO_Y),

    IN(CoreMessages.IN, CoreMessages.X_IN_Y),

    LESS_THAN(CoreMessages.LESS_THAN, CoreMessages.X_LESS_THAN_Y),

    LESS_THAN_OR_EQUAL_TO(CoreMessages.LESS_THAN_OR_EQUAL_TO, CoreMessages.X_LESS_THAN_OR_EQUAL_TO_Y),

    NOT(CoreMessages.NOT, CoreMessages.X_NOT_Y),

    NOT_EQUAL_TO(CoreMessages.NOT_EQUAL_TO, CoreMessages.X_NOT_EQUAL_TO_Y),

    NOT_EQUAL_TO_IGNORE_CASE(CoreMessages.NOT_EQUAL_TO_IGNORE_CASE, CoreMessages.X_NOT_EQUAL_TO_IGNORE_CASE_Y),

    NOT_IN(CoreMessages.NOT_IN, CoreMessages.X_NOT_IN_Y),

    /**
     * NOT_NULL and NULL compare against no value, so their long messages take only the one
     * operand.
     */
    NOT_NULL(CoreMessages.NOT_NULL, CoreMessages.X_NOT_NULL),

    NULL(CoreMessages.NULL, CoreMessages.X_NULL),

    OR(CoreMessages.OR, CoreMessages.X_OR_Y),

    STARTS_WITH(CoreMessages.STARTS_WITH, CoreMessages.X_STARTS_WITH_Y),

    STARTS_WITH_IGNORE_CASE(CoreMessages.STARTS_WITH_IGNORE_CASE, CoreMessages.X_STARTS_WITH_IGNORE_CASE_Y);

    private Message _msg;
    private Message _wholeDisplay;

    /**
     * With this constructor the whole description is left null, so getWholeDescription must allow
     * for null.
     */
    private RelationalOperator(Message msg)
    {
      this(msg, null);
    }

    private RelationalOperator(Message msg, Message description)
    {
      _msg = msg;
      _wholeDisplay = description;
    }

    /**
     * Throws if the enum was built with a null label message.
     */
    public String translate()
    {
      return _msg.translate();
    }
    
    public Message getWholeDescription()
    {
      return _wholeDisplay;
    }
  }
}
