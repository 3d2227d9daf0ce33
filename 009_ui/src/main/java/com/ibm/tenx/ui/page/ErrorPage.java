/*
 * Builds an error page whose content depends on the constructor argument. A Throwable is logged
 * and its message is shown. A Component is used as is. Anything else becomes a styled error label.
 */
package com.ibm.tenx.ui.page;

import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;

public class ErrorPage extends Page
{
  private static final Logger s_log = Logger.getLogger(ErrorPage.class);

  public ErrorPage(Object object)
  {
    super(UIMessages.ERROR);

    if (object instanceof Throwable)
    {
      handleThrowable((Throwable) object);
    }
    else if (object instanceof Component)
    {
      setContent((Component) object);
    }
    else
    {
      handleString(StringUtil.toString(object));
    }
  }

  private void handleString(String message)
  {
    Label l = new Label(message);
    l.setStyle(Style.ERROR_MESSAGE);
    setContent(l);
  }

  private void handleThrowable(Throwable t)
  {
    s_log.error(t);

    Label l = null;
    if (t.getMessage() != null)
    {
      l = new Label(t.getMessage());
    }
    else
    {
      l = new Label("" + t);
    }
    l.setStyle(Style.ERROR_MESSAGE);
    setContent(l);
  }

  @Override
  public void init()
  {
  }
}
