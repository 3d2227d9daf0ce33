/*
 * Builds client component trees from server-sent ComponentValues. createIComponent picks a
 * concrete class by component type in createComponent. It then applies properties and queues
 * commands through init, and recurses into the COMPONENTS list, adding each child to its parent in
 * list order. Custom-element children are not components: they are built as raw DOM nodes and
 * appended to the parent's element, or to a Page's root. DRAGGABLE is applied, and windows refresh
 * their scroll panels, only after all children exist. On browsers without placeholder support, a
 * HasPlaceholder component is returned wrapped.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.UIObject;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.command.CommandManager;
import com.ibm.tenx.ui.gwt.shared.command.ComponentCommand;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.HashMap;

class ComponentFactory {

  /**
   * Created eagerly; the private constructor keeps this the only instance, reached through
   * getInstance.
   */
  private static final ComponentFactory s_instance = new ComponentFactory();

  private ComponentFactory() {

  }

  static ComponentFactory getInstance() {
    return s_instance;
  }

  /**
   * Recursion depth equals the depth of the values tree. The returned object may be a
   * HasPlaceholderWrapper, while children and commands are attached to the unwrapped component.
   */
  public IComponent createIComponent(ComponentValues values) {
    if (WidgetUtil.debugMode) {
      WidgetUtil.debug("creating " + values.getId());
    }
    IComponent parent = createComponent(values);

    // Any component implementing RequiresResize flags a resize through ResizeManager before its
    // properties or children are applied.
    if (parent instanceof RequiresResize) {
      ResizeManager.setResizeNeeded();
    }
    // init runs before any child is created, so this component's commands are queued ahead of
    // every descendant's commands.
    init(parent, values);
    // Charts are refreshed once their own properties are set but before children are added.
    if (parent instanceof AbstractChart) {
      ((AbstractChart) parent).refresh();
    }
    // Entries that are not ComponentValues are skipped without error.
    ArrayList<Value> components = values.getList(Property.COMPONENTS);
    if (components != null) {
      for (Value child : components) {
        if (child instanceof ComponentValues) {
          ComponentValues childValues = (ComponentValues) child;
          // Custom elements bypass the factory. A Page appends them to its root's element; any
          // other parent is cast to UIObject, which fails with a ClassCastException if the parent
          // is not one.
          if (childValues.getType() == ComponentType.CUSTOM_ELEMENT) {
            if (parent instanceof Page) {
              ((Page) parent).getRoot().getElement().appendChild(CustomElement.create(childValues));
            } else {
              ((UIObject) parent).getElement().appendChild(CustomElement.create(childValues));
            }
          } else {
            IComponent childComponent = createIComponent(childValues);
            // Children are built depth-first and added in list order, with -1 passed as the index.
            parent.add(childComponent, -1);
          }
        }
      }
    }
    // init skips DRAGGABLE in its general branch, so it is set here, after the children are
    // attached.
    Value draggable = values.getValue(Property.DRAGGABLE);
    if (draggable != null) {
      parent.set(Property.DRAGGABLE, draggable);
    }

    if (parent instanceof ResizableWindow) {
      // sized only after its children have been added
      ((ResizableWindow) parent).refreshScrollPanels();
    }

    // From here on, callers receive the wrapper rather than the component itself.
    if (!WidgetUtil.supportsPlaceholders() && parent instanceof HasPlaceholder) {
      parent = new HasPlaceholderWrapper(parent);
    }

    return parent;
  }

  /**
   * A Page gets neither an element id nor properties, only its commands. Windows and tables pass
   * each plain property through WidgetUtil.set, while every other component calls set directly. In
   * both branches, ATTRIBUTES, PARAMETERS and PROPERTIES are maps whose entries are applied one
   * key at a time through put.
   */
  private static void init(IComponent c, ComponentValues values) {
    if (!(c instanceof Page)) {
      if (c instanceof UIObject) {
        ((UIObject) c).getElement().setId(values.getId());
      }

      // Structural properties (id, children, component, commands) are excluded in both branches
      // because createIComponent and the command loop below handle them.
      if ((c instanceof ResizableWindow) || (c instanceof Table)) {
        for (Property property : values.getProperties()) {
          if (property != Property.COMPONENT_ID && property != Property.COMPONENTS
              && property != Property.COMPONENT && property != Property.COMMANDS) {
            if (property == Property.ATTRIBUTES || property == Property.PARAMETERS
                || property == Property.PROPERTIES) {
              HashMap<String, Value> map = values.getMap(property);
              if (map != null) {
                for (String key : map.keySet()) {
                  c.put(property, key, map.get(key));
                }
              }
            } else {
              WidgetUtil.set(c, property, values.getValue(property));
            }
          }
        }
      } else {
        // ITEMS is set before every other property and excluded from the loop, so it is applied
        // exactly once and first.
        Value items = values.getValue(Property.ITEMS);
        if (items != null) {
          c.set(Property.ITEMS, items);
        }
        for (Property property : values.getProperties()) {
          if (property != Property.COMPONENT_ID && property != Property.COMPONENTS
              && property != Property.COMPONENT && property != Property.COMMANDS
              && property != Property.ITEMS) {
            if (property == Property.ATTRIBUTES || property == Property.PARAMETERS
                || property == Property.PROPERTIES) {
              HashMap<String, Value> map = values.getMap(property);
              if (map != null) {
                for (String key : map.keySet()) {
                  c.put(property, key, map.get(key));
                }
              }
            } else if (property == Property.DRAGGABLE) {
              // Deferred to createIComponent, which applies it after the children exist.
              continue;
            } else {
              c.set(property, values.getValue(property));
            }
          }
        }
      }
      // Runs after properties are applied, so isEnabled reflects any enabled state just set. A
      // Focusable that does not implement HasEnabled is always focus-enabled.
      if (c instanceof Focusable) {
        boolean enabled = true;
        if (c instanceof HasEnabled) {
          enabled = ((HasEnabled) c).isEnabled();
        }
        if (enabled) {
          ((Focusable) c).setFocusEnabled(true);
        }
      }
    }
    // commands are queued after all properties have been set
    ArrayList<Value> commands = values.getList(Property.COMMANDS);
    // Each entry must be a ComponentCommand, or the cast throws. It is bound to the unwrapped
    // component before being queued.
    if (commands != null) {
      for (Value command : commands) {
        ComponentCommand cmd = (ComponentCommand) command;
        cmd.setComponent(c);
        CommandManager.getInstance().queue(cmd);
      }
    }
  }

  /**
   * CODE_EDITOR and ACE_CODE_EDITOR both build an AceCodeEditor, and GLYPHICON shares ICON's
   * class. Horizontal and vertical panels switch to their simple variants when SIMPLE is true.
   */
  private IComponent createComponent(ComponentValues values) {
    switch (values.getType()) {
      case ABSOLUTE_PANEL:
        return new AbsolutePanel(values);
      case ACE_CODE_EDITOR:
        return new AceCodeEditor(values);
      case ACKNOWLEDGEMENT:
        return new Acknowledgement(values);
      case APPLET:
        return new Applet(values);
      case AREA_CHART:
        return new GoogleAreaChart(values);
      case BAR_CHART:
        return new GoogleBarChart(values);
      case BULLETED_ITEM:
        return new ListItem(values);
      case BULLETED_LIST:
        return new UnorderedList(values);
      case BUTTON:
        return new Button(values);
      case CANVAS:
        // createIfSupported returns null on browsers without HTML5 canvas, and a plain Label is
        // shown instead of the component.
        com.google.gwt.canvas.client.Canvas canvas =
            com.google.gwt.canvas.client.Canvas.createIfSupported();
        if (canvas == null) {
          return new Label("This component requires HTML5.  Please upgrade your browser.");
        } else {
          return new Canvas(values, canvas);
        }
      case CANVAS_CONNECTION:
        return new CanvasConnection(values);
      case CANVAS_ELEMENT:
        return new CanvasElement(values);
      case CHECK_BOX:
        return new CheckBox(values);
      case CODE_EDITOR:
        return new AceCodeEditor(values);
      case COLOR_PICKER:
        return new ColorPicker(values);
      case COMBO_BUTTON:
        return new ComboButton(values);
      case COMBO_CHART:
        return new GoogleComboChart(values);
      case CUSTOM:
        return new Custom(values);
      case DATA_PANEL:
        return new DataPanel(values);
      case DATE_BOX:
        return new DateBox(values);
      case DATE_PICKER:
        return new DatePicker(values);
      case DATE_SPINNER:
        return new DateSpinner(values);
      case DATE_RANGE_SLIDER:
        return new DateRangeSlider(values);
      case DECK_PANEL:
        return new DeckPanel(values);
      case DESKTOP_WORKSPACE:
        return new DesktopWorkspace(values);
      case DESKTOP_TASKBAR:
        return new DesktopTaskbar(values);
      case DIALOG:
        return new Dialog(values);
      case DOCK_PANEL:
        return new DockPanel(values);
      case DYNAMIC_ICON:
        return new DynamicIcon(values);
      case EFFECT_PANEL:
        return new EffectPanel(values);
      case FILE_UPLOAD:
        return new FileUpload(values);
      case FILE_UPLOAD_DRAG_AND_DROP_PANEL:
        return new FileUploadDragAndDropPanel(values);
      case FLEX_TABLE:
        return new FlexTable(values);
      case FLOW_PANEL:
        return new FlowPanel(values);
      case FOCUS_PANEL:
        return new FocusPanel(values);
      case GAUGE:
        return new GoogleGauge(values);
      case HORIZONTAL_PANEL:
        if (values.getBoolean(Property.SIMPLE)) {
          return new SimpleHorizontalPanel(values);
        }
        return new HorizontalPanel(values);
      case HTML:
        return new HTML(values);
      case HTML_FORM:
        return new HtmlForm(values);
      case HYPERLINK:
        return new Hyperlink(values);
      // a glyph icon is an icon drawn by its style classes and color
      case GLYPHICON:
      case ICON:
        return new Icon(values);
      case IFRAME:
        return new IFrame(values);
      case IMAGE:
        return new Image(values);
      case IMAGE_BUTTON:
        return new ImageButton(values);
      case LABEL:
        return new Label(values);
      case LINE_CHART:
        return new GoogleLineChart(values);
      case LIST_BOX:
        return new ListBox(values);
      case MENU:
        return new Menu(values);
      case MENU_BAR:
        return new MenuBar(values);
      case MENU_ITEM:
        return new MenuItem(values);
      case MENU_ITEM_SEPARATOR:
        return new MenuItemSeparator(values);
      case NATIVE_LIST_BOX:
        return new NativeListBox(values);
      case PAGE:
        return new Page(values);
      case PASSWORD_BOX:
        return new PasswordTextBox(values);
      case PIE_CHART:
        return new GooglePieChart(values);
      case POPUP_PANEL:
        return new PopupPanel(values);
      case PROGRESS_BAR:
        return new ProgressBar(values);
      case RADIO_BUTTON:
        return new RadioButton(values);
      case RICH_TEXT_AREA:
        return new RichTextArea(values);
      case SCROLL_PANEL:
        return new ScrollPanel(values);
      case SIMPLE_PANEL:
        return new SimplePanel(values);
      case SPINNER:
        return new Spinner(values);
      case SPLIT_PANEL:
        return new SplitPanel(values);
      case SUBMIT_BUTTON:
        return new SubmitButton(values);
      case SUGGEST_BOX:
        return new SuggestBox(values);
      case SWITCH:
        return new Switch(values);
      case TABLE:
        return new Table(values);
      case TEST_RUNNER:
        // The only case that ignores the supplied values.
        return new TestRunner();
      case TEXT_AREA:
        return new TextArea(values);
      case TEXT_BOX:
        return new TextBox(values);
      case TOGGLE_BUTTON:
        return new ToggleButton(values);
      case TOUCH_SCROLL_PANEL:
        return new TouchScrollPanel(values);
      case TREE:
        return new Tree(values);
      case TREE_NODE:
        return new TreeNode(values);
      case VERTICAL_PANEL:
        if (values.getBoolean(Property.SIMPLE)) {
          return new SimpleVerticalPanel(values);
        }
        return new VerticalPanel(values);
      case WINDOW:
        return new ResizableWindow(values);
    }
    // Reached for any type without a case above, including CUSTOM_ELEMENT when it is passed here
    // directly.
    throw new RuntimeException("Unrecognized component type: " + values.getType());
  }

}
