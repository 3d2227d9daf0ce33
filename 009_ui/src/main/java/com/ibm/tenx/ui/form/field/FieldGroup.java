package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.SortUtil;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.CollapsablePanel;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Session;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormEvent;
import com.ibm.tenx.ui.form.FormListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.ExtentType;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.misc.Orientation;
import com.ibm.tenx.ui.misc.VerticalAlignment;
import com.ibm.tenx.ui.servlet.Browser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A FieldGroup, as the name suggests, is a panel designed to hold a group of fields. Generally a
 * FieldGroup will contain more than one row and more than one column of fields, and there is
 * typically a title associated with the group (although it is optional). FieldGroups are collapsable
 * (as they are a direct subclass of CollapsablePanel).
 * <p>
 * Each FieldGroup can have an optional {@link FieldGroupSummary}. To get the current
 * FieldGroupSummary, call {@link #getSummary()}. To set a custom FieldGroupSummary, call
 * {@link #setSummary(FieldGroupSummary)}.
 * 
 * @see Field
 * @see FieldGroupSummary
 * @see CollapsablePanel
 */
public class FieldGroup extends CollapsablePanel implements FormListener, Comparable<FieldGroup>
{
  /**
   * Set once by setForm; a second call throws, so a group belongs to one form for its lifetime.
   */
  private Form _form;
  /**
   * Maps each added component to the label (or label-with-trailer wrapper) placed for it, so
   * removeField and updateLabelTrailer can find it later.
   */
  private Map<Component, Component> _labelsByField = new HashMap<Component, Component>();
  private Grid _grid;
  /**
   * When non-null, applied to every field added afterwards that has no width of its own; null
   * leaves fields unchanged.
   */
  private Extent _reservedEditorTrailerWidth = null;
  private Orientation _labelOrientation;

  /**
   * Constructs a FieldGroup
   * 
   * @param title the title of the group. This can either be a String or a {@link Component}.
   * @param fieldsPerRow the number of fields per row that this group should display.
   */
  public FieldGroup(Object title, int fieldsPerRow)
  {
    this(title, fieldsPerRow, Orientation.HORIZONTAL);
  }

  /**
   * Constructs a FieldGroup
   * 
   * @param title the title of the group. This can either be a String or a {@link Component}.
   * @param fieldsPerRow the number of fields per row that this group should display.
   * @param labelOrientation the location that all labels in the FieldGroup are displayed relative to their
   *          {@link Field}
   */
  public FieldGroup(Object title, int fieldsPerRow, Orientation labelOrientation)
  {
    this(title, fieldsPerRow, labelOrientation, true);
  }

  /**
   * Constructs a FieldGroup
   * 
   * @param title the title of the group. This can either be a String or a {@link Component}.
   * @param fieldsPerRow the number of fields per row that this group should display.
   * @param labelOrientation the location that all labels in the FieldGroup are displayed relative to their
   *          {@link Field}
   * @param hasTitle whether the group displays a title
   */
  protected FieldGroup(Object title, int fieldsPerRow, Orientation labelOrientation,
      boolean hasTitle)
  {
    // The grid is built before super runs because the panel's content must exist at construction;
    // horizontal mode doubles the columns so each field has a label column before it.
    super(title, createGrid(fieldsPerRow, labelOrientation), true, hasTitle);

    _labelOrientation = labelOrientation;

    setFullWidth();
    addStyle(Style.FIELD_GROUP);
    if ((Session.getSessions().size() > 0) && (Session.currentSession().getUserAgent().getBrowser() == Browser.IE8))
    {
      // Setting height to "100%" forces Tables with cell layout mode of "Fixed"
      // to have column widths that adhere to style expectations on IE8.
      setHeight(Extent.FULL);
    }

    addTitleStyle(Style.FIELD_GROUP_TITLE);

    // getContent returns the grid built by createGrid, so this cast always holds.
    _grid = (Grid)getContent();
    _grid.setFullWidth();

    if (labelOrientation == Orientation.HORIZONTAL)
    {
      // In horizontal mode we need to make sure all the
      // label columns have a fixed width so the fields line -
      // up nicely. The default table cell layout means
      // that the table column widths will dynamically size
      // based on content - not the percent widths we assign.

      int columns = _grid.getColumns();

      // Each label column takes 1%; the rest is split among the field columns
      int ctrlWidth = ((100 - (fieldsPerRow)) / fieldsPerRow);

      for (int i = 0; i < columns; i++)
      {
        // Label width will always be 1%
        if (i % 2 == 0)
        {
          _grid.setColumnWidth(i, new Extent(1, ExtentType.PERCENT));
        }
        else
        {
          _grid.setColumnWidth(i, new Extent(ctrlWidth, ExtentType.PERCENT));
        }
      }
    }
    else
    {
      // In vertical mode we need to make sure all the
      // columns a fixed width so the fields line up
      // nicely. This means that all labels with a given
      // column have the same width.

      int columns = _grid.getColumns();

      // For example: 100 / 2 = 50
      // For example: 100 / 3 = 33
      // For example: 100 / 4 = 25
      int ctrlWidth = (100 / fieldsPerRow);

      for (int i = 0; i < columns; i++)
      {
        _grid.setColumnWidth(i, new Extent(ctrlWidth, ExtentType.PERCENT));
      }
    }
  }

  /**
   * Horizontal layout needs one label column and one field column per field; vertical layout
   * stacks the label inside the field's cell.
   */
  private static Component createGrid(int fieldsPerRow, Orientation labelOrientation)
  {
    if (labelOrientation == Orientation.HORIZONTAL)
    {
      return new Grid(fieldsPerRow * 2);
    }
    else
    {
      return new Grid(fieldsPerRow);
    }
  }

  /**
   * Set the width for each Field trailer panel contained in the FieldGroup. Otherwise, the layout width
   * of the Fields in the FieldGroup may slightly change as different Fields enter FormMode.EDIT. Layout
   * width of Fields changing doesn't actually impact the displayed values of the Fields, but it may be
   * undesirable if the layout is being displayed to the end users.
   * <p>
   * By default, this is null - Fields maintain their normal behavior.
   * 
   * @param reservedEditorTrailerWidth the width to set for Field trailer panels. Set to null in order to
   *          maintain normal Field behavior.
   */
  public void setReservedEditorTrailerWidth(Extent reservedEditorTrailerWidth)
  {
    _reservedEditorTrailerWidth = reservedEditorTrailerWidth;

    // Overwrites the width on every current field, including ones that set their own, and passing
    // null clears them all.
    for (Field<?> field : getFields())
    {
      field.setReservedEditorTrailerWidth(reservedEditorTrailerWidth);
    }
  }

  /**
   * Registers this group as a form listener so onDataSet can feed the summary. A second call
   * throws, and a null form throws at addListener.
   */
  public void setForm(Form form)
  {
    if (_form != null)
    {
      throw new BaseRuntimeException();
    }

    _form = form;
    _form.addListener(this);
  }

  protected Form getForm()
  {
    return _form;
  }

  /**
   * Get all of the fields in the field group as a list. This list may be modified as it
   * will not affect the FieldGroup.
   *
   * @return The list of fields
   */
  public List<Field<?>> getFields()
  {
    // A new list is built on each call, so changing it does not touch the group. Nested field
    // groups' fields are included because getComponents is called with true.
    List<Field<?>> fields = new ArrayList<Field<?>>();

    for (Component c : getComponents(true))
    {
      if (c instanceof Field<?>)
      {
        fields.add((Field<?>)c);
      }
    }

    return fields;
  }

  @Override
  public void onModeChanged(FormEvent e)
  {
  }

  public void addField(Component field)
  {
    addField(field, null);
  }

  /**
   * Add a field to the FieldGroup.
   *
   * @param field the Field to add
   * @param layout the FieldLayout to use for this field.
   */
  public void addField(Component field, Form.FieldLayout layout)
  {
    addField(null, field, layout);
  }

  /**
   * Add a field to the FieldGroup.
   *
   * @param name the name of the field (a style name) - this style will be applied to the label and the
   *          field
   * @param field the Field to add
   * @param layout the FieldLayout for this field.
   */
  public void addField(String name, Component field, Form.FieldLayout layout)
  {
    addField(name, field, layout, true);
  }

  /**
   * When leavePlaceholderForLabelIfNecessary is true, a field without a label still takes an
   * invisible label cell, so the next label and field pair stays aligned to the even/odd columns.
   */
  public void addField(String name, Component field, Form.FieldLayout layout,
      boolean leavePlaceholderForLabelIfNecessary)
  {
    // Apply the given name to the field
    if (name != null)
    {
      field.setName(name);
    }

    // Apply reserved editor trailer width
    if (field instanceof Field<?>)
    {
      Field<?> f = (Field<?>)field;
      // A width already set on the field is kept; only fields without one inherit the group's
      // width.
      if (_reservedEditorTrailerWidth != null && f.getReservedEditorTrailerWidth() == null)
      {
        f.setReservedEditorTrailerWidth(_reservedEditorTrailerWidth);
      }

      // Only labelled fields are summarized, and only when the title middle is a summary.
      if (getTitleMiddle() instanceof FieldGroupSummary && ((Field<?>)field).getLabel() != null)
      {
        ((FieldGroupSummary)getTitleMiddle()).include((Field<?>)field);
      }
    }

    if (layout == null)
    {
      layout = Form.FieldLayout.DEFAULT;
    }

    // Only DEFAULT is upgraded; an explicit layout on a text area is kept.
    if (layout == Form.FieldLayout.DEFAULT && field instanceof StringField
        && ((StringField)field).getEditorType() == StringField.EditorType.TEXT_AREA)
    {
      // Text areas get the entire row across
      layout = Form.FieldLayout.START_NEWLINE_AND_STRETCH;
    }

    switch (layout)
    {
      case START_NEWLINE:
      case START_NEWLINE_AND_STRETCH:
        // Fills the rest of the current row with hidden labels until the grid wraps to column 0,
        // so the field starts a fresh row.
        while (_grid.getNextColumn() != 0)
        {
          Label placeholder = new Label();
          placeholder.setVisible(false);
          _grid.add(placeholder);
        }
        break;
      default:
        break;
    }

    Component label = null;
    if (field instanceof Field<?>)
    {
      // Each field builds its own label for the group's orientation; a plain component only gets a
      // label if it has label text.
      label = ((Field<?>)field).getLabelComponent(_labelOrientation);
    }
    else if (field.getLabel() != null)
    {
      label = new Field.FieldLabel(field.getLabel());
    }

    if (label == null && leavePlaceholderForLabelIfNecessary)
    {
      label = new Label();
      label.setVisible(false);
    }

    VerticalAlignment verticalAlignment = VerticalAlignment.TOP;

    // If we've flipped the label orientation, stick the label and its field within a flow panel
    FlowPanel verticalOrientationWrapper = null;
    // In vertical mode the label and field share one grid cell, stacked inside this wrapper.
    if (_labelOrientation == Orientation.VERTICAL)
    {
      verticalOrientationWrapper = new FlowPanel();
      verticalOrientationWrapper.setStyle("FIELD_WRAPPER_FOR_VERTICAL_ORIENTATION");
    }

    if (label != null)
    {
      if (_labelOrientation == Orientation.VERTICAL)
      {
        if (field instanceof Field<?>)
        {
          Component labelTrailer = ((Field<?>)field).getLabelTrailerPanel();
          if (labelTrailer != null)
          {
            // The trailer sits beside the label; updateLabelTrailer later unwraps or rewraps this
            // if the trailer changes.
            label = new LabelWithTrailer(label, labelTrailer);
            if (field.getName() != null)
            {
              label.addStyle(field.getName());
            }
          }
        }
        verticalOrientationWrapper.add(label);
      }
      else
      {
        // Taken before the label is added, so it names the label's own cell.
        CellLayoutData cld = new CellLayoutData(_grid.getNextRow(), _grid.getNextColumn(),
            HorizontalAlignment.LEFT, verticalAlignment);
        cld.setStyle(Style.FIELD_LABEL + "_WRAPPER");
        _grid.add(label, cld);
      }
      _labelsByField.put(field, label);
    }

    Component addedField = field;
    if (_labelOrientation == Orientation.VERTICAL)
    {
      verticalOrientationWrapper.add(field);
      // From here on "field" is the wrapper, so the grid cell and the instanceof checks below act
      // on the wrapper in vertical mode; the mode sync uses addedField.
      field = verticalOrientationWrapper;
    }

    CellLayoutData cld = null;
    switch (layout)
    {
      case START_NEWLINE_AND_STRETCH:
      case STRETCH:
        int rowSpan = 1;

        // Stretch to the end of the current row, including cells
        // that are designed for labels.
        int colSpan = _grid.getColumns() - _grid.getNextColumn();

        cld = new CellLayoutData(_grid.getNextRow(), _grid.getNextColumn(), HorizontalAlignment.LEFT,
            verticalAlignment, rowSpan, colSpan);

        cld.setStyle(Style.FIELD + "_WRAPPER");
        _grid.add(field, cld);
        break;
      default:
        cld = new CellLayoutData(_grid.getNextRow(), _grid.getNextColumn(), HorizontalAlignment.LEFT,
            verticalAlignment);

        cld.setStyle(Style.FIELD + "_WRAPPER");
        _grid.add(field, cld);
        break;
    }

    if (field instanceof FieldGroup)
    {
      cld.addStyle(Style.PADDING);
    }

    int row = cld.getRow();
    _grid.setRowStyle(row, Style.FIELD_ROW);

    // If there is no label, use up as much width as possible
    if (label == null)
    {
      cld.setWidth(Extent.FULL);
    }

    // Brings a field added later into the form's current mode. This is skipped when no form is set
    // yet.
    if (addedField instanceof Field<?> && _form != null && _form.getMode() != ((Field<?>)addedField).getMode())
    {
      ((Field<?>)addedField).setMode(_form.getMode());
    }
  }

  public void removeField(Component field)
  {
    // Asks the field for its label again, separately from the stored one below, so both are
    // detached.
    if (field instanceof Field<?>)
    {
      Component label = null;

      if (field instanceof Field<?>)
      {
        label = ((Field<?>)field).getLabelComponent(_labelOrientation);
      }

      if (label != null)
      {
        label.removeFromParent();
      }
    }

    // Clears the recorded label so the map does not keep components that were removed.
    Component label = _labelsByField.get(field);
    if (label != null)
    {
      label.removeFromParent();
      _labelsByField.remove(field);
    }

    field.removeFromParent();
  }

  @Override
  public void removeAll()
  {
    _grid.removeAll();
    _labelsByField.clear();
  }

  /**
   * Only toggles the configuration style; the fields' own modes are not changed here.
   */
  public void setMode(FormMode mode)
  {
    switch (mode)
    {
      case CONFIGURATION:
        addStyle(Style.CONFIGURATION);
        break;
      default:
        removeStyle(Style.CONFIGURATION);
        break;
    }
  }

  @Override
  public int compareTo(FieldGroup that)
  {
    // A missing title on either side compares equal, so groups without titles keep their relative
    // order in a stable sort.
    if ((that != null) && (getTitle() != null) && (that.getTitle() != null))
    {
      return SortUtil.compare(getTitle(), that.getTitle());
    }

    return 0;
  }

  /**
   * Returns the first matching field, including fields in nested groups; a null name matches a
   * field with no name.
   */
  public Field<?> getField(String name)
  {
    List<Component> components = getComponents(true);

    if (components != null)
    {
      for (Component c : components)
      {
        if (c instanceof Field)
        {
          Field<?> field = (Field<?>)c;

          if (ObjectUtil.equals(field.getName(), name))
          {
            return field;
          }
        }
      }
    }

    return null;
  }

  /**
   * Fields without names are left out; with duplicate names the later field wins.
   */
  public Map<String, Field<?>> getFieldMap()
  {
    Map<String, Field<?>> fieldMap = new HashMap<String, Field<?>>();

    List<Component> components = getComponents(true);

    if (components != null)
    {
      for (Component c : components)
      {
        if (c instanceof Field)
        {
          Field<?> field = (Field<?>)c;

          if (field.getName() != null)
          {
            fieldMap.put(field.getName(), field);
          }
        }
      }
    }

    return fieldMap;
  }

  public void setColumnWidth(int col, int width)
  {
    setColumnWidth(col, new Extent(width));
  }

  public void setColumnWidth(int col, Extent width)
  {
    _grid.setColumnWidth(col, width);
  }

  public void removeAllFields()
  {
    _grid.removeAll();
    _labelsByField.clear();
  }

  @Override
  public void onSave(FormEvent e)
  {

  }

  @Override
  public void onCancel(FormEvent e)
  {

  }

  /**
   * Assumes the event source is a Form, so the summary sees the data just set.
   */
  @Override
  public void onDataSet(FormEvent e)
  {
    FieldGroupSummary summary = getSummary();
    if (summary != null)
    {
      summary.setData(((Form)e.getSource()).getData());
    }
  }

  /**
   * Only vertical layout keeps trailers next to labels, so this does nothing in horizontal mode.
   */
  void updateLabelTrailer(Field<?> field)
  {
    if (_labelOrientation != Orientation.VERTICAL)
    {
      return;
    }

    Component label = _labelsByField.get(field);
    Component trailer = field.getLabelTrailerPanel();

    FlowPanel verticalWrapper = null;

    if (label == null)
    {
      // A field without a recorded label is found through its parent, which climbs up to the
      // vertical wrapper.
      verticalWrapper = getVerticalWrapper(field.getParent());
    }
    else
    {
      verticalWrapper = getVerticalWrapper(label.getParent());
    }

    if (label instanceof LabelWithTrailer)
    {
      if (trailer == null)
      {
        label.removeFromParent();

        Component actualLabel = ((LabelWithTrailer)label).getComponent(0);

        actualLabel.removeFromParent();

        // Puts the bare label back at index 0 so it stays above the field.
        verticalWrapper.add(actualLabel, 0);
        _labelsByField.put(field, actualLabel);
      }
      else
      {
        ((LabelWithTrailer)label).setTrailer(trailer);
      }
    }
    else
    {
      if (trailer != null)
      {
        if (label == null)
        {
          // No label was placed, so an empty one is created to hold the trailer.
          label = new Label("");
        }

        label.removeFromParent();

        LabelWithTrailer labelWithTrailer = new LabelWithTrailer(label, trailer);

        if (field.getName() != null)
        {
          labelWithTrailer.addStyle(field.getName());
        }

        verticalWrapper.add(labelWithTrailer, 0);

        // Records the wrapper so a later call sees it as a LabelWithTrailer.
        _labelsByField.put(field, labelWithTrailer);
      }
    }
  }

  /**
   * Sets the given FieldGroupSummary as this FieldGroup's title middle. Note that it is possible
   * to set this middle title to something other than a FieldGroupSummary by calling
   * {@link #setTitleMiddle(Object)}.
   * <p>
   * Additionally, FieldGroupSummary components are bound to a single FieldGroup, meaning a component can
   * only be the title middle for one FieldGroup.
   * 
   * @param summary The FieldGroupSummary
   */
  public void setSummary(FieldGroupSummary summary)
  {
    setTitleMiddle(summary);
  }

  /**
   * Returns the FieldGroupSummary which is the current title middle. If the title middle is not a
   * FieldGroupSummary, a BaseRuntimeException will be thrown. If the FieldGroup does not have a title
   * middle, null will be returned.
   * 
   * @return The FieldGroupSummary which is the current title middle.
   */
  public FieldGroupSummary getSummary()
  {
    Component middle = getTitleMiddle();
    if (middle == null)
    {
      return null;
    }

    if (middle instanceof FieldGroupSummary)
    {
      return (FieldGroupSummary)middle;
    }
    else
    {
      throw new BaseRuntimeException("Middle title component is a " + middle.getClass().getName()
          + ", expected " + FieldGroupSummary.class.getSimpleName() + "!");
    }
  }

  /**
   * Climbs up the parents to the nearest FlowPanel. It throws if there is none, and a null
   * argument throws on getParent.
   */
  private static FlowPanel getVerticalWrapper(Component c)
  {
    if (c instanceof FlowPanel)
    {
      return (FlowPanel)c;
    }

    if (c.getParent() == null)
    {
      throw new BaseRuntimeException();
    }

    return getVerticalWrapper(c.getParent());
  }

  private static final class LabelWithTrailer extends FlowPanel
  {
    private LabelWithTrailer(Component label, Component trailer)
    {
      addStyle(LabelWithTrailer.class.getSimpleName());

      add(label);
      setTrailer(trailer);
    }

    /**
     * Index 1 holds the trailer and index 0 the label, so only the old trailer is replaced.
     */
    private void setTrailer(Component trailer)
    {
      if (getComponentCount() > 1)
      {
        remove(getComponent(1));
      }

      trailer.addStyle(Style.TRAILER);

      add(trailer);
    }
  }
}
