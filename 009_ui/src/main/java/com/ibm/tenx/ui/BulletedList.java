/*
 * A panel whose children are each wrapped in a bulleted item. Plain objects are first turned into
 * Labels, and add(Component, int) wraps anything that is not already an item.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

/**
 * Represents a bulleted list of items.
 */
public class BulletedList extends Panel {

  public BulletedList() {
    // Adds the style "BulletedList", taken from the class's simple name.
    addStyle(BulletedList.class.getSimpleName());
  }

  @Override
  protected ComponentType getType() {
    return ComponentType.BULLETED_LIST;
  }

  public void add(Object text) {
    // A Component is added as is; any other object becomes the text of a new Label.
    if (text instanceof Component) {
      add((Component) text, -1);
    } else {
      add(new Label(text), -1);
    }
  }

  @Override
  public void add(Component c, int index) {
    // The check stops an item that is already wrapped from being wrapped again.
    if (!(c instanceof BulletedItem)) {
      c = new BulletedItem(c);
    }
    super.add(c, index);
  }

  /**
   * Carries the wrapped component in its COMPONENT property.
   */
  private static final class BulletedItem extends Component {

    private BulletedItem(Component c) {
      set(Property.COMPONENT, c);
    }

    @Override
    protected ComponentType getType() {
      return ComponentType.BULLETED_ITEM;
    }
  }

}
