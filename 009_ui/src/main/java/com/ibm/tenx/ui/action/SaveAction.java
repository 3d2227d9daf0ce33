package com.ibm.tenx.ui.action;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.BehaviorDefaults;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.ValidationExceptionDialog;

/**
 * An action which can be used to initiate saving of a form.
 */
@SuppressWarnings("serial")
public class SaveAction extends DataAction
{
   /**
    * Global override shared by all save actions, null until set; it sits between the per-instance
    * setting and the page behavior defaults.
    */
   private static Boolean s_displayAcknowledgementByDefault;

   private Boolean _displayAcknowledgement;
   private String _changesSavedText;
   private Integer _acknowledgementDelay;
   private Boolean _waitUntilMouseMovesBeforeFacingOutAcknowledgement;

   /**
    * Constructor.
    */
   public SaveAction()
   {
      super(UIMessages.SAVE, null);
      setPrimary(true);
      setStandard(true);
   }

   @Override
   public void onActionPerformed(ActionEvent e)
   {
      try
      {
         // Runs first; any exception skips the acknowledgement and shows an error dialog instead.
         getForm().save();

         // Handle acknowledgement
         BehaviorDefaults behaviorDefaults = Page.currentPage().getBehaviorDefaults();
         // Resolution order is instance setting, then static default, then page behavior defaults,
         // with each step used only when the previous one is null.
         Boolean displayAcknowledgement = _displayAcknowledgement;
         if (displayAcknowledgement == null)
         {
            displayAcknowledgement = s_displayAcknowledgementByDefault;
            if (displayAcknowledgement == null)
            {
               displayAcknowledgement = behaviorDefaults.shouldDisplayAcknowledgementAfterSave();
            }
         }

         // Unboxing; this relies on the behavior defaults returning a non-null value when both
         // overrides are null.
         if (displayAcknowledgement)
         {
            Integer acknowledgementDelay = _acknowledgementDelay;
            if (acknowledgementDelay == null)
            {
               acknowledgementDelay = behaviorDefaults.getAcknowledgementDelay();
            }

            Boolean waitUntilMouseMovesBeforeFadingOutAcknowledgement = _waitUntilMouseMovesBeforeFacingOutAcknowledgement;
            if (waitUntilMouseMovesBeforeFadingOutAcknowledgement == null)
            {
               waitUntilMouseMovesBeforeFadingOutAcknowledgement = behaviorDefaults.shouldWaitUntilMouseMovesBeforeFadingOutAcknowledgements();
            }

            String changesSavedText = _changesSavedText;
            if (changesSavedText == null)
            {
               // Each unset acknowledgement setting falls back to the page defaults independently,
               // so overriding one keeps the others at their defaults.
               changesSavedText = behaviorDefaults.getChangesSavedText().translate();
            }

            Acknowledgement.show(changesSavedText, acknowledgementDelay,
               waitUntilMouseMovesBeforeFadingOutAcknowledgement);
         }
      }
      catch (ValidationException e1)
      {
         // Validation failures get their own dialog; this catch must stay before the broader
         // BaseException catch.
         new ValidationExceptionDialog(e1).setVisible(true);
      }
      catch (BaseException e1)
      {
         new ErrorDialog(e1).setVisible(true);
      }
      catch (Throwable t)
      {
         // Any other failure, including errors, is reported in a dialog rather than propagated out
         // of the event handler.
         new ErrorDialog(t).setVisible(true);
      }
   }

   /**
    * Turns on or off the {@link Acknowledgement} normally displayed after a save. By default,
    * {@link #setDisplayAcknowledgementByDefault(boolean)} should be used to control this setting,
    * and the only reason to use this method is to override the default behavior.
    */
   @SuppressWarnings("hiding")
   public void setDisplayAcknowledgement(boolean displayAcknowledgement)
   {
      _displayAcknowledgement = displayAcknowledgement;
   }

   /**
    * Sets the text that is displayed in the {@link Acknowledgement} when a successful save occurs.
    * By default, this is controlled by {@link BehaviorDefaults#getChangesSavedText()}.
    */
   @SuppressWarnings("hiding")
   public void setChangesSavedText(Object changesSavedText)
   {
      // Stored already converted to a string, so it is used as-is instead of being translated at
      // save time.
      _changesSavedText = StringUtil.toString(changesSavedText);
   }

   /**
    * Sets the delay for which the acknowledgement remains visible before fading out. By default,
    * this is controlled by {@link BehaviorDefaults#getAcknowledgementDelay()}.
    */
   @SuppressWarnings("hiding")
   public void setAcknowledgementDelay(int acknowledgementDelay)
   {
      _acknowledgementDelay = acknowledgementDelay;
   }

   /**
    * Sets whether the mouse has to be moved before the acknowledgement starts fading out or not. By
    * default, this is controlled by
    * {@link BehaviorDefaults#shouldWaitUntilMouseMovesBeforeFadingOutAcknowledgements()}.
    */
   public void setWaitUntilMouseMovesBeforeFadingOutAcknowledgement(
      boolean waitUntilMouseMovesBeforeFadingOutAcknowledgement)
   {
      _waitUntilMouseMovesBeforeFacingOutAcknowledgement = waitUntilMouseMovesBeforeFadingOutAcknowledgement;
   }

   /**
    * Sets whether an {@link Acknowledgement} is normally displayed after a save action occurs. This
    * is controlled by {@link BehaviorDefaults#shouldDisplayAcknowledgementAfterSave()}, so only
    * call this method if you want to override that default.
    */
   public static void setDisplayAcknowledgementByDefault(boolean displayAcknowledgementByDefault)
   {
      s_displayAcknowledgementByDefault = displayAcknowledgementByDefault;
   }

   @Override
   public void updateValidity()
   {
      // Always reads the form, so a save action must be bound to a form before validity is
      // evaluated; enablement expressions are not consulted.
      switch (getForm().getMode())
      {
         case EDIT :
            setValid(true);
            break;
         case VIEW :
            // Fall through
         case CONFIGURATION :
            setValid(false);
            break;
         // Any form mode not listed here throws, so adding a mode requires a case here.
         default :
            throw new BaseRuntimeException();
      }
   }
}
