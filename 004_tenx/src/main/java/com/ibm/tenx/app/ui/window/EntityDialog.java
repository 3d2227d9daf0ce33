/*
 * Opens an entity in a dialog whose content is the entity's default form, filled with that entity
 * and titled with the form's title. show first asks getExisting for a dialog already tied to the
 * entity and brings that one to the front instead of opening a second. An entity that is not
 * readable gets an error dialog naming its type instead.
 */
package com.ibm.tenx.app.ui.window;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;

public class EntityDialog extends FormDialog
{
  /**
   * The constructor reads this when each dialog is built, so setShowCloseButtonByDefault affects
   * only dialogs created afterwards, not ones already open.
   */
  private static Buttons s_button = Buttons.CLOSE;

  private EntityDialog(Entity entity, boolean modal)
  {
    super(entity.createDefaultForm(), modal, s_button);

    getForm().setData(entity);
    setTitle(getForm().getTitle());
  }

  public static void show(Entity entity)
  {
    show(entity, false);
  }

  public static void show(Entity entity, boolean modal)
  {
    Dialog d = getExisting(entity);

    if (d != null)
    {
      d.bringToFront();
      return;
    }

    if (entity.isReadable())
    {
      new EntityDialog(entity, modal).setVisible(true);
    }
    else
    {
      new ErrorDialog(AppMessages.ERROR, AppMessages.SORRY_NOT_AUTHORIZED.
        args(entity.getTypeName())).setVisible(true);
    }
  }

  public static void setShowCloseButtonByDefault(boolean showCloseButton)
  {
    s_button = showCloseButton ? Buttons.CLOSE : Buttons.NONE;
  }
}
