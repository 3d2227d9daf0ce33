package com.ibm.tenx.app.ui.expression;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.ui.misc.AttributeFilter;
import com.ibm.tenx.app.ui.misc.DefaultAttributeFilter;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.ValueChangedMode;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Edits an expression either as a table of rows joined by AND (basic mode) or as rows with
 * identifiers combined by a free-form token string using AND, OR and parentheses (advanced mode).
 */
public class ExpressionEditor extends Composite implements FieldEditor<Expression>
{

  private EntityDefinition _entityDefn;
  private AttributeFilter _filter;

  private TextBox _tokens;
  private HyperlinkButton _clear;
  private Label _previewLabel;
  private Label _preview;
  private ExpressionTable _table;

  private String _previewNullText;

  // toggle to advanced/basic mode
  private HyperlinkButton _toggle;

  public enum Mode
  {
    BASIC, ADVANCED
  };

  private Mode _mode = Mode.BASIC;
  // when false, getExpression leaves the tokens box as it is instead of rewriting it
  private boolean _updateTokensIfNeeded;
  private boolean _simple;
  private boolean _forWebServices;

  public ExpressionEditor(EntityDefinition entityDefn)
  {
    this(entityDefn, new DefaultAttributeFilter());
  }

  public ExpressionEditor(EntityDefinition entityDefn, AttributeFilter filter)
  {
    this(entityDefn, filter, (Expression)null);
  }

  public ExpressionEditor(EntityDefinition entityDefn, Expression expr)
  {
    this(entityDefn, new DefaultAttributeFilter(), expr);
  }

  public ExpressionEditor(EntityDefinition entityDefn, AttributeFilter filter, Expression expr)
  {
    this(entityDefn, filter, expr, MetadataMessages.ALL_OBJECTS.args(entityDefn.getPlural()));
  }

  public ExpressionEditor(EntityDefinition entityDefn, Expression expr, Object nullText)
  {
    this(entityDefn, new DefaultAttributeFilter(), expr, nullText);
  }

  public ExpressionEditor(EntityDefinition entityDefn, AttributeFilter filter, Expression expr,
      Object nullText)
  {
    super(new VerticalPanel(10));

    _entityDefn = entityDefn;
    _previewNullText = StringUtil.toString(nullText);
    _filter = filter;

    setFullWidth();

    setExpression(expr);
  }

  public EntityDefinition getEntityDefinition()
  {
    return _entityDefn;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // Once disabled, only the preview text stays visible. The toggle is shown unless the current
    // expression contains OR, and it stays shown if parsing fails.
    boolean visible = enabled;
    _tokens.setVisible(visible);
    _table.setVisible(visible);
    _clear.setVisible(visible);
    _previewLabel.setVisible(visible);

    boolean toggleVisible = true;
    if (enabled)
    {
      try
      {
        toggleVisible = !includesOr(getExpression());
      }
      catch (Throwable e)
      {
      }
    }
    _toggle.setVisible(toggleVisible);
  }

  public void setPreview(Object text)
  {
    _preview.setText(text);
  }

  public void setExpression(Expression expr)
  {
    setExpression(expr, false);
  }

  /**
   * Rebuilds every child component from scratch. An expression containing OR forces advanced mode,
   * because basic mode can only show ANDs.
   */
  private void setExpression(Expression expr, boolean fireValueChanged)
  {
    VerticalPanel panel = (VerticalPanel)getCompositeRoot();
    panel.removeAll();

    boolean containsOr = includesOr(expr);
    if (containsOr)
    {
      _mode = Mode.ADVANCED;
    }

    HorizontalPanel row = new HorizontalPanel();
    row.setFullWidth();

    _previewLabel = new Label(AppMessages.PREVIEW.append(":"));
    _previewLabel.setStrong(true);
    _previewLabel.setMarginRight(10);
    _previewLabel.setMarginTop(5);
    row.add(_previewLabel);

    _preview = new Label("", Style.FIELD_VIEWER);
    row.add(_preview, CellLayoutData.west());

    _clear = new HyperlinkButton(AppMessages.CLEAR);
    _clear.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        doClear();
      }
    });
    _clear.setMarginLeft(10);
    row.add(_clear, CellLayoutData.east());

    Message text = AppMessages.SWITCH_TO_ADVANCED;
    if (_mode == Mode.ADVANCED)
    {
      text = AppMessages.SWITCH_TO_BASIC;
    }
    _toggle = new HyperlinkButton(text);
    _toggle.setWordWrap(false);
    _toggle.setMarginLeft(10);
    _toggle.setVisible(containsOr == false);
    _toggle.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        toggleMode();
      }
    });

    // In simple mode the toggle is created but never added, so the user cannot leave basic mode.
    if (_simple == false)
    {
      row.add(_toggle, CellLayoutData.east());
    }

    panel.add(row);

    _table = new ExpressionTable(this, _entityDefn, _filter, expr);
    _table.setForWebServices(_forWebServices);
    panel.add(_table);

    _tokens = new TextBox();
    _tokens.setLabel(AppMessages.TOKEN_EXPRESSION);
    _tokens.setPlaceholder(AppMessages.TOKEN_EXPRESSION_PLACEHOLDER);
    _tokens.setFullWidth();
    _tokens.setValueChangedMode(ValueChangedMode.IMMEDIATE);
    if (expr != null)
    {
      _tokens.setValue(expr.toTokenString());
    }

    _tokens.addValueListener(new ValueListener()
    {
      public void onValueChanged(ValueEvent e)
      {
        // the user is editing the tokens box, so don't rewrite the tokens value
        // while updating the preview
        _updateTokensIfNeeded = false;
        updatePreview(null, false, true);
        _updateTokensIfNeeded = true;
      }
    });
    if (_mode == Mode.ADVANCED)
    {
      panel.add(_tokens);
    }

    updatePreview(null, true, fireValueChanged);
  }

  private void toggleMode()
  {
    switch (_mode)
    {
      case ADVANCED:
        setMode(Mode.BASIC);
        break;

      case BASIC:
        setMode(Mode.ADVANCED);
        break;

      default:
        throw new BaseRuntimeException();
    }
  }

  public void setForWebServices(boolean forWebServices)
  {
    _forWebServices = forWebServices;
    if (_table != null)
    {
      _table.setForWebServices(_forWebServices);
    }
  }

  private void doClear()
  {
    setExpression(null, true);
  }

  public Expression getExpression() throws ValidationException
  {
    return getExpression(true);
  }

  /**
   * Turns the table rows and token string into one expression. It rejects missing or duplicate
   * identifiers, unknown relations, unmatched parentheses and identifiers the token string never
   * uses. Returns null when no rows carry an expression.
   */
  private Expression getExpression(boolean updateTokensIfAllAnds) throws ValidationException
  {
    String tokens = _tokens.getValue();
    if (tokens == null)
    {
      tokens = "";
    }
    tokens = tokens.toUpperCase();

    // hash of token to expression, ie. if tokens is A AND (B OR C), then A, (B OR C)
    // but tokens like (B OR C) don't really exist anymore after we've mapped
    // B and C to their expressions
    Map<String, Expression> expressionMap = new HashMap<String, Expression>();

    List<String> unusedTokens = new ArrayList<String>();

    List<? extends TableRow> rows = _table.getRows();
    int numRows = rows.size();

    // if a basic expression has three rows, this variable will become A AND B AND C
    StringBuffer basicTokenString = new StringBuffer();

    for (int i = 0; i < numRows; i++)
    {
      ExpressionRow exprRow = (ExpressionRow)rows.get(i);
      String token = null;

      if (getMode() == Mode.BASIC)
      {
        try
        {
          // only look at rows with actual expressions on them
          if (exprRow.getExpression() == null)
          {
            continue;
          }
        }
        catch (Throwable t)
        {
          // ignore empty rows or rows with missing attributes
          continue;
        }

        // create an identifier (A, B, C, ...) for rows that have expressions on them
        token = "" + (char)('A' + i);
        if (basicTokenString.length() > 0)
        {
          basicTokenString.append(" AND ");
        }
        basicTokenString.append(token);
      }
      else
      {
        token = exprRow.getToken();
      }
      if (token == null)
      {
        // last row in the table is allowed to exist but not have any expression
        if (i == numRows - 1)
        {
          break;
        }
        else
        {
          throw new ValidationException(MetadataMessages.EXPRESSION_IDENTIFIER_IS_NOT_SPECIFIED);
        }
      }

      token = token.toUpperCase();
      // The map is filled before the duplicate check, so a duplicate replaces the earlier entry
      // and then validation fails anyway.
      expressionMap.put(token, exprRow.getExpression());
      if (unusedTokens.contains(token))
      {
        throw new ValidationException(
            MetadataMessages.DUPLICATE_EXPRESSION_ID_FOUND.args(token));
      }
      unusedTokens.add(token);
    }

    // With no OR in the token string, the result is simply all row expressions joined by AND, and
    // the tokens box is rewritten to match. The order follows HashMap iteration, not row order.
    if (_updateTokensIfNeeded && updateTokensIfAllAnds == true
        && tokens.indexOf(" OR ") == -1)
    {
      // "automagically" set the tokens value to be A AND B AND C AND D AND E...
      StringBuffer newTokens = new StringBuffer();
      Expression expr = null;
      for (String token : expressionMap.keySet())
      {
        Expression subExpr = expressionMap.get(token);
        expr = Expression.and(expr, subExpr);
        if (newTokens.length() > 0)
        {
          newTokens.append(" AND ");
        }
        newTokens.append(token);
      }

      _tokens.setValue(newTokens.toString());
      return expr;
    }

    // token string based on original expression
    if (getMode() == Mode.BASIC)
    {
      tokens = basicTokenString.toString();
    }
    else // advanced
    {
      tokens = removeDoubleSpaces(tokens);
    }

    // if there are parentheses in the token string, let's turn them into their
    // individual expressions
    int closeParenIndex = tokens.indexOf(")");
    while (closeParenIndex != -1)
    {
      // first, find the matching open parentheses
      String temp = tokens.substring(0, closeParenIndex);
      int openParenIndex = temp.lastIndexOf("(");
      if (openParenIndex == -1)
      {
        throw new ValidationException(MetadataMessages.UNMATCHED_PARENTHESES);
      }
      // the token string in the parentheses
      String subTokens = temp.substring(openParenIndex + 1);
      // parse this little expression into its own new Expression
      ExpressionWithTokens exprWithTokens = parseExpression(subTokens, expressionMap);

      // add it to the hash, but don't worry about unused expressions yet
      // because we are just generating yet-another-expression (the contents
      // of the parentheses), and will have to count its status on its own
      String newToken = subTokens.replace(' ', '_');
      expressionMap.put(newToken, exprWithTokens._expr);
      for (String usedToken : exprWithTokens._tokens)
      {
        unusedTokens.remove(usedToken);
      }

      // pop this new sub-expression into tokens ("REPLACE THE PARENTHESES")
      tokens = tokens.substring(0, openParenIndex) + " " + newToken + " "
          + tokens.substring(closeParenIndex + 1);
      tokens = removeDoubleSpaces(tokens);

      closeParenIndex = tokens.indexOf(")");
    }

    // Any "(" still left after every ")" has been consumed has no partner.
    if (tokens.indexOf("(") != -1)
    {
      throw new ValidationException(MetadataMessages.UNMATCHED_PARENTHESES);
    }

    // the big question.. parse the tokens (usually A AND B AND C or A OR B OR C)
    ExpressionWithTokens exprWithTokens = parseExpression(tokens, expressionMap);
    if (exprWithTokens != null)
    {
      for (String usedToken : exprWithTokens._tokens)
      {
        unusedTokens.remove(usedToken);
      }
    }

    if (unusedTokens.isEmpty() == false)
    {
      throw new ValidationException(MetadataMessages.UNUSED_EXPRESSION_IDS_REMAIN
          .args(unusedTokens));
    }

    return exprWithTokens == null ? null : exprWithTokens._expr;
  }

  private static String removeDoubleSpaces(String s)
  {
    s = s.trim();
    while (s.indexOf("  ") != -1)
    {
      s = StringUtil.replace(s, "  ", " ");
    }
    return s;
  }

  /**
   * Reads strictly left to right, alternating identifier and relation with no precedence, so "A OR
   * B AND C" means (A OR B) AND C. A trailing relation is silently accepted, and an empty string
   * returns null.
   */
  private static ExpressionWithTokens parseExpression(String tokensWithoutParentheses,
      Map<String, Expression> expressionMap) throws ValidationException
  {
    ExpressionWithTokens exprWithTokens = null;

    StringTokenizer tokenizer = new StringTokenizer(tokensWithoutParentheses, " ");
    Expression.Relation lastRelation = null;
    boolean nextTokenMustBeRelation = false;
    while (tokenizer.hasMoreTokens())
    {
      String token = tokenizer.nextToken().trim();

      if (nextTokenMustBeRelation == true)
      {
        if (token.equalsIgnoreCase("AND"))
        {
          lastRelation = Expression.Relation.AND;
        }
        else if (token.equalsIgnoreCase("OR"))
        {
          lastRelation = Expression.Relation.OR;
        }
        else
        {
          throw new ValidationException(MetadataMessages.UNRECOGNIZED_RELATION.args(token));
        }
        nextTokenMustBeRelation = false;
      }
      else
      {
        Expression subExpr = expressionMap.get(token.toUpperCase());
        if (subExpr == null)
        {
          throw new ValidationException(MetadataMessages.UNRECOGNIZED_EXPRESSION_IDENTIFIER
              .args(token));
        }

        if (exprWithTokens == null)
        {
          exprWithTokens = new ExpressionWithTokens(token.toUpperCase(), subExpr);
        }
        else
        {
          exprWithTokens.add(token.toUpperCase(), lastRelation, subExpr);
        }
        nextTokenMustBeRelation = true;
      }
    }

    return exprWithTokens;
  }

  /**
   * Accumulates the combined expression together with the identifiers it used, each listed once,
   * so callers can tick them off the unused list.
   */
  private final static class ExpressionWithTokens
  {
    private Expression _expr;
    List<String> _tokens = new ArrayList<String>();

    private ExpressionWithTokens(String token, Expression expr)
    {
      _tokens.add(token);
      _expr = expr;
    }

    void add(String token, Expression.Relation relation, Expression expr)
    {
      if (_tokens.contains(token) == false)
      {
        _tokens.add(token);
      }

      switch (relation)
      {
        case AND:
          _expr = Expression.and(_expr, expr);
          break;

        case OR:
          _expr = Expression.or(_expr, expr);
          break;

        default:
          throw new BaseRuntimeException();
      }
    }
  }

  /**
   * Optionally appends a token joined by AND, then re-parses to refresh the preview and toggle,
   * and makes sure a blank row remains last so the user can always add one more.
   */
  void updatePreview(String tokenToAdd, boolean updateTokensIfAllAnds, boolean fireValueChanged)
  {
    // if this method is being called because a new token needs to be added
    if (tokenToAdd != null)
    {
      StringBuffer sb = new StringBuffer();
      if (_tokens.getValue() != null)
      {
        sb.append(_tokens.getValue());
        sb.append(" AND ");
      }
      sb.append(tokenToAdd);
      // put this new token at the end of the tokens box
      _tokens.setValue(sb.toString());
    }

    String preview = null;
    boolean toggleVisible = true; // the toggle link is shown unless the expression includes ORs,
    // since basic mode does not support OR expressions

    try
    {
      Expression expr = getExpression(updateTokensIfAllAnds);
      if (expr == null)
      {
        preview = _previewNullText;
      }
      else
      {
        preview = expr.toString();
        toggleVisible = !includesOr(expr); // switch to basic mode is only visible if
        // query does not include ORs
      }
    }
    catch (Throwable t)
    {
      // this is just for live feedback to the user who is constructing the expression;
      // show any parse error as the preview text
      preview = t.getMessage();
    }
    _preview.setText(preview);
    _toggle.setVisible(toggleVisible);

    // keep an empty expression row at the end of the table
    List<? extends TableRow> rows = _table.getRows();
    if (rows.isEmpty() == false)
    {
      ExpressionRow lastRow = (ExpressionRow)rows.get(rows.size() - 1);
      String token = lastRow.getToken();
      // A last row that already has a token means there is no blank row left, so a new empty one
      // is appended.
      if (token != null)
      {
        _table.addRow(new ExpressionRow(_table, _entityDefn, "", null, Expression.Relation.EQUAL_TO,
            null, _filter));
      }
    }

    if (fireValueChanged)
    {
      fireValueChanged();
    }
  }

  public void setValue(Expression value)
  {
    setExpression(value);
  }

  public Expression getValue() throws ValidationException
  {
    return getExpression();
  }

  public Mode getMode()
  {
    return _mode;
  }

  /**
   * The expression is read under the new mode. If it is invalid it becomes null and the editor is
   * cleared. If switching to basic would lose ORs, the mode reverts and an error is shown.
   */
  public void setMode(Mode mode)
  {
    _mode = mode;

    Expression expr = null;

    try
    {
      expr = getExpression();
    }
    catch (ValidationException e)
    {
      // catch it.. we don't really care
    }
    if (_mode == Mode.BASIC && includesOr(expr))
    {
      _mode = Mode.ADVANCED;
      new MessageDialog(UIMessages.ERROR, AppMessages.EXPRESSION_CANNOT_BE_RENDERED_IN_BASIC_MODE)
          .setVisible(true);
      return;
    }

    setExpression(expr);
  }

  private static boolean includesOr(Expression expr)
  {
    if (expr == null)
      return false;
    else
      return expr.includesOr();
  }

  public void addValueListener(final ValueListener l)
  {
    addListener(EventType.VALUE_CHANGED, l);
  }

  public void removeValueListener(final ValueListener l)
  {
    removeListener(EventType.VALUE_CHANGED, l);
  }

  /**
   * The placeholder is ignored; this editor has no single input that could show one.
   */
  public void setPlaceholder(Object placeholder)
  {

  }

  public void setRequired(boolean required)
  {
    set(Property.REQUIRED, required);
  }

  public Component getComponent()
  {
    return this;
  }

  public void setSimple(boolean simple)
  {
    if (_simple != simple)
    {
      _simple = simple;
      // Entering simple mode forces basic mode, which may fall back to advanced if the expression
      // contains OR.
      if (_simple)
      {
        _toggle.setVisible(false);
        if (_mode != Mode.BASIC)
        {
          setMode(Mode.BASIC);
        }
      }
      else
      {
        _toggle.setVisible(true);
      }
    }
  }

  public boolean isSimple()
  {
    return _simple;
  }
}
