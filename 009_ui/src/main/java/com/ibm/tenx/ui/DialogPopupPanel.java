/*
 * Assembles a popup with a title bar and close icon, content from the subclass's createContent,
 * and an optional apply/cancel footer. The constructor calls these factory methods, so subclass
 * overrides run before the subclass's own fields are set. All hiding goes through hide(boolean),
 * which detaches or hides the panel and then tells window listeners whether the close counts as
 * canceled. Apply passes false; cancel, close and plain hide() pass true.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.util.ArrayList;

public abstract class DialogPopupPanel extends PopupPanel
{
  protected Button _applyButton;

  protected Button _cancelButton;

  protected boolean _hideAfterApply;

  /**
   * Cleared just before doApply runs and set by any hide(boolean) call, so the apply listener can
   * tell whether doApply already hid the panel.
   */
  private boolean _hiddenDuringApply;

  public DialogPopupPanel(Object title)
  {
    addStyle(DialogPopupPanel.class.getSimpleName());
    addStyle(Style.TABLE_COLUMN_POPUP_PANEL);
    set(Property.ADD_SHARK_FIN, true);
    VerticalPanel container = new VerticalPanel();
    container.addStyle("ColumnFilterContent");
    container.add(createTitleBar(title));

    VerticalPanel contentWrapper = new VerticalPanel();
    contentWrapper.addStyle(Style.COLUMN_FILTER_CONTENT);
    contentWrapper.add(createContent());

    Component buttonBar = createButtonBar();
    // If an override returns null, the panel has no footer, and the apply and cancel button fields
    // stay null.
    if (buttonBar != null)
    {
      contentWrapper.add(buttonBar);
    }
    
    container.add(contentWrapper);
    
    setContent(container);
  }

  protected Component createTitleBar(Object title)
  {
    HorizontalPanel titleBar = new HorizontalPanel();
    titleBar.setSimple();
    titleBar.addStyle(Style.COLUMN_FILTER_HEADER);
    titleBar.setFullWidth();
    Label titleLabel = new Label(title);
    titleLabel.setStrong(true);
    titleBar.add(titleLabel);
    IconButton close = new IconButton(new Icon(new Glyphicon(Glyphicon.Glyphicons.REMOVE)), null, UIMessages.CLOSE);
    close.addStyle("DIALOG_POPUP_CLOSE");
    close.addActionListener(new ActionListener()
    {
      @Override
      public void onActionPerformed(ActionEvent e)
      {
        // Walks up from the close icon to the nearest PopupPanel ancestor and hides it; if none is
        // found, the click does nothing.
        Component parent = ((Component) e.getSource()).getParent();
        while (parent != null)
        {
          if (parent instanceof PopupPanel)
          {
            ((PopupPanel) parent).hide();
            return;
          }
          parent = parent.getParent();
        }
      }
    });
    titleBar.add(close);
    return titleBar;
  }

  protected Component createButtonBar()
  {
    HorizontalPanel buttonBar = new HorizontalPanel();
    buttonBar.addStyle(Style.COLUMN_FILTER_FOOTER);
    buttonBar.setFullWidth();
    buttonBar.setSimple();
    HorizontalPanel buttonWrapper = new HorizontalPanel(10);
    buttonWrapper.setSimple();

    _applyButton = new Button(UIMessages.APPLY);
    _applyButton.setPrimary(true);
    _applyButton.addActionListener(new ActionListener()
    {
      @Override
      public void onActionPerformed(ActionEvent e)
      {
        // doApply already hides by default, so the hide here runs only when _hideAfterApply is set
        // and doApply did not hide the panel itself.
        _hiddenDuringApply = false;
        doApply();
        if (_hideAfterApply && !_hiddenDuringApply)
        {
          hide(false);
        }
      }
    });
    buttonWrapper.add(_applyButton);

    _cancelButton = new Button(UIMessages.CANCEL);
    _cancelButton.addActionListener(new ActionListener()
    {
      @Override
      public void onActionPerformed(ActionEvent e)
      {
        doCancel();
      }
    });
    buttonWrapper.add(_cancelButton);

    buttonBar.add(buttonWrapper, CellLayoutData.east());
    
    return buttonBar;
  }

  protected abstract Component createContent();

  /**
   * By default this hides with canceled false, so listeners see a non-canceled close; an override
   * that does not hide leaves the panel open unless _hideAfterApply is set.
   */
  protected void doApply() // user clicks "apply"
  {
    hide(false);
  }

  protected void doCancel()
  {
    hide();
  }

  @Override
  public void hide()
  {
    this.hide(true);
  }

  public void hide(boolean canceled)
  {
    // Set first so the apply listener sees it even when doApply called this method.
    _hiddenDuringApply = true;
    // Remove this panel if it is a child of the page. If this panel has been
    // opened as a popup panel then it is actually a child of Page.
    if (getParent() instanceof Page)
    {
      removeFromParent();
    }
    else
    {
      // Outside a Page the panel stays in its parent and is only made invisible.
      setVisible(false);
    }
    fireWindowClosed(canceled);
  }

  @Override
  public void fireWindowClosed()
  {
    this.fireWindowClosed(true);
  }

  public void fireWindowClosed(boolean canceled)
  {
    if (canceled)
    {
      super.fireWindowClosed();
    }
    else
    {
      // Only the non-canceled case builds its own event, whose isCancelled returns false; the
      // canceled case uses the superclass's firing.
      WindowEvent e = new WindowEvent(this)
      {
        @Override
        public boolean isCancelled()
        {
          return false;
        }
      };
      // Iterating over a copy lets a listener add or remove listeners while the loop runs.
      for (WindowListener l : new ArrayList<WindowListener>(getListeners()))
      {
        l.windowClosed(e);
      }
    }
  }

  public void setHideAfterApply(boolean hideAfterApply)
  {
    _hideAfterApply = hideAfterApply;
  }
}
