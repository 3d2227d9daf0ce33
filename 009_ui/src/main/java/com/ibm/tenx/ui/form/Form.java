package com.ibm.tenx.ui.form;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.BehaviorDefaults;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.StyleDefaults;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.action.ActionButton;
import com.ibm.tenx.ui.action.ActionIconButton;
import com.ibm.tenx.ui.action.CancelAction;
import com.ibm.tenx.ui.action.DataAction;
import com.ibm.tenx.ui.action.DeleteAction;
import com.ibm.tenx.ui.action.EditAction;
import com.ibm.tenx.ui.action.SaveAction;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.event.ComponentExpandedEvent;
import com.ibm.tenx.ui.event.ComponentExpandedListener;
import com.ibm.tenx.ui.form.field.ExpandAndCollapseAllLinks;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldGroup;
import com.ibm.tenx.ui.form.field.FieldGroupSummary;
import com.ibm.tenx.ui.form.field.HeaderlessFieldGroup;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.HasContent;
import com.ibm.tenx.ui.misc.Orientation;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.ui.table.EditableTable;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.WarningDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A form presenting {@link FormData} through a set of {@link Field fields}. Each field can be bound
 * to a single name in the form, and each form can be bound to a single {@link FormData}. A form is
 * organized by {@link FieldGroup field groups}, which may have titles. Field groups are added to
 * the form via the {@link #addGroup(Object)} methods. Fields are added to the last field group
 * added to the form, such that adding {@link #addField(String, Component, FieldLayout) fields}
 * after calling {@link #addGroup(Object)} places those fields into the new group. Forms also
 * contain a row of actions along the top edge, called the {@link #getToolbar() toolbar}.
 * <p>
 * Specifying a form's default actions.
 * <p>
 * <ul>
 * <li>To specify the toolbar actions for a form, specify an {@link Actions} value when creating
 * your form.
 * <li>To create a plain {@link Form}, i.e. one without a tab panel, specify
 * {@link FormStyle#PLAIN}.
 * </ul>
 * <p>
 * Creating a form with multiple tabs.
 * <p>
 * <ol>
 * <li>Create the form by calling {@link Form#Form(com.ibm.tenx.ui.form.Form.FormStyle, Actions)}.
 * For example:
 * <p>
 * <pre>
 * {@code
 *    Form form = new Form(FormStyle.TABS_NORTH, Actions.DEFAULT);
 * }
 * </pre>
 * <p>
 * <li>Add all of your fields that should be present in "General" tab
 * <p>
 * <pre>
 * {@code
 *   form.addGroup("My Field Group");
 *   form.addField("Name", new TextField());
 * }
 * </pre>
 * <p>
 * <li>Add each additional component in a corresponding tab
 * <p>
 * <pre>
 * {@code
 *  form.addTab(new SimpleTab("Table Configuration", new Table()));
 * }
 * </pre>
 * <p>
 * <li>Set the title:
 * <p>
 * <pre>
 * {@code
 *   form.setTitle("My Form");
 * }
 * </pre>
 * <p>
 * </ol>
 * 
 * @see Field
 * @see FieldGroup
 * @see FormEvent
 * @see FormListener
 * @see FormToolbar
 * @see FormData
 * @see FormDataState
 */
public class Form extends Composite implements HasNamedValues, ComponentExpandedListener
{
  /**
   * The supported form actions.
   */
  public enum Actions
  {
    /**
     * Specify the default form actions.
     */
    DEFAULT,

    /**
     * Specify that only {@link DeleteAction} should be included in toolbar.
     */
    DELETE,

    /**
     * Specify that the {@link CancelAction}, {@link SaveAction} and {@link EditAction} should be
     * included in toolbar.
     */
    EDIT,

    /**
     * Specify that no form actions should be included in toolbar.
     */
    NONE,

    /**
     * Specify only a {@link SaveAction} should be included in toolbar.
     */
    SAVE
  }

  /**
   * Used to specify how a field should span one or more tabular cells.
   */
  public enum FieldLayout
  {
    /**
     * Allow form to determine how much a field should span.
     */
    DEFAULT,

    /**
     * Do not stretch the field.
     */
    DO_NOT_STRETCH,

    /**
     * Start field on a new line.
     */
    START_NEWLINE,

    /**
     * Start field on a new line and stretch within tabular field group.
     */
    START_NEWLINE_AND_STRETCH,

    /**
     * Stretch the field.
     */
    STRETCH
  }

  /**
   * The supported {@link FieldGroup} styles.
   */
  public enum FieldGroupStyle
  {
    /**
     * Specifies that the {@link Form} should use its default field group style.
     */
    DEFAULT,

    /**
     * Field groups expand and collapse like an accordion.
     */
    ACCORDION,

    /**
     * Field groups are displayed as a property sheet.
     */
    PROPERTY_SHEET
  }

  /**
   * Specifies a {@link Form Form's} graphical style.
   */
  public enum FormStyle
  {
    /**
     * Specifies that the {@link Form} should use its default style.
     */
    DEFAULT,

    /**
     * Specifies a form without a tab panel.
     */
    PLAIN,

    /**
     * Use a {@link TabPanel} with tabs that are stacked on top of eachother.
     */
    STACKED_PANELS,

    /**
     * Use a {@link TabPanel} with tabs that the appear across the top.
     */
    TABS_NORTH,

    /**
     * Use a {@link TabPanel} with tabs that the appear along the West side.
     */
    TABS_WEST
  }

  /**
   * Describes the action that should occur after a {@link Form Form's} data is saved. This action
   * isn't executed if {@link #save()} throws an exception.
   */
  public enum PostSaveAction
  {
    /**
     * Close any secondary form content, or the {@link Dialog} that contains the {@link Form}.
     */
    CLOSE,

    /**
     * Don't do anything after saving the Form.
     */
    DO_NOTHING,

    /**
     * Call the {@link Form#revert()} method.
     */
    REVERT
  }

  private FormMode _mode = FormMode.VIEW;
  protected FormData _data = new DefaultFormData();
  private List<FormListener> _listeners = new ArrayList<FormListener>();
  private TabPanel _tabPanel;
  private FormToolbar _toolbar;
  private VerticalPanel _groups;
  private String _title;
  private Integer _preferredWidth;
  private Integer _preferredHeight;
  private boolean _prefersMaximized;
  private VerticalPanel _formWrapper;
  private boolean _readOnly;
  private Extent _reservedEditorTrailerWidth = new Extent(21);
  private Map<String, Object> _versionSnapshot;
  private boolean _validateReadOnlyFields;
  private boolean _validateInvisibleFields;
  private boolean _applyChangesFromReadOnlyFields;
  private boolean _applyChangesFromInvisibleFields;
  private Orientation _labelOrientation;
  private boolean _refetchDataAsNeeded = true;
  protected Set<String> _additionalNamesToInclude = new LinkedHashSet<String>();
  protected Set<String> _namesToExclude = new LinkedHashSet<String>();
  private PostSaveAction _postSaveAction = PostSaveAction.REVERT;
  private Map<String, Object> _hiddenValues = new HashMap<String, Object>();
  private Component _south;
  private FieldGroupStyle _fieldGroupStyle;
  private boolean _ignoreGroupExpanded;
  private Boolean _subform;
  private boolean _includeFieldGroupSummaries;
  private String _deletePromptText;
  private String _deletePromptTitle;
  private boolean _isFirstGroup = true;
  private boolean _fieldGroupExpansionMutuallyExclusive;

  /**
   * Creates an instance.
   */
  public Form()
  {
    this(FormStyle.DEFAULT, Actions.DEFAULT);
  }

  /**
   * Creates an instance.
   * 
   * @param style The style.
   */
  public Form(FormStyle style)
  {
    this(style, Actions.DEFAULT);
  }

  /**
   * Creates an instance.
   * 
   * @param actions The actions.
   */
  public Form(Actions actions)
  {
    this(FormStyle.DEFAULT, actions);
  }

  /**
   * Creates an instance.
   * 
   * @param style The style.
   * @param actions The actions.
   */
  public Form(FormStyle style, Actions actions)
  {
    // A FlowPanel is passed as a placeholder root; the constructor replaces it at the end with
    // either the form wrapper or the tab panel, depending on the style.
    super(new FlowPanel());

    // add style
    setStyle(Style.FORM);
    addStyle(Form.class.getSimpleName());
    // Subclasses also get their own simple class name as a style, so both "Form" and the subclass
    // name are present.
    if (getClass() != Form.class)
    {
      addStyle(getClass().getSimpleName());
    }

    // all forms take up the full width
    setFullWidth();

    // initialize tab panel
    switch (style)
    {
      case STACKED_PANELS:
        _tabPanel = new TabPanel(TabPanel.TabPanelStyle.STACKED_PANELS);
        break;

      case TABS_WEST:
        _tabPanel = new TabPanel(TabPanel.TabOrientation.WEST);
        break;

      // DEFAULT, PLAIN and TABS_NORTH all build a plain TabPanel here. A PLAIN form still owns a
      // tab panel; it is simply never made the composite root.
      default:
        _tabPanel = new TabPanel();
        break;
    }

    // apply the page's style and behavior defaults
    StyleDefaults styleDefaults = Page.currentPage().getStyleDefaults();
    BehaviorDefaults behaviorDefaults = Page.currentPage().getBehaviorDefaults();
    // These values are read from the current page once, at construction time. Changing the page
    // defaults later has no effect on forms that already exist.
    _fieldGroupExpansionMutuallyExclusive = behaviorDefaults.isFieldGroupExpansionMutuallyExclusive();
    _includeFieldGroupSummaries = behaviorDefaults.shouldDisplayFieldGroupSummaries();
    _labelOrientation = styleDefaults.getFieldLabelOrientation();

    // init form style
    setFieldGroupStyle(styleDefaults.getFieldGroupStyle());

    // initialize form wrapper
    _formWrapper = new VerticalPanel();
    _formWrapper.setStyle("FORM_WRAPPER");
    _formWrapper.setFullWidth();

    // initialize toolbar
    _toolbar = new FormToolbar();
    // The toolbar is added before the groups, so it renders above them inside the wrapper.
    _formWrapper.add(_toolbar);

    // initialize groups
    _groups = new VerticalPanel();
    _groups.addStyle("FIELD_GROUPS");
    _groups.setRole(AriaRole.FORM);
    _groups.setFullWidth();
    _formWrapper.add(_groups);

    // the groups are labelled by their parent
    _groups.setAttribute(AriaAttribute.LABELLEDBY, _groups.getParent().getId());

    // add default actions
    switch (actions)
    {
      case DEFAULT:
        addAction(new CancelAction());
        addAction(new SaveAction());
        addAction(new EditAction());
        addAction(new DeleteAction());
        break;
      case DELETE:
        addAction(new DeleteAction());
        break;
      case EDIT:
        addAction(new CancelAction());
        addAction(new SaveAction());
        addAction(new EditAction());
        break;
      case SAVE:
        addAction(new SaveAction());
        break;
    }

    // did the user ask us to create plain form instance?
    switch (style)
    {
      // plain form => the form wrapper is the Component root
      case PLAIN:
        setCompositeRoot(_formWrapper);
        break;

      // otherwise the form wrapper goes into a tab and the tab panel is the Component root
      default:
        // Tabbed forms take the full height, but plain forms do not.
        setFullHeight();
        // The general tab must be added before the tab panel becomes the root, so that the panel
        // is never empty when it is rendered.
        addTab(new GeneralTab(_formWrapper));
        setCompositeRoot(_tabPanel);
    }
  }

  /**
   * Specify whether the group summaries should be included, by default.
   * 
   * @param includeFieldGroupSummaries Set to true to include summaries.
   */
  public void setIncludeFieldGroupSummaries(boolean includeFieldGroupSummaries)
  {
    _includeFieldGroupSummaries = includeFieldGroupSummaries;
  }

  public boolean shouldIncludeFieldGroupSummaries()
  {
    return _includeFieldGroupSummaries;
  }

  /**
   * Specifies the {@link FieldGroup FieldGroups'} style.
   * 
   * @param style The style
   */
  public void setFieldGroupStyle(FieldGroupStyle style)
  {
    // Setting the style it already has is a no-op, so group listeners and styles are not touched
    // again.
    if (_fieldGroupStyle != style)
    {
      _fieldGroupStyle = style;

      if (style == FieldGroupStyle.PROPERTY_SHEET)
      {
        addStyle(Style.PROPERTY_SHEET);
      }
      else
      {
        removeStyle(Style.PROPERTY_SHEET);
      }

      // apply the style to any groups that already exist
      List<FieldGroup> groups = getGroups();
      for (FieldGroup group : groups)
      {
        switch (style)
        {
          case ACCORDION:
            // register to hear when groups are expanded/collapsed
            group.removeComponentExpandedListener(this);
            group.addComponentExpandedListener(this);
            // add an accordion style to the group
            group.addStyle(FieldGroupStyle.ACCORDION.name());
            break;

          default:
            // unregister to hear when groups are expanded/collapsed
            group.removeComponentExpandedListener(this);
            // remove the accordion style for the group
            group.removeStyle(FieldGroupStyle.ACCORDION.name());
        }
      }
    }
  }

  /**
   * Returns the {@link FieldGroup FieldGroups'} style.
   * 
   * @return The style.
   */
  public FieldGroupStyle getFieldGroupStyle()
  {
    return _fieldGroupStyle;
  }

  /**
   * Converts this form to a plain form, i.e. one whose root is the form wrapper rather than the tab
   * panel.
   */
  public void setPlain()
  {
    // This is one-way: nothing in this class sets the tab panel back as the root.
    setCompositeRoot(_formWrapper);
  }

  /**
   * Initializes the form from the specified parameters.
   * 
   * @param parameters
   */
  public void init(Map<String, String> parameters)
  {
  }

  /**
   * Adds the specified listener to this form.
   * 
   * @param l The listener.
   */
  public void addListener(FormListener l)
  {
    // Listeners are kept in insertion order, and adding the same listener twice is ignored.
    if (!_listeners.contains(l))
    {
      _listeners.add(l);
    }
  }

  /**
   * Removes the specified listener from this form.
   * 
   * @param l The listener.
   */
  public void removeListener(FormListener l)
  {
    _listeners.remove(l);
  }

  /**
   * Adds a group to the last location in the form. If title is null, a headerless group is added.
   * If title is a {@link FieldGroup}, that group is added.
   * 
   * @param title Value to set as the group's title. May specify title as a String or a Component.
   *          If Component, it must not already be attached to the tree.
   * @return The group.
   */
  public FieldGroup addGroup(Object title)
  {
    // A FieldGroup passed as the title is attached directly with no name and returned as it is,
    // skipping the accordion first-expanded logic below.
    if (title instanceof FieldGroup)
    {
      addGroup(null, (FieldGroup) title);
      return (FieldGroup) title;
    }

    return addGroup(null, title);
  }

  /**
   * Adds the group with two fields per row.
   * 
   * @param name The group's name.
   * @param title Value to set as the group's title. May specify title as a String or a Component.
   *          If Component, it must not already be attached to the tree.
   * @return The group.
   */
  public FieldGroup addGroup(String name, Object title)
  {
    return addGroup(name, title, 2);
  }

  /**
   * Adds the group.
   * 
   * @param title Value to set as the group's title. May specify title as a String or a Component.
   *          If Component, it must not already be attached to the tree.
   * @param fieldsPerRow The number of {@link Field Fields} per row.
   * @return The group.
   */
  public FieldGroup addGroup(Object title, int fieldsPerRow)
  {
    return addGroup(null, title, fieldsPerRow);
  }

  /**
   * Adds the group.
   * 
   * @param name The group's name.
   * @param title Value to set as the group's title. May specify title as a String or a Component.
   *          If Component, it must not already be attached to the tree.
   * @param fieldsPerRow The number of {@link Field Fields} per row.
   * @return The group.
   */
  public FieldGroup addGroup(String name, Object title, int fieldsPerRow)
  {
    FieldGroup group = null;

    // no title specified? => use headerless field group
    if (title == null)
    {
      // Note that the headerless constructor takes its arguments in the order orientation,
      // fieldsPerRow. The titled constructor below takes title, fieldsPerRow, orientation.
      group = new HeaderlessFieldGroup(getLabelOrientation(), fieldsPerRow);
    }
    // title specified? => create a regular run of the mill field group
    else
    {
      group = new FieldGroup(title, fieldsPerRow, getLabelOrientation());
    }

    // see if we should make this group expanded by default
    if (title != null && _isFirstGroup && getFieldGroupStyle() == FieldGroupStyle.ACCORDION)
    {
      // it's no longer the first group (see _isFirstGroup)
      _isFirstGroup = false;

      // we are making this group expanded by default
      group.addStyle(Style.EXPANDED);
    }

    addGroup(name, group);
    return group;
  }

  /**
   * Adds the group to the Form. This should only be called if you need to create your own FieldGroup
   * subclass, otherwise consider calling:
   * {@link #addGroup(String, Object, int)}
   * {@link #addGroup(Object, int)}
   * 
   * @param name The group's name. Specify null if none is desired.
   * @param group The group. Must not already be attached to the tree.
   */
  public void addGroup(String name, FieldGroup group)
  {
    // set a reference to the Form
    group.setForm(this);

    if (name != null)
    {
      group.setName(name);
    }

    // By default this is 21 from the field initializer. It becomes null only if the setter is
    // given null.
    if (_reservedEditorTrailerWidth != null)
    {
      group.setReservedEditorTrailerWidth(_reservedEditorTrailerWidth);
    }

    // in accordion style, any group added after a group with a header starts collapsed
    if (getFieldGroupStyle() == FieldGroupStyle.ACCORDION)
    {
      group.addStyle(FieldGroupStyle.ACCORDION.name());

      // a group with a header was already added, so collapse this one
      if (nonHeaderlessGroupAlreadyAdded())
      {
        // make the group collapsed by default
        group.setExpanded(false);
      }
    }

    // Because of this registration, onExpanded fires for every group added while mutual exclusion
    // is on, even when the style is not accordion.
    if (isFieldGroupExpansionMutuallyExclusive())
    {
      group.addComponentExpandedListener(this);
    }

    // only add a summary if the group's title middle section isn't already filled
    if (_includeFieldGroupSummaries && group.getTitleMiddle() == null)
    {
      // headerless groups get no summary
      if (!(group instanceof HeaderlessFieldGroup))
      {
        group.setTitleMiddle(new FieldGroupSummary());
      }
    }

    // is this the 1st group added to the form? => mark the group as "first" and expanded
    if (_groups.getComponentCount() == 0)
    {
      group.addStyle(Style.FIRST);
      group.addStyle(Style.EXPANDED);
    }

    // add group to the form
    _groups.add(group);
  }

  /**
   * Returns the specified group.
   * 
   * @param name The group.
   * @return The group, or null if not found.
   */
  public FieldGroup getGroup(String name)
  {
    return getGroup(name, _groups);
  }

  /**
   * Finds the specified group in the specified tree hierarchy.
   * 
   * @param name The group name.
   * @param parent The parent.
   * @return The group, or null if not found.
   */
  private FieldGroup getGroup(String name, Component parent)
  {
    // The search goes through rendered components, so it can see into Composite children.
    List<Component> children = getComponents(parent);
    if (children != null)
    {
      for (Component child : children)
      {
        // descend into matching subform?
        if (child instanceof Form)
        {
          // A subform is searched through its own getGroup. If that finds nothing, the search
          // skips over the subform's internals instead of walking them a second time.
          FieldGroup group = ((Form) child).getGroup(name);
          if (group != null)
          {
            return group;
          }
          continue;
        }
        else if (child instanceof FieldGroup)
        {
          FieldGroup group = (FieldGroup) child;
          if (ObjectUtil.equals(group.getName(), name))
          {
            return group;
          }
        }

        // Groups that don't match, and other components, are searched recursively, so nested
        // groups can still be found by name.
        FieldGroup group = getGroup(name, child);
        if (group != null)
        {
          return group;
        }
      }
    }

    return null;
  }

  /**
   * Removes the specified group.
   * 
   * @param name The group name.
   */
  public void removeGroup(String name)
  {
    FieldGroup group = getGroup(name);
    if (group != null)
    {
      removeGroup(group);
    }
  }

  /**
   * Removes the specified group.
   * 
   * @param group The group.
   */
  public void removeGroup(FieldGroup group)
  {
    // Only a group that is a direct child of _groups is removed. A nested or subform group found
    // by name is left where it is.
    _groups.remove(group);
  }

  /**
   * Adds a component to the last group of the form, starting a new row and stretching within the
   * group.
   * 
   * @param c The component.
   * @see #add(Component, boolean)
   */
  public void add(Component c)
  {
    // The no-argument form of add passes false, which does not reserve label space. addField
    // defaults to true.
    add(c, false);
  }

  /**
   * Adds a component to the last group of the form, starting a new row and stretching within the
   * group.
   * 
   * @param c The component.
   * @param leavePlaceholderForLabelIfNecessary Specify whether empty room for a label should be
   *          included if necessary.
   */
  public void add(Component c, boolean leavePlaceholderForLabelIfNecessary)
  {
    addField(c, FieldLayout.START_NEWLINE_AND_STRETCH, leavePlaceholderForLabelIfNecessary);
  }

  /**
   * Adds "expand all" and "collapse all" links to the {@link Form}.
   */
  public void addExpandAndCollapseAllLinks()
  {
    add(new ExpandAndCollapseAllLinks(this));
  }

  /**
   * Adds a field to the last group of the form. A group must have been added first.
   * 
   * @param field The field.
   * 
   * @see #addField(Component, FieldLayout)
   */
  public void addField(Component field)
  {
    addField((String) null, field);
  }

  /**
   * Adds a field to the last group of the form. A group must have been added first.
   * 
   * @param name The name, which may be null.
   * @param field The field.
   * 
   * @see #addField(Component, FieldLayout)
   */
  public void addField(String name, Component field)
  {
    addField(name, field, FieldLayout.DEFAULT);
  }

  /**
   * Adds a field to the last group of the form. A group must have been added first.
   * 
   * @param field The field.
   * @param layout The field's layout.
   * 
   * @see #addField(String, Component, FieldLayout)
   */
  public void addField(Component field, FieldLayout layout)
  {
    addField((String) null, field, layout);
  }

  /**
   * Adds a field to the last group of the form. A group must have been added first.
   * 
   * @param field The field.
   * @param layout The field's layout.
   * @param leavePlaceholderForLabelIfNecessary Specify whether empty room for a label should be
   *          included if necessary.
   * 
   * @see #addField(String, Component, FieldLayout, boolean)
   */
  public void addField(Component field, FieldLayout layout,
      boolean leavePlaceholderForLabelIfNecessary)
  {
    addField((String) null, field, layout, leavePlaceholderForLabelIfNecessary);
  }

  /**
   * Adds a field to the last group of the form. A group must have been added first.
   * 
   * @param name The name, which may be null.
   * @param field The field.
   * @param layout The field's layout.
   * 
   * @see #addField(Component, FieldLayout)
   * @see #addField(String, Component, FieldLayout, boolean)
   * @see #addField(Component, FieldLayout, boolean)
   */
  public void addField(String name, Component field, FieldLayout layout)
  {
    addField(name, field, layout, true);
  }

  /**
   * Adds a field to the last group of the {@link Form}. Subforms are added in their own headerless
   * group.
   * 
   * @param name The name, which may be null.
   * @param field The field.
   * @param layout The field's layout.
   * @param leavePlaceholderForLabelIfNecessary Specify whether empty room for a label should be
   *          included if necessary.
   * @throws BaseRuntimeException If no group has been added yet.
   * 
   * @see #addField(Component, FieldLayout, boolean)
   * @see #addField(Component, FieldLayout)
   * @see #addField(String, Component, FieldLayout)
   */
  public void addField(String name, Component field, FieldLayout layout,
      boolean leavePlaceholderForLabelIfNecessary)
  {
    // The last group and the accordion flag are captured before the subform branch adds its own
    // headerless group. That way the flag reflects the state before this call.
    FieldGroup lastGroup = getLastGroup();
    boolean nonHeaderlessGroupAlreadyAdded = nonHeaderlessGroupAlreadyAdded();

    // subforms are always rendered within their own headerless groups
    if (field instanceof Form)
    {
      // A subform gets a new one-column headerless group that contains it. Because of this,
      // subforms can be added before any group exists.
      addGroup(null, new HeaderlessFieldGroup(getLabelOrientation(), 1, field));
    }
    else
    {
      // fields need a group to be added to
      if (lastGroup == null)
      {
        // A group must already exist for any field that is not a subform. This is where the "add a
        // group first" precondition is enforced.
        throw new BaseRuntimeException("You must add a field group before adding fields!");
      }
    }

    // in accordion style, field groups nested in the component are styled and listened to, and
    // are collapsed if a group with a header was already added
    if (_fieldGroupStyle == FieldGroupStyle.ACCORDION && !(field instanceof Field))
    {
      // getComponents(true) is passed true; the nested groups found here are styled and registered
      // with this form as a listener.
      List<Component> children = field.getComponents(true);
      if (children != null)
      {
        for (Component child : children)
        {
          if (child instanceof FieldGroup)
          {
            if (nonHeaderlessGroupAlreadyAdded)
            {
              ((FieldGroup) child).setExpanded(false);
            }
            ((FieldGroup) child).addStyle(FieldGroupStyle.ACCORDION.name());
            ((FieldGroup) child).addComponentExpandedListener(this);
          }
        }
      }
    }

    // subforms are added as groups, which are already handled
    if (!(field instanceof Form))
    {
      // lastGroup is non-null here because the null case for non-subforms has already thrown.
      lastGroup.addField(name, field, layout, leavePlaceholderForLabelIfNecessary);
    }
  }

  /**
   * Removes the field with the specified name.
   * 
   * @param name The name.
   */
  public void removeField(String name)
  {
    Field<?> field = getField(name);
    if (field != null)
    {
      removeField(field);
    }
  }

  /**
   * Removes the field from this {@link Form}.
   * 
   * @param field The field.
   */
  public void removeField(Component field)
  {
    // The method walks up to the nearest enclosing FieldGroup, which may be inside a subform. If
    // the component is not in any group, nothing happens.
    Component parent = field.getParent();
    while (parent != null)
    {
      if (parent instanceof FieldGroup)
      {
        ((FieldGroup) parent).removeField(field);
        break;
      }

      parent = parent.getParent();
    }
  }

  /**
   * Returns the last group added to the form, or null if no groups have been added.
   * 
   * @return The group.
   */
  protected FieldGroup getLastGroup()
  {
    List<FieldGroup> groups = getGroups();

    if (groups.isEmpty())
    {
      return null;
    }

    // Groups are listed depth-first and include subform groups, so the "last" group may be the
    // last group of a nested subform.
    return groups.get(groups.size() - 1);
  }

  /**
   * Returns all groups at any level beneath this {@link Form}.
   * 
   * @return The groups.
   */
  public List<FieldGroup> getGroups()
  {
    return getGroups(true);
  }

  /**
   * Returns the groups beneath this {@link Form}.
   * 
   * @param recursive Set to true to include the groups of subforms.
   * @return The groups.
   */
  public List<FieldGroup> getGroups(boolean recursive)
  {
    List<FieldGroup> groups = getGroups(_groups, recursive);
    if (groups == null)
    {
      // Callers always get a list, never null. The private helper returns null to mean "none".
      groups = new ArrayList<FieldGroup>();
    }

    return groups;
  }

  /**
   * Returns the groups beneath the specified parent.
   * 
   * @param parent The parent component.
   * @param recursive true if it should descend into subforms.
   * @return The groups, or null if none.
   */
  private static List<FieldGroup> getGroups(Component parent, boolean recursive)
  {
    // The list is created lazily and stays null when nothing is found. This lets the recursive
    // calls skip creating empty lists.
    List<FieldGroup> groups = null;
    if (parent != null)
    {
      List<Component> children = getComponents(parent);
      if (children != null)
      {
        for (Component child : children)
        {
          // descend into matching subform?
          if (child instanceof Form)
          {
            if (recursive)
            {
              if (groups == null)
              {
                groups = new ArrayList<FieldGroup>();
              }

              // The subform's own getGroups collects its groups, including those of deeper
              // subforms when the call is recursive.
              groups.addAll(((Form) child).getGroups(recursive));
            }
          }
          else
          {
            // handle group?
            if (child instanceof FieldGroup)
            {
              if (groups == null)
              {
                groups = new ArrayList<FieldGroup>();
              }

              groups.add((FieldGroup) child);
            }

            // check descendants to see if they include groups
            List<FieldGroup> childGroups = getGroups(child, recursive);
            if (childGroups != null)
            {
              if (groups == null)
              {
                groups = new ArrayList<FieldGroup>();
              }

              groups.addAll(childGroups);
            }
          }
        }
      }
    }

    return groups;
  }

  /**
   * Returns all of the fields at any level beneath this {@link Form}.
   * 
   * @return The fields.
   */
  public List<Field<?>> getFields()
  {
    return getFields(true);
  }

  /**
   * Returns the fields beneath this {@link Form}.
   * 
   * @param recurisve Set to true to include the fields of subforms.
   * @return The fields.
   */
  public List<Field<?>> getFields(boolean recurisve)
  {
    List<Field<?>> fields = getFields(_groups, recurisve);
    if (fields == null)
    {
      return new ArrayList<Field<?>>(0);
    }

    return fields;
  }

  /**
   * Returns the fields beneath the specified parent.
   * 
   * @param parent The parent.
   * @param recursive true if it should descend into subforms.
   * @return The fields, or null if none.
   */
  private List<Field<?>> getFields(Component parent, boolean recursive)
  {
    return getFields(parent, null, recursive);
  }

  /**
   * Returns the fields beneath the specified parent, optionally only those with the specified name.
   * 
   * @param parent The parent.
   * @param name The name, or null for all fields.
   * @param recursive true if it should descend into subforms.
   * @return The fields, or null if none.
   */
  private List<Field<?>> getFields(Component parent, String name, boolean recursive)
  {
    List<Component> children = getComponents(parent);

    List<Field<?>> fields = null;
    if (children != null)
    {
      for (Component child : children)
      {
        if (child instanceof Form)
        {
          if (recursive)
          {
            if (fields == null)
            {
              fields = new ArrayList<Field<?>>();
            }
            // The subform is asked for fields by name. With a null name this passes a null String
            // to getFields(String), which returns all of its fields. Its own recursion is always
            // true, whatever is passed here.
            fields.addAll(((Form) child).getFields(name));
          }
        }
        else if (child instanceof Field<?>)
        {
          // A null name matches every field. A non-null name is compared with ObjectUtil.equals.
          if (name == null || ObjectUtil.equals(((Field<?>) child).getName(), name))
          {
            if (fields == null)
            {
              fields = new ArrayList<Field<?>>();
            }
            fields.add((Field<?>) child);
          }
        }
        else
        {
          // Descent stops at a Field, so fields nested inside another Field are not returned.
          List<Field<?>> childFields = getFields(child, name, recursive);
          if (childFields != null)
          {
            if (fields == null)
            {
              fields = new ArrayList<Field<?>>();
            }
            fields.addAll(childFields);
          }
        }
      }
    }

    return fields;
  }

  /**
   * Returns a field with the specified name. If several fields share the name, a field whose
   * changes would be applied is preferred.
   * 
   * @param name The name.
   * @return The field, or null if not found.
   * 
   * @see #getFields(String)
   */
  public Field<?> getField(String name)
  {
    return getField(name, _groups);
  }

  /**
   * Returns all fields with the specified name, including those of subforms.
   * 
   * @param name The name.
   * @return The fields.
   * 
   * @see #getField(String)
   */
  public List<Field<?>> getFields(String name)
  {
    List<Field<?>> fields = getFields(_groups, name, true);
    if (fields == null)
    {
      fields = new ArrayList<Field<?>>(0);
    }

    return fields;
  }

  /**
   * Returns the field with the specified name beginning in the specified parent tree.
   * 
   * @param name The name.
   * @param parent The parent.
   * @return The field, or null if not found.
   */
  @SuppressWarnings("unchecked")
  private Field<?> getField(String name, Component parent)
  {
    List<Component> children = getComponents(parent);

    // This keeps the most recent match until one is found whose changes would be applied; from
    // then on that match is kept. Example: with a hidden match A followed by a visible, editable
    // match B, the result is B. If both are applicable, the result is A.
    Field<?> field = null;
    boolean shouldApplyChangesToThisField = false;

    if (children != null)
    {
      for (Component child : children)
      {
        // descend into subforms?
        if (child instanceof Form)
        {
          // always overwrite the field, unless we have already found a field whose changes
          // would be applied
          if (field == null || !shouldApplyChangesToThisField)
          {
            Field<?> subformField = ((Form) child).getField(name);
            if (subformField != null)
            {
              field = subformField;
              // Applicability is judged by the subform's own rules, because its flags may differ
              // from this form's.
              shouldApplyChangesToThisField = ((Form) child).shouldApplyChanges(field);
            }
          }
        }

        // is this the field we're looking for?
        else if (child instanceof Field<?>)
        {
          if (ObjectUtil.equals(((Field<?>) child).getName(), name))
          {
            // always overwrite the field, unless we have already found a field whose changes
            // would be applied
            if (field == null || !shouldApplyChangesToThisField)
            {
              field = (Field<?>) child;
              shouldApplyChangesToThisField = shouldApplyChanges(field);
            }
          }
        }
        else
        {
          // descend into tree of other components in search of field?
          Field<?> childField = getField(name, child);
          if (childField != null)
          {
            if (field == null || !shouldApplyChangesToThisField)
            {
              field = childField;
              shouldApplyChangesToThisField = shouldApplyChanges(field);
            }
          }
        }
      }
    }

    return field;
  }

  /**
   * Returns the value of the specified name, taken from a field, a hidden value, a subform or, for
   * a form that isn't a subform, the form's data.
   * <p>
   * This method implements the {@link HasNamedValues} interface.
   * 
   * @param name The name.
   * @return The value.
   */
  public Object getValue(String name)
  {
    Field<?> field = getField(name);
    Object value = null;
    if (field != null)
    {
      value = field.getValue();
    }
    else
    {
      // A hidden value that is stored as null cannot be told apart from a missing one here, so
      // lookup falls through to the subforms and then the data.
      value = getHiddenValue(name);

      // no field or hidden value? => see if a subform has the field
      if (value == null)
      {
        for (Form subForm : getSubforms())
        {
          value = subForm.getValue(name);
          if (value != null)
          {
            break;
          }
        }

        // subforms leave data lookups to their parent form
        if (value == null && !isSubform())
        {
          // Subforms return null rather than reading data. Their parent form falls back to its own
          // data after checking every subform.
          value = getData().getValue(name);
        }
      }
    }

    return value;
  }

  /**
   * Returns true if this form is a subform.
   * 
   * @return True if we are a subform.
   */
  private boolean isSubform()
  {
    // the subform flags are set up lazily
    if (_subform == null)
    {
      // This is null until setData or the first isSubform call. The first caller marks every
      // nested form, so later subform queries return true.
      initSubforms();
    }
    return _subform;
  }

  /**
   * Returns the hidden value of the specified name.
   * 
   * @param name The name.
   * @return The value, or null if not found.
   */
  private Object getHiddenValue(String name)
  {
    // is this a value that is managed at the form level?
    if (_hiddenValues.containsKey(name))
    {
      // containsKey is used so that a hidden value set to null at the form level still stops the
      // search in subforms.
      return _hiddenValues.get(name);
    }
    // is this a value that is managed within a subform?
    else
    {
      for (Form subform : getSubforms())
      {
        Object value = subform.getHiddenValue(name);
        if (value != null)
        {
          return value;
        }
      }
    }

    return null;
  }

  /**
   * Returns the set of names used in this form (i.e. associated with any field, included or
   * hidden), less the excluded names.
   * <p>
   * This method implements the {@link HasNamedValues} interface.
   * 
   * @return The names.
   */
  public Set<String> nameSet()
  {
    Set<String> allNames = new LinkedHashSet<String>();
    // Field names come first, then included names, then hidden-value names; excluded names are
    // removed last. Excluding a name therefore always wins, even over a hidden value.
    Set<String> names = nameSet(_groups);
    if (names != null)
    {
      allNames.addAll(names);
    }
    allNames.addAll(_additionalNamesToInclude);
    allNames.addAll(_hiddenValues.keySet());
    allNames.removeAll(_namesToExclude);

    return allNames;
  }

  /**
   * Returns the field names beneath the specified parent.
   * 
   * @param parent The parent.
   * @return The names, or null if none.
   */
  private Set<String> nameSet(Component parent)
  {
    List<Component> children = getComponents(parent);

    Set<String> names = null;
    if (children != null)
    {
      for (Component child : children)
      {
        // add names from subform
        if (child instanceof Form)
        {
          Set<String> formNames = ((Form) child).nameSet();
          if (formNames != null)
          {
            if (names == null)
            {
              names = new LinkedHashSet<String>();
            }
            names.addAll(formNames);
          }
        }

        // add name from field
        else if (child instanceof Field<?>)
        {
          if (((Field<?>) child).getName() != null)
          {
            if (names == null)
            {
              names = new LinkedHashSet<String>();
            }
            names.add(((Field<?>) child).getName());
          }
        }
        else
        {
          // add names from descendents
          Set<String> childNames = nameSet(child);
          if (childNames != null)
          {
            if (names == null)
            {
              names = new LinkedHashSet<String>();
            }
            names.addAll(childNames);
          }
        }
      }
    }

    return names;
  }

  /**
   * Returns the String value corresponding to the value returned by {@link #getValue(String)},
   * handling null values. Values that aren't strings are converted with toString().
   * 
   * @param name The name.
   * @return The string value.
   */
  public String getString(String name)
  {
    Object value = getValue(name);
    if (value == null)
    {
      return null;
    }

    String s = null;
    if (value instanceof String)
    {
      s = (String) value;
    }
    else
    {
      s = value.toString();
    }

    return s;
  }

  /**
   * Returns a boolean representation of the value associated with the specified name.
   * 
   * @param name The name.
   * @return The boolean.
   */
  public boolean getBoolean(String name)
  {
    // If the value is null this unboxing throws a NullPointerException. A value that is not a
    // Boolean throws a ClassCastException.
    return (Boolean) getValue(name);
  }

  /**
   * Sets the value of the specified name in every field with that name. If there is no such field,
   * the value is kept as a hidden value.
   * <p>
   * This method implements the {@link HasNamedValues} interface.
   * 
   * @param name The name.
   * @param value The value.
   */
  @SuppressWarnings("unchecked")
  public void setValue(String name, Object value)
  {
    boolean set = false;

    // Every field with the name is set, including subform fields, whether or not it is visible or
    // editable.
    for (Field<?> field : getFields(name))
    {
      ((Field<Object>) field).setValue(value);
      set = true;
    }

    /*
     * If we didn't set a field on the UI level, store the name/value pair in our list of hidden
     * values. getValue() checks the hidden values when getField() returns null.
     */
    if (!set)
    {
      // A hidden value is only created when no field has the name. A hidden value already stored
      // under a name that now has a field is left as it was.
      _hiddenValues.put(name, value);
    }
  }

  /**
   * Clears the value of the specified name, setting its fields to null and removing any hidden
   * value.
   * 
   * @param name The name.
   * @param value Not used.
   */
  public void clearValue(String name, Object value)
  {
    setValue(name, null);
    _hiddenValues.remove(name);
  }

  /**
   * Returns the form's mode.
   * 
   * @return The mode.
   */
  public FormMode getMode()
  {
    return _mode;
  }

  /**
   * Sets the form's mode. This method calls {@link Field#setMode(FormMode)} for any fields beneath
   * this {@link Form}.
   * 
   * @param mode The mode.
   */
  public void setMode(FormMode mode)
  {
    FormMode oldMode = getMode();
    if (oldMode != mode)
    {
      // ensure that a tab is selected when the mode is changed
      if (getCompositeRoot() instanceof TabPanel && _tabPanel.getSelectedTab() == null)
      {
        _tabPanel.selectFirstEnabledTab();
      }

      _mode = mode;

      // if in configuration mode, don't display a toolbar or a tab panel
      if (mode == FormMode.CONFIGURATION)
      {
        // Configuration mode hides the toolbar and switches to the plain root. Leaving
        // configuration mode does not undo either of these.
        setToolbarVisible(false);
        setPlain();
      }

      setMode(mode, _groups);
      // Listeners are notified only after every descendant field, group, table and subform has
      // received the new mode.
      fireModeChanged();

      // set the default focusable for this mode
      Component focusable = getDefaultFocusable();
      if (focusable != null)
      {
        focusable.focus();
      }
    }
  }

  /**
   * Sets the mode of the specified parent's components.
   * 
   * @param mode The mode.
   * @param parent The parent.
   */
  private static void setMode(FormMode mode, Component parent)
  {
    List<Component> children = getComponents(parent);
    if (children != null)
    {
      for (Component child : children)
      {
        if (child instanceof Form)
        {
          // the subform sets the mode of its own components
          ((Form) child).setMode(mode);
          // The subform's own setMode handles its tree, so the walk does not descend into it here
          // a second time.
          continue;
        }
        else if (child instanceof FieldGroup)
        {
          ((FieldGroup) child).setMode(mode);
        }
        else if (child instanceof Field<?>)
        {
          Field<?> field = (Field<?>) child;
          field.setMode(mode);
        }
        else if (child instanceof EditableTable)
        {
          EditableTable table = (EditableTable) child;
          table.setMode(mode);
        }

        // Recursion continues beneath fields, groups and tables too, so nested editable components
        // also get the mode.
        setMode(mode, child);
      }
    }
  }

  /**
   * Takes a snapshot of the specified data's values for optimistic concurrency checks.
   * 
   * @param data The stored data
   * @return The version snapshot, or null if data is null.
   */
  protected Map<String, Object> takeVersionSnapshot(FormData data)
  {
    Map<String, Object> snapshot = null;
    if (data != null)
    {
      snapshot = new HashMap<String, Object>();
      for (String name : data.getKeys())
      {
        // The snapshot holds the values as they were when the data was set. save() compares
        // against it to detect changes made elsewhere.
        snapshot.put(name, data.getValue(name));
      }
    }

    return snapshot;
  }

  /**
   * Returns the version snapshot for optimistic concurrency checks.
   * 
   * @return The version snapshot.
   */
  protected Map<String, Object> getVersionSnapshot()
  {
    return _versionSnapshot;
  }

  /**
   * Fires {@link FormListener FormListeners'} {@link FormListener#onModeChanged(FormEvent)}.
   */
  protected void fireModeChanged()
  {
    if (!_listeners.isEmpty())
    {
      FormEvent e = new FormEvent(this, false);

      // The listeners are iterated over a copy, so a listener can add or remove listeners during
      // the callback without disturbing this loop.
      for (FormListener l : copyListeners(_listeners))
      {
        l.onModeChanged(e);
      }
    }
  }

  /**
   * Fires {@link FormListener FormListeners'} {@link FormListener#onSave(FormEvent)}.
   * 
   * @param created true if the data was saved the first time.
   */
  protected void fireSaved(boolean created)
  {
    if (!_listeners.isEmpty())
    {
      FormEvent e = new FormEvent(this, created);

      for (FormListener l : copyListeners(_listeners))
      {
        l.onSave(e);
      }
    }
  }

  /**
   * Fires {@link FormListener FormListeners'} {@link FormListener#onCancel(FormEvent)}.
   */
  protected void fireCancelled()
  {
    if (!_listeners.isEmpty())
    {
      FormEvent e = new FormEvent(this, false);

      for (FormListener l : copyListeners(_listeners))
      {
        l.onCancel(e);
      }
    }
  }

  /**
   * Fires {@link FormListener FormListeners'} {@link FormListener#onDataSet(FormEvent)}.
   */
  protected void fireDataSet()
  {
    if (!_listeners.isEmpty())
    {
      FormEvent e = new FormEvent(this, false);

      for (FormListener l : copyListeners(_listeners))
      {
        l.onDataSet(e);
      }
    }
  }

  /**
   * Returns the data associated with this form.
   * 
   * @return The data.
   */
  public FormData getData()
  {
    return getData(false);
  }

  /**
   * Returns the data associated with this form.
   * 
   * @param refresh true if it should refresh the data.
   * @return The data.
   */
  public FormData getData(boolean refresh)
  {
    FormData data = null;
    if (_data != null)
    {
      // has the data been saved? => refetch it
      if (_data.getFormDataState() == FormDataState.SAVED && _refetchDataAsNeeded)
      {
        // Saved data is refetched on every getData call while refetching is enabled, and the
        // result replaces _data. getData(false) still refetches; the flag is only passed on to
        // refetch.
        _data = _data.refetch(refresh);
        data = _data;
      }
      // not saved yet?
      else
      {
        data = _data;
      }
    }

    return data;
  }

  /**
   * Specifies whether saved data should be refetched as needed. The default behavior is true.
   * 
   * @param refetchDataAsNeeded Set to false if data should remain in-memory.
   */
  protected void setRefetchDataAsNeeded(boolean refetchDataAsNeeded)
  {
    _refetchDataAsNeeded = refetchDataAsNeeded;
  }

  /**
   * Sets the specified data in the form.
   * 
   * @param data The data.
   */
  public void setData(FormData data)
  {
    // Subform flags are settled before any data is pushed, so that subforms keep their lookups out
    // of the parent data.
    initSubforms();
    // drop any altered hidden values, see getValue and setValue
    _hiddenValues.clear();

    // store the new data
    _data = data;
    // The snapshot comes from the data as set, not from a refetch, so save() compares against what
    // the user saw.
    _versionSnapshot = takeVersionSnapshot(_data);

    // update the title
    setTitle(getTitle(data));

    // update the fields with the new data
    setData(data, _groups);

    // update affected actions
    updateDataActionsValidity();

    updateTabsVisibility(data);

    fireDataSet();
  }

  /**
   * Marks all subforms of this form as subforms, once.
   */
  private void initSubforms()
  {
    if (_subform != null)
    {
      return;
    }

    _subform = false;
    List<Form> subforms = getSubforms();
    for (Form subform : subforms)
    {
      subform.setSubform(true);
    }
  }

  /**
   * Sets the specified data in the fields of the specified group.
   * <p>
   * This is *not* the functional equivalent of {@link #setData(FormData)}, because that method sets
   * data in all descendants.
   * 
   * @param data The data.
   * @param group The group.
   */
  protected void setData(FormData data, FieldGroup group)
  {
    setData(data, (Component) group);
  }

  /**
   * Sets the data in the fields that are descendents of the specified parent.
   * 
   * @param data The data.
   * @param parent The parent whose descendents are to be changed.
   */
  protected void setData(FormData data, Component parent)
  {
    List<Component> children = getComponents(parent);
    if (children != null)
    {
      for (Component child : children)
      {
        if (child instanceof Form)
        {
          ((Form) child).setData(data);
          // A subform receives the same FormData object and handles it in its own setData,
          // including its hidden values and snapshot.
          continue;
        }

        else if (child instanceof FieldGroup)
        {
          setData(data, (FieldGroup) child);
          // The group overload only forwards to the Component overload, so the walk goes through
          // the group's children without recursing twice.
          continue;
        }
        else if (child instanceof Field<?>)
        {
          Field<?> field = (Field<?>) child;
          String name = field.getName();
          // Unnamed fields are not bound to any data and keep whatever value they already have.
          if (name != null)
          {
            setData(name, field, data);
          }
        }

        // if descendent contains a a table, set data to it, too
        else if (child instanceof EditableTable)
        {
          EditableTable table = (EditableTable) child;
          table.setData(data);
        }

        // search for more children
        setData(data, child);
      }
    }
  }

  /**
   * Shows the tabs other than the {@link GeneralTab} only if the data is present and not
   * {@link FormDataState#TRANSIENT}. The {@link GeneralTab} is always shown.
   * 
   * @param data The {@link FormData}.
   */
  protected void updateTabsVisibility(FormData data)
  {
    // Extra tabs are hidden for null or transient data, since new objects have nothing to show in
    // them yet.
    boolean tabsVisible = data != null && data.getFormDataState() != FormDataState.TRANSIENT;

    List<HasContent> tabs = _tabPanel.getTabs();
    for (HasContent tab : tabs)
    {
      if (tab instanceof Component)
      {
        if (tab instanceof GeneralTab)
        {
          ((Component) tab).setVisible(true);
        }
        else
        {
          ((Component) tab).setVisible(tabsVisible);
        }
      }
    }
  }

  /**
   * Sets the data in the specified field corresponding to the name using the specified data.
   * 
   * @param name The name for field and data.
   * @param field The field.
   * @param data The data.
   */
  @SuppressWarnings("unchecked")
  protected void setData(String name, Field field, FormData data)
  {
    if (data == null)
    {
      // Null data clears bound fields to null rather than leaving the old values in place.
      field.setValue(null);
    }
    else
    {
      Object value = data.getValue(name);
      field.setValue(value);
    }
  }

  /**
   * Returns the title for this form as generated from the specified data.
   * 
   * @param data The data.
   * @return The title.
   */
  protected Object getTitle(FormData data)
  {
    if (data == null)
    {
      return "";
    }
    else if (data.getFormDataState() == FormDataState.TRANSIENT)
    {
      return UIMessages.CREATE_OBJECT.args(data.getTypeName());
    }
    else
    {
      return data.getTypeName() + " - " + data;
    }
  }

  /**
   * Specifies whether the form should [1] do nothing after {@link #save()} is successful (if false
   * is specified), or [2] revert (if true is specified).
   * 
   * @param revertAfterSave The boolean.
   */
  public void setRevertAfterSave(boolean revertAfterSave)
  {
    if (revertAfterSave)
    {
      _postSaveAction = PostSaveAction.REVERT;
    }
    else
    {
      _postSaveAction = PostSaveAction.DO_NOTHING;
    }
  }

  /**
   * Specifies an action that will occur after the form data has been saved.
   * 
   * @param postSaveAction The action.
   */
  public void setPostSaveAction(PostSaveAction postSaveAction)
  {
    _postSaveAction = postSaveAction;
  }

  /**
   * Returns the {@link PostSaveAction} that will take place after the {@link FormData} is saved.
   * 
   * @return The action.
   */
  public PostSaveAction getPostSaveAction()
  {
    return _postSaveAction;
  }

  /**
   * Saves the data for this form as follows: [1] checks that saved data hasn't changed since it
   * was set, [2] validates the values entered in the form, [3] applies the changes from the form to
   * the underlying data, [4] validates uniqueness, [5] commits the data, [6] sets the form's title
   * based on the current data, [7] takes the {@link PostSaveAction} and [8] fires a
   * {@link FormEvent} to inform any listeners that the save occurred.
   * 
   * @throws BaseException
   * 
   * @see FormListener
   * @see FormEvent
   * @see FormData#commit()
   */
  public void save() throws BaseException, ValidationException
  {
    FormData data = getData();
    // This must be computed before commit, because commit changes the state from transient to
    // saved. The value is reported to listeners as "created".
    boolean created = data.getFormDataState() == FormDataState.TRANSIENT;

    // Only saved data that has a snapshot is checked, so new objects skip the concurrency check.
    if (data.getFormDataState() == FormDataState.SAVED && getVersionSnapshot() != null)
    {
      // check that the object hasn't been modified since the form was opened (optimistic
      // concurrency check)
      try
      {
        validateVersionHasntChanged(data);
      }
      catch (ValidationException e)
      {
        // the object has been changed, so the form's data is out of date
        revert();

        // rethrow the exception so the user knows that something went wrong
        throw e;
      }
    }

    // The order is validate, apply, check uniqueness, commit. If any step throws, the rest are
    // skipped, including the post-save action and the listeners.
    validate(data);
    applyChanges(data);
    validateUniqueness(data);
    commit(data);
    _versionSnapshot = takeVersionSnapshot(data);

    // update the title (it'll reflect any Transient->Saved changes)
    setTitle(getTitle(data));

    // take the post save action
    switch (_postSaveAction)
    {
      case CLOSE:
        // close(false) marks the dialog as not cancelled, because the close follows a successful
        // save.
        close(false);
        break;

      case DO_NOTHING:
        break;

      case REVERT:
        revert();
        break;

      default:
        // This is reached only if a PostSaveAction constant is added without a case here, or if
        // _postSaveAction is null; a null switch throws before it gets here.
        throw new BaseRuntimeException();
    }

    // Listeners are notified after the post-save action, so with REVERT they already see the
    // refetched data.
    fireSaved(created);
  }

  /**
   * Validates the values entered into all of the {@link Field fields} associated with this
   * {@link Form form}.
   * 
   * @throws ValidationException
   */
  public void validate() throws ValidationException
  {
    validate(getData());
  }

  /**
   * Validates the values entered into this form and its subforms.
   * 
   * @param data The data.
   * @throws ValidationException
   */
  public void validate(FormData data) throws ValidationException
  {
    // All errors are collected into one exception, so the user sees every failing field at once,
    // not just the first.
    ValidationException e = new ValidationException();

    // Only this form's own fields are checked directly. Subform fields are checked by each subform
    // under its own validation flags.
    for (Field<?> field : getFields(false))
    {
      try
      {
        validate(field);
      }
      catch (ValidationException cause)
      {
        // add the exception to the collection of validation exceptions
        e.add(cause);

        // show the user which field has an error
        expandGroupWithField(field);
      }
    }

    // descend into subforms to validate them, too
    for (Form subform : getSubforms())
    {
      try
      {
        // Each subform validates its own data through getData(), not the data passed to this
        // method.
        subform.validate();
      }
      catch (ValidationException cause)
      {
        e.add(cause);
      }
    }

    // throw all validation errors at once
    if (!e.isEmpty())
    {
      throw e;
    }
  }

  /**
   * Returns the subforms beneath this form's groups, at any level.
   * 
   * @return The forms.
   */
  private List<Form> getSubforms()
  {
    List<Form> subforms = getSubforms(_groups);
    if (subforms == null)
    {
      subforms = new ArrayList<Form>(0);
    }

    return subforms;
  }

  /**
   * Returns the {@link Form} instances among the specified parent's rendered descendents, at any
   * level. The parent does not have to be a {@link Form} instance.
   * 
   * @param parent The parent.
   * @return The forms, or null if none.
   */
  private static List<Form> getSubforms(Component parent)
  {
    List<Form> subforms = null;
    List<Component> children = getComponents(parent);

    if (children != null)
    {
      for (Component child : children)
      {
        if (child instanceof Form)
        {
          if (subforms == null)
          {
            subforms = new ArrayList<Form>();
          }
          // add the subform here and then its own subforms
          subforms.add((Form) child);
          // The nested subforms of a subform follow it directly, so the list is depth-first and
          // includes forms at any depth.
          subforms.addAll(((Form) child).getSubforms());
        }
        else
        {
          // not a subform, but descendants may be a subform, so descend
          List<Form> childSubforms = getSubforms(child);
          if (childSubforms != null)
          {
            if (subforms == null)
            {
              subforms = new ArrayList<Form>();
            }
            subforms.addAll(childSubforms);
          }
        }
      }
    }

    return subforms;
  }

  /**
   * Validates the value of the specified field.
   * 
   * @param field The field.
   * @throws ValidationException
   */
  protected void validate(Field<?> field) throws ValidationException
  {
    // ask whether we should validate the field
    if (shouldValidate(field))
    {
      field.validate();
    }
  }

  /**
   * Returns true if the field's value should be validated: the field must want to be validated,
   * and it must be showing and editable unless the form is set to validate invisible or read-only
   * fields.
   * 
   * @param field The field.
   * @return True if the field should be validated.
   * 
   * @see Field#shouldValidate()
   */
  protected boolean shouldValidate(Field<?> field)
  {
    boolean validate = false;

    // A field is validated only if it asks to be, and only if it is showing and editable, unless
    // the matching form flag overrides that condition.
    if (field.shouldValidate() //
        && (_validateInvisibleFields || field.isShowing()) //
        && (_validateReadOnlyFields || field.isEditable()))
    {
      validate = true;
    }

    return validate;
  }

  /**
   * Expands the field group with the specified field. This is used when validation fails, in order
   * to show the user what's gone wrong.
   * 
   * @param field The field.
   * 
   * @see #expandGroup(FieldGroup, boolean)
   */
  public void expandGroupWithField(Field<?> field)
  {
    expandGroupWithField(field, false);
  }

  /**
   * Expands the field group with the specified field.
   * 
   * @param field The field.
   * @param collapseOtherGroups true if all other groups should be collapsed.
   */
  public void expandGroupWithField(Field<?> field, boolean collapseOtherGroups)
  {
    List<FieldGroup> groups = getGroups(true);
    for (FieldGroup group : groups)
    {
      // Only the first group that contains the field is expanded. Groups are listed outer group
      // before inner group.
      if (group.contains(field, true))
      {
        expandGroup(group, collapseOtherGroups);
        break;
      }
    }
  }

  /**
   * Sets the specified {@link FieldGroup} to be expanded.
   * 
   * @param name The group's name.
   * @see #expandGroup(FieldGroup, boolean)
   */
  public void expandGroup(String name)
  {
    expandGroup(name, false);
  }

  /**
   * Sets the specified {@link FieldGroup} to be expanded.
   * 
   * @param name The group's name.
   * @param collapseOtherGroups true if other groups should be collapsed.
   * @throws IllegalArgumentException If the group is not found.
   * 
   * @see #expandGroup(FieldGroup, boolean)
   */
  public void expandGroup(String name, boolean collapseOtherGroups)
  {
    FieldGroup group = getGroup(name);
    if (group == null)
    {
      throw new IllegalArgumentException("Group not found: " + name);
    }
    expandGroup(group, collapseOtherGroups);
  }

  /**
   * Sets the specified {@link FieldGroup} to be expanded.
   * 
   * @param group The group.
   */
  public void expandGroup(FieldGroup group)
  {
    expandGroup(group, false);
  }

  /**
   * Sets the specified {@link FieldGroup} to be expanded.
   * 
   * @param group The group.
   * @param collapseOtherGroups true if other groups should be collapsed.
   */
  public void expandGroup(FieldGroup group, boolean collapseOtherGroups)
  {
    // The flag stops onExpanded from collapsing other groups when a group is expanded by code. The
    // finally block resets it even if expanding throws.
    _ignoreGroupExpanded = true;
    try
    {
      // expand the specified group
      group.setExpanded(true, true);

      // collapse all others?
      if (collapseOtherGroups)
      {
        List<FieldGroup> groups = getGroups();
        for (FieldGroup aGroup : groups)
        {
          if (aGroup != group)
          {
            aGroup.setExpanded(false, true);
          }
        }
      }
    }
    finally
    {
      _ignoreGroupExpanded = false;
    }
  }

  /**
   * Validates that the data's values still match the version snapshot taken when the data was set,
   * i.e. that no one else has changed the data while this form was open.
   * <p>
   * This implements a form of optimistic concurrency.
   * 
   * @param data The stored data.
   * @throws ValidationException
   */
  protected void validateVersionHasntChanged(FormData data) throws ValidationException
  {
    Map<String, Object> versionSnapshot = getVersionSnapshot();
    if (versionSnapshot != null)
    {
      // Every key in the snapshot is compared. The first key whose current value differs ends the
      // check with one error.
      for (String name : versionSnapshot.keySet())
      {
        Object snapshotValue = versionSnapshot.get(name);
        Object currentValue = data.getValue(name);

        if (!ObjectUtil.equals(snapshotValue, currentValue))
        {
          throw new ValidationException(
              UIMessages.OPTIMISTIC_CONCURRENCY_EXPLANATION.args(data.getTypeName()));
        }
      }
    }
  }

  /**
   * Applies any changes from the fields of this form to the specified data.
   * 
   * @param data The data.
   * @throws FormException
   */
  @SuppressWarnings("unchecked")
  public void applyChanges(FormData data) throws FormException, ValidationException
  {
    if (data == null)
    {
      return;
    }

    // Unlike validate, this goes through subform fields directly, applying this form's rules and
    // data to them.
    for (Field<?> field : getFields())
    {
      applyChanges(data, field);
    }
  }

  /**
   * Applies to the specified data any changes from the specified named field.
   * 
   * @param data The data.
   * @param field The field.
   */
  protected void applyChanges(FormData data, Field<?> field)
  {
    if (field.getName() != null)
    {
      applyChanges(data, field.getName(), field);
    }
  }

  /**
   * Applies to the specified data any changes from the specified field.
   * 
   * @param data The data.
   * @param name The name.
   * @param field The field.
   */
  @SuppressWarnings("unchecked")
  protected void applyChanges(FormData data, String name, Field<?> field)
  {
    if (shouldApplyChanges(field))
    {
      // update the data associated with the name
      data.setValue(name, field.getValue());
    }
  }

  /**
   * Returns true if the field with the specified name exists and its value should be applied to
   * the underlying data.
   * 
   * @param name The name.
   * @return true if the data value can be applied to the data.
   */
  public boolean shouldApplyChanges(String name)
  {
    Field<?> field = getField(name);
    if (field != null && shouldApplyChanges(field))
    {
      return true;
    }

    return false;
  }

  /**
   * Returns true if the field's value should be applied to the underlying data: the field must be
   * visible and showing, and editable, unless the form is set to apply changes from invisible or
   * read-only fields.
   * 
   * @param field The field.
   * @return True if the field's value should be applied to the underlying data.
   */
  protected boolean shouldApplyChanges(Field<?> field)
  {
    boolean applyChanges = false;

    // The && operator binds tighter than ||: either the field is visible and showing, or invisible
    // fields are allowed; and the field must also be editable or read-only fields must be allowed.
    if ((field.isVisible() && field.isShowing() || shouldApplyChangesFromInvisibleFields()) //
        && (field.isEditable() || _applyChangesFromReadOnlyFields))
    {
      applyChanges = true;
    }

    return applyChanges;
  }

  /**
   * Validates the uniqueness of the specified data for saving. This validation occurs before
   * {@link #commit(FormData)}.
   * 
   * @param data The data.
   * @throws ValidationException
   */
  protected void validateUniqueness(FormData data) throws ValidationException
  {
    data.validateUniqueness();
  }

  /**
   * Commits the specified data.
   * 
   * @param data The data.
   * @throws BaseException If an error occurred while committing the data.
   */
  public void commit(FormData data) throws BaseException
  {
    data.commit();
  }

  /**
   * Same as {@link #revert()}.
   */
  public void refresh()
  {
    revert();
  }

  /**
   * Sets the form's mode to view, unless it is the module's secondary content, and sets the
   * form's data again, refreshing it as needed.
   */
  public void revert()
  {
    // if we're not viewing secondary content for the Module, set the form back to view mode
    Module module = getModule();
    // A form shown as the module's secondary content stays in its current mode when reverted; any
    // other form goes back to view mode.
    if (module == null || !module.isSecondaryContentEnabled() || module.getSecondaryContent() != this)
    {
      setMode(FormMode.VIEW);
    }

    // reset the data
    setData(getData(true));
  }

  /**
   * Allows extensions of {@link Form} to implement data refetch.
   * 
   * @param refresh true if the object is to be fetched directly from the database.
   */
  protected void refetchData(boolean refresh)
  {
  }

  /**
   * Cancels editing. The form is closed if it is the module's secondary content, or if it is in a
   * dialog and is in view mode, closes after saving, or has no or transient data. Otherwise it is
   * reverted.
   * 
   * @throws BaseException
   */
  public void cancel() throws BaseException
  {
    boolean close = false;

    // always close secondary content
    Module module = getModule();
    if (module != null && module.isSecondaryContentEnabled() && module.getSecondaryContent() == this)
    {
      close = true;
    }

    // in these cases, we should close the dialog that contains the Form.
    else if (getDialog() != null && //
        (getMode() == FormMode.VIEW || //
        getPostSaveAction() == PostSaveAction.CLOSE || //
            getData() == null || //
        getData().getFormDataState() == FormDataState.TRANSIENT))
    {
      close = true;
    }

    // close or rever the form
    try
    {
      if (close)
      {
        close();
      }
      else
      {
        revert();
      }
    }
    catch (Throwable t)
    {
      // If closing or reverting fails, the containing dialog is closed anyway and the error is
      // shown. Listeners are still told about the cancel.
      if (getDialog() != null)
      {
        getDialog().close(true, false);
      }

      new ErrorDialog(t).setVisible(true);
    }

    // inform listeners
    fireCancelled();
  }

  /**
   * Specifies the text to display in {@link #deletePrompt()}.
   * 
   * @param text The text.
   * @see #setDeletePromptTitle(Object)
   */
  public void setDeletePromptText(Object text)
  {
    // The prompt text and title are stored as strings when set, so later changes to the objects
    // passed in are not reflected.
    _deletePromptText = StringUtil.toString(text, true, false, false);
  }

  /**
   * Specifies the title to display in {@link #deletePrompt()}.
   * 
   * @param title The title.
   * @see #setDeletePromptText(Object)
   */
  public void setDeletePromptTitle(Object title)
  {
    _deletePromptTitle = StringUtil.toString(title, true, false, false);
  }

  /**
   * Returns a window to ensure user means to actually remove {@link #getData() data}.
   * 
   * @return The window.
   * @see #setDeletePromptText(Object)
   * @see #setDeletePromptTitle(Object)
   */
  private WarningDialog getDeletePrompt()
  {
    Object deleteTitle = _deletePromptTitle != null ? _deletePromptTitle : UIMessages.DELETE;
    Object deleteText = _deletePromptText != null ? _deletePromptText : UIMessages.ARE_YOU_SURE;
    WarningDialog dialog = new WarningDialog(deleteTitle, deleteText, Buttons.OK_CANCEL);
    return dialog;
  }

  /**
   * Asks the user to confirm, then deletes the data.
   */
  public void deletePrompt()
  {
    // ensure user means to actually remove the data
    WarningDialog dialog = getDeletePrompt();
    dialog.addListener(new WindowListener()
    {
      public void windowClosed(WindowEvent e)
      {
        // Only confirming the dialog deletes. Cancelling it does nothing. Delete failures are
        // shown in an error dialog rather than thrown.
        if (!e.isCancelled())
        {
          try
          {
            delete();
          }
          catch (BaseException e2)
          {
            new ErrorDialog(e2).setVisible(true);
          }
        }
      }
    });
    dialog.setVisible(true);
  }

  /**
   * Deletes the data and closes this {@link Form}.
   * 
   * @throws BaseException
   */
  public void delete() throws BaseException
  {
    delete(true);
  }

  /**
   * Deletes the data and optionally closes this {@link Form}.
   * 
   * @param close true to close the form after deleting.
   * @throws BaseException
   */
  protected void delete(boolean close) throws BaseException
  {
    // delete data corresponding to the form
    FormData data = getData();
    // Delete is followed directly by commit, so the deletion is committed before the form closes.
    data.delete();
    data.commit();

    if (close)
    {
      // close this form
      close();
    }
  }

  /**
   * Closes this form.
   */
  public void close()
  {
    close(true);
  }

  /**
   * Closes this form: removes it as the module's secondary content, closes its dialog, or removes
   * it from its parent.
   * 
   * @param cancelled Set to true if the containing dialog should be marked cancelled.
   */
  public void close(boolean cancelled)
  {
    // if this form is being hosted as secondary content in a module, close the secondary content
    Module module = getModule();
    if (module != null && module.isSecondaryContentEnabled() && module.getSecondaryContent() == this)
    {
      module.removeSecondaryContent();
    }
    else
    {
      Dialog dialog = getDialog();
      if (dialog != null)
      {
        // closing after a save shouldn't trigger the unsaved changes check
        if (getPostSaveAction() == PostSaveAction.CLOSE)
        {
          dialog.setCheckForUnsavedChanges(false);
        }

        // The cancelled flag is set before close so the dialog reports the right outcome to its
        // listeners.
        dialog.setCancelled(cancelled);

        dialog.close();
      }
      // not hosted in a dialog? => just remove the form from the hierarchy
      else
      {
        removeFromParent();
      }
    }
  }

  /**
   * Returns the {@link Dialog} containing this {@link Form}.
   * 
   * @return The dialog, or null if this form is not in a dialog.
   */
  protected Dialog getDialog()
  {
    Component parent = getParent();
    while (parent != null)
    {
      if (parent instanceof Dialog)
      {
        return (Dialog) parent;
      }

      parent = parent.getParent();
    }

    return null;
  }

  /**
   * Adds an action, which in most cases should be a {@link Button}, that is positioned on the left
   * side of the form's {@link #getToolbar() toolbar}.
   * 
   * @param c The action.
   * @see #addActionRight(Component)
   */
  public void addActionLeft(Component c)
  {
    if (c instanceof DataAction)
    {
      ((DataAction) c).setForm(this);
    }
    _toolbar.addLeft(c);
  }

  /**
   * Adds an action, which in most cases should be a {@link Button}, that is positioned on the right
   * side of the form's {@link #getToolbar() toolbar}.
   * 
   * @param c The action.
   * @see #addActionLeft(Component)
   */
  public void addActionRight(Component c)
  {
    if (c instanceof DataAction)
    {
      ((DataAction) c).setForm(this);
    }
    _toolbar.addRight(c);
  }

  /**
   * Adds the specified action to this form's toolbar. Standard actions go on the right, others on
   * the left.
   * 
   * @param c The action.
   */
  public void addAction(Component c)
  {
    boolean standard = false;

    // data actions need a reference to the form
    if (c instanceof DataAction)
    {
      ((DataAction) c).setForm(this);
    }

    // standard actions are placed on the right
    if (c instanceof Action)
    {
      // Whether a component counts as standard is decided by Action first, then Button. Other
      // components go on the left.
      standard = ((Action) c).isStandard();
    }
    else if (c instanceof Button)
    {
      standard = ((Button) c).isStandard();
    }

    if (standard)
    {
      _toolbar.addRight(c);
    }
    else
    {
      _toolbar.addLeft(c);
    }
  }

  /**
   * Removes the specified action from this form's toolbar.
   * 
   * @param c The action.
   */
  public void removeAction(Component c)
  {
    _toolbar.removeTool(c);
  }

  /**
   * Makes this form's toolbar visible or hidden.
   * 
   * @param visible Specify true to make the toolbar visible. Specify false to make it invisible.
   */
  public void setToolbarVisible(boolean visible)
  {
    _toolbar.setVisible(visible);
  }

  /**
   * Returns the {@link DeleteAction} action, if any.
   * 
   * @return The action.
   */
  public DeleteAction getDeleteAction()
  {
    return (DeleteAction) getAction(DeleteAction.class);
  }

  /**
   * Returns the {@link EditAction} action, if any.
   * 
   * @return The action.
   */
  public EditAction getEditAction()
  {
    return (EditAction) getAction(EditAction.class);
  }

  /**
   * Returns the {@link SaveAction} action, if any.
   * 
   * @return The action.
   */
  public SaveAction getSaveAction()
  {
    return (SaveAction) getAction(SaveAction.class);
  }

  /**
   * Returns the {@link CancelAction} action, if any.
   * 
   * @return The action.
   */
  public CancelAction getCancelAction()
  {
    return (CancelAction) getAction(CancelAction.class);
  }

  /**
   * Returns all actions.
   * 
   * @return The actions.
   */
  public List<Component> getActions()
  {
    return _toolbar.getTools();
  }

  /**
   * Returns the {@link Component} for the given {@link Action}.
   * 
   * @param action The action.
   * @return The component.
   */
  protected Component getActionComponent(Action action)
  {
    List<Component> leftComponents = _toolbar.getLeftComponents();

    if (leftComponents != null)
    {
      for (Component c : leftComponents)
      {
        if (c instanceof ActionButton && ((ActionButton) c).getAction() == action)
        {
          return c;
        }
        else if (c instanceof ActionIconButton && ((ActionIconButton) c).getAction() == action)
        {
          return c;
        }
      }
    }

    List<Component> rightComponents = _toolbar.getRightComponents();

    if (rightComponents != null)
    {
      for (Component c : rightComponents)
      {
        if (c instanceof ActionButton && ((ActionButton) c).getAction() == action)
        {
          return c;
        }
        else if (c instanceof ActionIconButton && ((ActionIconButton) c).getAction() == action)
        {
          return c;
        }
      }
    }

    return null;
  }

  /**
   * Returns the form's toolbar.
   * 
   * @return The toolbar.
   */
  public FormToolbar getToolbar()
  {
    return _toolbar;
  }

  /**
   * Returns the {@link Action} of the specified class, or null if not found.
   * 
   * @param actionClass The class.
   * @return The action.
   */
  private Action getAction(Class<? extends Action> actionClass)
  {
    List<Component> actions = getActions();
    for (Component action : actions)
    {
      // The first matching tool wins, and subclasses match too, so a subclass of an action class
      // satisfies the getter for that class.
      if (actionClass.isAssignableFrom(action.getClass()))
      {
        return (Action) action;
      }
    }

    return null;
  }

  /**
   * Adds a tab to the end of this form's tab panel.
   * 
   * @param tab The tab.
   */
  public void addTab(HasContent tab)
  {
    addTab(tab, -1);
  }

  /**
   * Adds a tab to this {@link Form}.
   * 
   * @param tab The tab.
   * @param index The index or -1 to append.
   */
  public void addTab(HasContent tab, int index)
  {
    _tabPanel.add(tab, index);
  }

  /**
   * @param tab The tab.
   * @return The index. Zero is the 1st tab.
   */
  public int getTabIndex(Tab tab)
  {
    return _tabPanel.indexOf(tab);
  }

  /**
   * @return The tabs.
   */
  public List<HasContent> getTabs()
  {
    return _tabPanel.getTabs();
  }

  /**
   * @return The selected tab.
   */
  public HasContent getSelectedTab()
  {
    return _tabPanel.getSelectedTab();
  }

  /**
   * Sets the selected {@link Tab}.
   * 
   * @param tab The tab.
   */
  public void setSelectedTab(HasContent tab)
  {
    _tabPanel.setSelectedTab(tab);
  }

  /**
   * Specify value to set as the {@link Form Form's} title.
   * 
   * @param title Value to set as the title, converted to a String.
   */
  public void setTitle(Object title)
  {
    _title = StringUtil.toString(title);
  }

  /**
   * Returns the title.
   * 
   * @return The title.
   */
  public String getTitle()
  {
    return _title;
  }

  /**
   * Specifies the form's preferred width.
   * 
   * @param preferredWidth The width.
   */
  public void setPreferredWidth(int preferredWidth)
  {
    _preferredWidth = preferredWidth;
  }

  /**
   * Returns the preferred width, or a default width if not previously specified.
   * 
   * @return The width.
   */
  public int getPreferredWidth()
  {
    if (_preferredWidth == null)
    {
      // accordion groups get a wider default
      switch (_fieldGroupStyle)
      {
        case ACCORDION:
          // The default sizes are 950×675 for accordion and 750×475 for the rest. A null group
          // style throws here when no size was set.
          return 950;
        default:
          return 750;
      }
    }
    return _preferredWidth;
  }

  /**
   * Specifies the form's preferred height.
   * 
   * @param preferredHeight The height.
   */
  public void setPreferredHeight(int preferredHeight)
  {
    _preferredHeight = preferredHeight;
  }

  /**
   * Returns the preferred height, or a default if not previously specified.
   * 
   * @return The height.
   */
  public int getPreferredHeight()
  {
    if (_preferredHeight == null)
    {
      // accordion groups get a taller default
      switch (_fieldGroupStyle)
      {
        case ACCORDION:
          return 675;
        default:
          return 475;
      }
    }
    return _preferredHeight;
  }

  /**
   * Specify whether this form prefers to be displayed maximized.
   * 
   * @param prefersMaximized true if the form prefers to be maximized.
   */
  public void setPrefersMaximized(boolean prefersMaximized)
  {
    _prefersMaximized = prefersMaximized;
  }

  /**
   * Returns true if this form prefers to be displayed maximized.
   * 
   * @return true if this form prefers to be displayed maximized.
   */
  public boolean prefersMaximized()
  {
    return _prefersMaximized;
  }

  /**
   * Sets the form's parent.
   * 
   * @param parent The parent.
   */
  public void setParent(Component parent)
  {
    super.setParent(parent);
  }

  /**
   * Updates the validity of all DataActions
   */
  protected void updateDataActionsValidity()
  {
    List<Component> actions = getActions();
    for (Component action : actions)
    {
      if (action instanceof DataAction)
      {
        ((DataAction) action).updateValidity();
      }
    }
  }

  /**
   * Hides this form's toolbar if read-only is true, and shows it otherwise.
   * 
   * @param readOnly The read-only flag.
   */
  public void setReadOnly(boolean readOnly)
  {
    this._readOnly = readOnly;
    // Read-only only hides the toolbar; it does not change the mode or any field's editability.
    if (_readOnly)
    {
      setToolbarVisible(false);
    }
    else
    {
      setToolbarVisible(true);
    }
  }

  /**
   * @return true if this form is read-only.
   */
  public boolean isReadOnly()
  {
    return _readOnly;
  }

  /**
   * @return True if this {@link Form} contains {@link FormData} in the {@link FormDataState#SAVED}
   *         {@link FormDataState}.
   */
  public boolean isSaved()
  {
    return _data != null && _data.getFormDataState() == FormDataState.SAVED;
  }

  /**
   * Specifies whether read-only fields should be validated.
   * 
   * @param validateReadOnlyFields The validateReadOnlyFields to set.
   */
  protected void setValidateReadOnlyFields(boolean validateReadOnlyFields)
  {
    this._validateReadOnlyFields = validateReadOnlyFields;
  }

  /**
   * Specifies whether invisible fields should be validated.
   * 
   * @param validateInvisibleFields The validateInvisibleFields to set.
   */
  protected void setValidateInvisibleFields(boolean validateInvisibleFields)
  {
    this._validateInvisibleFields = validateInvisibleFields;
  }

  /**
   * Specifies whether changes should be applied from read-only fields.
   * 
   * @param applyChangesFromReadOnlyFields The applyChangesFromReadOnlyFields to set.
   */
  protected void setApplyChangesFromReadOnlyFields(boolean applyChangesFromReadOnlyFields)
  {
    this._applyChangesFromReadOnlyFields = applyChangesFromReadOnlyFields;
  }

  /**
   * Specifies whether changes should be applied from invisible fields.
   * 
   * @param applyChangesFromInvisibleFields The applyChangesFromInvisibleFields to set.
   */
  protected void setApplyChangesFromInvisibleFields(boolean applyChangesFromInvisibleFields)
  {
    this._applyChangesFromInvisibleFields = applyChangesFromInvisibleFields;
  }

  /**
   * Returns true if changes should be applied from invisible fields.
   * 
   * @return True if changes should be applied from invisible fields.
   */
  protected boolean shouldApplyChangesFromInvisibleFields()
  {
    return _applyChangesFromInvisibleFields;
  }

  /**
   * Specifies the width reserved for editor trailers in field groups. It is applied to the existing
   * groups and to groups added later.
   * 
   * @param reservedEditorTrailerWidth The width.
   */
  public void setReservedEditorTrailerWidth(Extent reservedEditorTrailerWidth)
  {
    _reservedEditorTrailerWidth = reservedEditorTrailerWidth;

    List<FieldGroup> groups = getGroups();
    for (FieldGroup group : groups)
    {
      group.setReservedEditorTrailerWidth(reservedEditorTrailerWidth);
    }
  }

  /**
   * Returns true if the form is showing in edit mode and a field whose changes would be applied
   * has a value different from the data's.
   * 
   * @return True if the form currently has unsaved changes.
   */
  public boolean hasUnsavedChanges()
  {
    // Changes are only reported while the form is showing and in edit mode. Only named fields
    // whose changes would be applied are compared against the data.
    if (isShowing() && getMode() == FormMode.EDIT)
    {
      // get the form data and fields
      FormData data = getData();
      List<Field<?>> fields = getFields();

      // iterate over each field in the form
      for (Field<?> field : fields)
      {
        // if the field has a name and should be applied...
        if (field.getName() != null && shouldApplyChanges(field))
        {
          // compare the old value to the current value, return if there are changes
          Object oldValue = data.getValue(field.getName());
          Object newValue = field.getValue();
          if (!ObjectUtil.equals(oldValue, newValue))
          {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Specifies the {@link Orientation} to use for the labels of {@link Field fields} added to
   * {@link FieldGroup field groups}. This setting is applied whenever a new {@link FieldGroup} is
   * added.
   * 
   * @param labelOrientation The orientation.
   */
  public void setLabelOrientation(Orientation labelOrientation)
  {
    _labelOrientation = labelOrientation;
  }

  /**
   * @return true if the post-save action is {@link PostSaveAction#REVERT}.
   */
  protected boolean shouldRevertAfterSave()
  {
    return _postSaveAction == PostSaveAction.REVERT;
  }

  /**
   * Includes the specified name in {@link #nameSet()}, even if no field has it, and removes it from
   * the excluded names.
   * 
   * @param name The name.
   */
  protected void include(String name)
  {
    _additionalNamesToInclude.add(name);
    _namesToExclude.remove(name);
  }

  /**
   * Excludes the specified name from {@link #nameSet()}, even if a field has it, and removes it
   * from the included names.
   * 
   * @param name The name.
   */
  protected void exclude(String name)
  {
    _namesToExclude.add(name);
    _additionalNamesToInclude.remove(name);
  }

  /**
   * Sets a {@link Component} that will be placed below all of the groups, replacing any previous
   * one.
   * 
   * @param c The component, or null to remove it.
   */
  public void setSouth(Component c)
  {
    // if we already have a south component, lets remove it and replace it
    if (_south != null)
    {
      // The previous south component is detached before the new one is stored, so the wrapper
      // holds at most one.
      _south.removeFromParent();
    }

    // set the value
    _south = c;

    // add the component below the groups
    if (_south != null)
    {
      _formWrapper.add(_south);
    }
  }

  /**
   * Returns the children of the specified component's rendered form.
   * 
   * @param c The component.
   * @return The components.
   */
  private static List<Component> getComponents(Component c)
  {
    // Composites are unwrapped to their rendered component, so the traversals see the real
    // children.
    c = Composite.getRendered(c);
    return c.getComponents();
  }

  /**
   * @see com.ibm.tenx.ui.event.ComponentExpandedListener#onCollapsed(com.ibm.tenx.ui.event.ComponentExpandedEvent)
   */
  public void onCollapsed(ComponentExpandedEvent e)
  {
    // not currently handled
  }

  /**
   * @see com.ibm.tenx.ui.event.ComponentExpandedListener#onExpanded(com.ibm.tenx.ui.event.ComponentExpandedEvent)
   */
  public void onExpanded(ComponentExpandedEvent e)
  {
    // Expansions caused by expandGroup and expandAllGroups are ignored, so collapsing other groups
    // there is left to the caller.
    if (_fieldGroupExpansionMutuallyExclusive && !_ignoreGroupExpanded)
    {
      // the newly selected group
      FieldGroup expandedGroup = (FieldGroup) e.getSource();

      // all the groups for this form
      List<FieldGroup> groups = getGroups();
      for (FieldGroup group : groups)
      {
        // find the other groups and close them
        if (group != expandedGroup)
        {
          // only collapse groups that are collapsable and not headerless
          if (group.isCollapsable() && !(group instanceof HeaderlessFieldGroup))
          {
            group.setExpanded(false);
          }
        }
      }
    }
  }

  private boolean nonHeaderlessGroupAlreadyAdded()
  {
    // is the first component in the groups container a group with a header?
    if (_groups.getComponentCount() > 0 && _groups.getComponent(0) instanceof FieldGroup
        && !(_groups.getComponent(0) instanceof HeaderlessFieldGroup))
    {
      return true;
    }
    else
    {
      // lets recursively search for field groups added to the form
      List<FieldGroup> groups = getGroups(true);
      for (FieldGroup group : groups)
      {
        // ignore all headerless groups
        if (!(group instanceof HeaderlessFieldGroup))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Expands all field groups.
   */
  public void expandAllGroups()
  {
    // all the groups for this form
    _ignoreGroupExpanded = true;
    try
    {
      List<FieldGroup> groups = getGroups(true);
      for (FieldGroup group : groups)
      {
        group.setExpanded(true);
      }
    }
    finally
    {
      _ignoreGroupExpanded = false;
    }
  }

  void setSubform(boolean subform)
  {
    _subform = subform;
  }

  @Override
  public ComponentValues toValues()
  {
    // ensure the cancel action's validity is current when rendering
    if (getCancelAction() != null)
    {
      getCancelAction().updateValidity();
    }

    // If the focus hasn't already been set, apply it using the default behavior.
    if (!Page.currentPage().isFocusCommandQueued())
    {
      Component defaultFocusable = getDefaultFocusable();
      if (defaultFocusable != null)
      {
        defaultFocusable.focus();
      }
    }

    return super.toValues();
  }

  /**
   * Gets the default focusable component.
   * 
   * @return The default focusable component.
   */
  public Component getDefaultFocusable()
  {
    Component defaultFocusable = null;

    if (getMode() == FormMode.EDIT)
    {
      for (Field<?> field : getFields())
      {
        if (field.isEditable())
        {
          // In edit mode, focus goes to the editor of the first editable field, subform fields
          // included.
          defaultFocusable = field.getEditor().getComponent();
          break;
        }
      }
    }

    if (defaultFocusable == null)
    {
      Action defaultAction = getDefaultAction();

      if (defaultAction != null)
      {
        defaultFocusable = getActionComponent(defaultAction);
      }
    }

    return defaultFocusable;
  }

  /**
   * Return the default action based on the mode and action validity.
   */
  protected Action getDefaultAction()
  {
    Action defaultAction = null;
    if (getMode() == FormMode.VIEW)
    {
      defaultAction = getEditAction();
    }
    else
    {
      defaultAction = getSaveAction();
    }

    // The initially preferred action is not available. Find another usable one.
    if (defaultAction == null || !defaultAction.isValid() || !defaultAction.isEnabled()
        || !defaultAction.isVisible())
    {
      List<Component> possibleFocusables = getActions();
      Action action = null;

      for (Component comp : possibleFocusables)
      {
        action = null;

        if (comp instanceof ActionButton)
        {
          action = ((ActionButton) comp).getAction();
        }
        else if (comp instanceof ActionIconButton)
        {
          action = ((ActionIconButton) comp).getAction();
        }

        if (action == null || !action.isValid() || !action.isEnabled() || !action.isVisible())
        {
          continue;
        }

        /*
         * Either we don't have a primary default action yet or this is a primary action
         */
        if (defaultAction == null || !defaultAction.isPrimary() || action.isPrimary())
        {
          defaultAction = action;
        }
      }
    }

    return defaultAction;
  }

  private Orientation getLabelOrientation()
  {
    return _labelOrientation;
  }

  public void setFieldGroupExpansionMutuallyExclusive(boolean fieldGroupExpansionMutuallyExclusive)
  {
    _fieldGroupExpansionMutuallyExclusive = fieldGroupExpansionMutuallyExclusive;
  }

  public boolean isFieldGroupExpansionMutuallyExclusive()
  {
    return _fieldGroupExpansionMutuallyExclusive;
  }

  /**
   * Sets whether or not the text shown upon saving the form is shown.
   */
  public void setDisplayAcknowledgement(boolean displayAcknowledgement)
  {
    if (getSaveAction() != null)
    {
      getSaveAction().setDisplayAcknowledgement(displayAcknowledgement);
    }
  }

  /**
   * @param changesSavedText The message to show, if one is shown at all.
   */
  public void setChangesSavedText(Object changesSavedText)
  {
    if (getSaveAction() != null)
    {
      getSaveAction().setChangesSavedText(changesSavedText);
    }
  }

  /**
   * Sets the delay of the acknowledgement that the changes are saved.
   * 
   * @param acknowledgementDelay The delay.
   * @see #setWaitUntilMouseMovesBeforeFadingOutAcknowledgement(boolean)
   */
  public void setAcknowledgementDelay(int acknowledgementDelay)
  {
    if (getSaveAction() != null)
    {
      getSaveAction().setAcknowledgementDelay(acknowledgementDelay);
    }
  }

  /**
   * Specifies whether the user should be required to move the mouse before the acknowledgement
   * fades out.
   * 
   * @see #setAcknowledgementDelay(int)
   */
  public void setWaitUntilMouseMovesBeforeFadingOutAcknowledgement(boolean waitUntilMouseMovesBeforeFadingOutAcknowledgement)
  {
    if (getSaveAction() != null)
    {
      getSaveAction().setWaitUntilMouseMovesBeforeFadingOutAcknowledgement(waitUntilMouseMovesBeforeFadingOutAcknowledgement);
    }
  }

  /**
   * The tab holding the form's toolbar and field groups.
   */
  private static final class GeneralTab extends Tab
  {
    private Component _content;

    private GeneralTab(Component content)
    {
      // The content is supplied up front and returned as it is, so the tab shows the form wrapper
      // that was passed in.
      super(UIMessages.GENERAL);
      _content = content;
    }

    @Override
    protected Component createContent()
    {
      return _content;
    }
  }
}
