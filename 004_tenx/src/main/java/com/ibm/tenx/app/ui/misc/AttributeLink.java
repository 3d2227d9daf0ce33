/*
 * Shows a link with the chosen attribute's label; clicking it opens an AttributeSelectionDialog
 * for an entity definition under the current filter. Closing that dialog without cancelling sets
 * the selected attribute as the value. When no definition has been set, the first ancestor
 * component that implements HasEntityDefinition supplies one, and it is kept for later popups. If
 * there is no such ancestor, an error message is shown instead. setEntityDefinition clears a value
 * declared by a different definition.
 */
package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.PopupLink;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

public class AttributeLink extends PopupLink<Attribute>
{
  private EntityDefinition _entityDefn;
  private AttributeFilter _filter;

  public AttributeLink()
  {
    // This goes through the two-argument constructor, so the link gets a null placeholder and a
    // new DefaultAttributeFilter.
    this(null, null);
  }

  public AttributeLink(EntityDefinition entityDefn)
  {
    this(entityDefn, null);
  }

  /**
   * @param placeholder
   *          the string to display when no value is chosen.
   */
  public AttributeLink(EntityDefinition entityDefn, Object placeholder)
  {
    this(entityDefn, placeholder, new DefaultAttributeFilter());
  }

  public AttributeLink(EntityDefinition entityDefn, Object placeholder, AttributeFilter filter)
  {
    super(placeholder);
    _entityDefn = entityDefn;
    _filter = filter;
  }

  @Override
  protected String getDisplayValue(Attribute attribute)
  {
    return attribute.getLabel();
  }

  @Override
  protected void doPopup()
  {
    if (_entityDefn == null)
    {
      Component parent = getParent();

      // The search climbs parents until the first HasEntityDefinition, and the result is cached in
      // _entityDefn.
      while (parent != null)
      {
        if (parent instanceof HasEntityDefinition)
        {
          _entityDefn = ((HasEntityDefinition)parent).getEntityDefinition();
          break;
        }

        parent = parent.getParent();
      }

      if (_entityDefn == null)
      {
        new MessageDialog(AppMessages.ERROR, AppMessages.ENTITY_DEFINITION_NOT_SET).setVisible(true);
        return;
      }
    }

    AttributeSelectionDialog dialog = new AttributeSelectionDialog(_entityDefn, false, _filter);
    dialog.setWindowPartner(this);

    dialog.addListener(new WindowListener()
    {
      @Override
      public void windowClosed(WindowEvent e)
      {
        // A cancelled close leaves the value unchanged.
        if (!e.isCancelled())
        {
          setValue(((AttributeSelectionDialog)e.getSource()).getSelectedAttribute(), true);
        }
      }
    });

    dialog.setVisible(true);
  }

  /**
   * Called when the underlying entity definition might have changed. Change its
   * value if necessary.
   */
  public void setEntityDefinition(EntityDefinition entityDefn)
  {
    _entityDefn = entityDefn;
    try
    {
      // Example: a value declared by definition A with a new definition B, or with null, is
      // cleared because equals is false; a value declared by B is kept.
      if (getValue() != null && !getValue().getDeclaredBy().equals(entityDefn))
      {
        setValue(null);
      }
    }
    catch (ValidationException e)
    {
      // The checked ValidationException from setValue is rethrown unchecked.
      throw new BaseRuntimeException(e);
    }
  }

  public void setFilter(AttributeFilter filter)
  {
    // The new filter is only stored, so it applies from the next popup and the current value is
    // not checked against it.
    _filter = filter;
  }
}
