package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.command.PlayEffectCommand;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.EffectTechnique;
import com.ibm.tenx.ui.misc.EffectType;
import com.ibm.tenx.ui.misc.Extent;

import java.util.List;

/**
 * {@code Panel} is the base class of all components that have multiple sub-components. A Panel can have any number of {@link
 * Component}s added to it. Components are added to a Panel using an overloaded {@link #add(Component) add} method.
 */
public abstract class Panel extends Component
{
  /**
   * If set, used to set the top margin on all components added to this panel in {@link #add(Component)}.
   */
  private Extent _componentMarginTop;

  /**
   * If set, used to set the right margin on all components added to this panel in {@link #add(Component)}.
   */
  private Extent _componentMarginRight;

  /**
   * If set, used to set the bottom margin on all components added to this panel in {@link #add(Component)}.
   */
  private Extent _componentMarginBottom;

  /**
   * If set, used to set the left margin on all components added to this panel in {@link #add(Component)}.
   */
  private Extent _componentMarginLeft;

  /**
   * Every panel gets the style "Panel" plus the simple name of its concrete class.
   */
  protected Panel()
  {
    addStyle(Panel.class.getSimpleName());
    addStyle(getClass().getSimpleName());
  }

  /**
   * Adds a {@code Component} to the {@code Panel} with custom {@link LayoutData}. This is a short-hand method for doing:
   * 
   * <pre class="code">
   * c.setLayoutData(ld);
   * panel.add(c);
   * </pre>
   * 
   * @param c the component to add
   * @param layoutData the layout data to use
   */
  public void add(Component c, LayoutData layoutData)
  {
    c.setLayoutData(layoutData);
    add(c);
  }

  /**
   * Adds a component to the {@code Panel} at a specified index with custom {@link LayoutData}. This is a short-hand method for
   * doing:
   * 
   * <pre class="code">
   * c.setLayoutData(ld);
   * panel.add(c, index);
   * </pre>
   * 
   * @param c the component to add
   * @param layoutData the layout data
   * @param index index where the component will be placed in the Panel
   */
  public void add(Component c, LayoutData layoutData, int index)
  {
    c.setLayoutData(layoutData);
    add(c, index);
  }

  /**
   * Adds a component to the end of the {@code Panel}.
   * 
   * @param c the component to add
   */
  public void add(Component c)
  {
    // Index -1 adds the component at the end.
    add(c, -1);
  }

  /**
   * Adds a component to the {@code Panel} at a specified index in the list of components, applying the component margins if
   * set.
   * 
   * @param c the component to add
   * @param index index where the component will be placed in the Panel
   */
  public void add(Component c, int index)
  {
    // Margins are applied before the component is added, and overwrite any margins it already has
    // on those edges.
    applyMargin(c);
    addElement(Property.COMPONENTS, c, index);
  }

  private void applyMargin(Component c)
  {
    if (_componentMarginTop != null)
    {
      c.setMarginTop(_componentMarginTop);
    }
    if (_componentMarginRight != null)
    {
      c.setMarginRight(_componentMarginRight);
    }
    if (_componentMarginBottom != null)
    {
      c.setMarginBottom(_componentMarginBottom);
    }
    if (_componentMarginLeft != null)
    {
      c.setMarginLeft(_componentMarginLeft);
    }
  }

  /**
   * Removes all components from the {@code Panel}.
   */
  @Override
  public void removeAll()
  {
    super.removeAll();
  }

  @Override
  public void remove(Component c)
  {
    super.remove(c);
  }

  /**
   * Removes a component from the {@code Panel} with a visual effect.
   * 
   * @param c the component to remove
   * @param effectType the type of effect to play
   */
  public void remove(Component c, EffectType effectType)
  {
    remove(c, effectType, EffectTechnique.DEFAULT);
  }

  /**
   * Removes a component from the {@code Panel} with a visual effect. This is similar to {@link #remove(Component, EffectType)} but
   * allows you to configure how the effect is played.
   * 
   * @param c the component to remove
   * @param effectType the type of effect to play
   * @param technique the technique of the effect
   */
  public void remove(Component c, EffectType effectType, EffectTechnique technique)
  {
    // The effect runs for 350 ms, and the client removes the component once it finishes.
    PlayEffectCommand cmd = new PlayEffectCommand(getEffectStyle(effectType, technique), 350L, PlayEffectCommand.PreAction.ADD_STYLE,
        PlayEffectCommand.PostAction.REMOVE);
    queue(cmd);
    cmd.setId(Composite.getRendered(c).getId());
    // The component is removed without tracking the change, so no separate remove is sent after
    // the effect.
    Composite.getRendered(this).removeElement(Property.COMPONENTS, c, false);
  }

  @Override
  public int getComponentCount()
  {
    return super.getComponentCount();
  }

  /**
   * Returns the index of the specified child component.
   * 
   * @return the index of the component or -1 if it is not a child of this panel
   */
  public int indexOf(Component c)
  {
    List<Component> components = getComponents();
    if (components != null)
    {
      return components.indexOf(c);
    }
    else
    {
      return -1;
    }
  }

  @Override
  public Component getComponent(int index)
  {
    return super.getComponent(index);
  }

  /**
   * Replaces one component in the panel with another. Similar to calling {@link #remove(Component)} followed by {@link #add(Component)}, however the
   * replace component will be inserted in the position of the original component.
   * 
   * @param replace the component to be replaced
   * @param with the component to replace the original component with
   */
  public void replace(Component replace, Component with)
  {
    // The layout data is read before the removal, so it can be passed on to a replacement that has
    // none of its own.
    LayoutData ld = replace.getLayoutData();
    int index = indexOf(replace);
    if (index == -1)
    {
      throw new BaseRuntimeException(replace + " not a current child of " + this + "!");
    }
    else
    {
      remove(replace);
      if (with.getLayoutData() == null)
      {
        with.setLayoutData(ld);
      }
      // Inserting at the old index puts the new component in the same place, since removing the
      // original shifted the later siblings down.
      add(with, index);
    }
  }

  /**
   * Sets the margin for all components in this panel.
   * 
   * @param top the margin for the top edge of each component in the panel
   * @param right the margin for the right edge of each component in the panel
   * @param bottom the margin for the bottom edge of each component in the panel
   * @param left the margin for the left edge of each component in the panel
   */
  public void setComponentMargin(Extent top, Extent right, Extent bottom, Extent left)
  {
    _componentMarginTop = top;
    _componentMarginRight = right;
    _componentMarginBottom = bottom;
    _componentMarginLeft = left;
    // Null edges are skipped, which keeps existing margins; a null argument does not clear a
    // margin.
    if (getComponents() != null)
    {
      for (Component c : getComponents())
      {
        if (_componentMarginTop != null)
        {
          c.setMarginTop(_componentMarginTop);
        }
        if (_componentMarginRight != null)
        {
          c.setMarginRight(_componentMarginRight);
        }
        if (_componentMarginBottom != null)
        {
          c.setMarginBottom(_componentMarginBottom);
        }
        if (_componentMarginLeft != null)
        {
          c.setMarginLeft(_componentMarginLeft);
        }
      }
    }
  }

  /**
   * Sets the margin for all components in this panel.
   * 
   * @param top the margin for the top edge of each component in the panel (in pixels)
   * @param right the margin for the right edge of each component in the panel (in pixels)
   * @param bottom the margin for the bottom edge of each component in the panel (in pixels)
   * @param left the margin for the left edge of each component in the panel (in pixels)
   */
  public void setComponentMargin(int top, int right, int bottom, int left)
  {
    setComponentMargin(new Extent(top), new Extent(right), new Extent(bottom), new Extent(left));
  }

  /**
   * Sets the margin for all components in this panel.
   * 
   * @param margin the margin for each edge each component in the panel (in pixels)
   */
  public void setComponentMargin(int margin)
  {
    setComponentMargin(margin, margin, margin, margin);
  }

  /**
   * Sets the margin for all components in this panel.
   * 
   * @param margin the margin for each edge each component in the panel
   */
  public void setComponentMargin(Extent margin)
  {
    setComponentMargin(margin, margin, margin, margin);
  }

  /**
   * This method has been overridden to allow a component that can receive main focus to receive focus if it is inside a Panel
   */
  @Override
  public void focus()
  {
    Component defaultFocusable = getDefaultFocusable();
    if (defaultFocusable == this)
    {
      super.focus();
    }
    else
    {
      // Focus is handed on to a child, because this panel cannot take focus itself.
      defaultFocusable.focus();
    }
  }

  /**
   * Returns the default component for this panel that can receive focus: this panel if it can receive focus, otherwise the first
   * child component that can receive main focus, otherwise this panel.
   */
  protected Component getDefaultFocusable()
  {
    Component defaultFocusable = this;
    if (!defaultFocusable.canReceiveFocus(false))
    {
      // The first child that can take main focus wins right away. Without one, the last child that
      // can take any focus is used; null is never assigned, so this falls on the last such child.
      List<Component> children = getComponents(true);
      if (children != null)
      {
        for (Component child : children)
        {
          if (child.canReceiveFocus(false))
          {
            if (defaultFocusable == null || child.canReceiveFocus(true) == true)
            {
              defaultFocusable = child;
            }

            if (child.canReceiveFocus(true))
            {
              return defaultFocusable;
            }
          }
        }
      }
    }
    return defaultFocusable;
  }
}
