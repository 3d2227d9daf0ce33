/*
 * Builds a panel that shows the activity icon, followed by a styled text label only when text is
 * given.
 */
package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;

/**
 * A simple activity indicator with optional "loading..." style text.
 */
public class ActivityIndicator extends Composite
{
  public ActivityIndicator()
  {
    this(null);
  }

  public ActivityIndicator(Object text)
  {
    super(new FlowPanel());
    setStyle(ActivityIndicator.class.getSimpleName());
    FlowPanel root = (FlowPanel)getCompositeRoot();
    root.add(Icon.activityIndicator());
    // With null text, as from the no-argument constructor, only the icon is shown.
    if (text != null)
    {
      Label l = new Label(text);
      l.addStyle(Style.TEXT);
      root.add(l);
    }
  }
}
