/*
 * Keeps an action bound to one form or one table and keeps its valid flag in step with that
 * target. setForm and setTable may be called only once between them, since a second call to either
 * throws. Each one registers a listener so that form mode changes, new form data or table
 * selection changes re-run updateValidity. updateValidity then passes the check to the form or
 * table routine. An optional enablement expression, grown as an AND chain, must match the form
 * data or every selected row.
 */
package com.ibm.tenx.ui.action;

import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormEvent;
import com.ibm.tenx.ui.form.FormListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.Dialog;

import java.util.List;

/**
 * An action that can typically be applied to data records in a form or table.
 */
@SuppressWarnings("serial")
public abstract class DataAction extends Action
{
   /**
    * At most one of _table and _form is non-null, because setForm and setTable each refuse to run
    * once either is set.
    */
   private Table _table;
   private Form _form;
   private EnablementExpression _enablementExpression;

   /**
    * Constructor.
    */
   protected DataAction(Object text)
   {
      super(text);
   }

   /**
    * Constructor.
    */
   protected DataAction(Object text, Identifier id)
   {
      super(text, id);
   }

   /**
    * Constructor.
    */
   protected DataAction(Object text, Identifier id, Icon icon)
   {
      super(text, id, icon);
   }

   /**
    * With no invalid mode set, a table-bound action shows as disabled, and a form-bound or unbound
    * one is hidden.
    */
   @Override
   public InvalidMode getInvalidMode()
   {
      if (_invalidMode == null)
      {
         if (_table != null)
         {
            return InvalidMode.DISABLED;
         }
         return InvalidMode.INVISIBLE;
      }
      return _invalidMode;
   }

   /**
    * Sets the form that the action should operate on.
    */
   public void setForm(Form form)
   {
      if (_table != null)
      {
         throw new BaseRuntimeException("Table is already set!");
      }

      if (_form != null)
      {
         throw new BaseRuntimeException("Form is already set!");
      }

      _form = form;

      // Mode changes and new data both change the result of updateValidityOnForm; save and cancel
      // need no recheck here.
      _form.addListener(new FormListener()
      {
         @Override
         public void onModeChanged(FormEvent e)
         {
            updateValidity();
         }

         @Override
         public void onSave(FormEvent e)
         {
         }

         @Override
         public void onCancel(FormEvent e)
         {
         }

         @Override
         public void onDataSet(FormEvent e)
         {
            updateValidity();
         }
      });

      // Sets the starting valid state from the form's current mode and data rather than waiting
      // for the first event.
      updateValidity();
   }

   /**
    * Sets the table that the action should operate on.
    */
   public void setTable(Table table)
   {
      if (_table != null)
      {
         throw new BaseRuntimeException("Table is already set!");
      }

      if (_form != null)
      {
         throw new BaseRuntimeException("Form is already set!");
      }

      _table = table;

      // Every selection change rechecks validity; for example, selecting a first row can make the
      // action valid.
      _table.addSelectionListener(new SelectionListener()
      {
         @Override
         public void onSelectionChanged(SelectionEvent e)
         {
            updateValidity();
         }
      });

      updateValidity();
   }

   /**
    * ANDs the new condition onto any existing one, so every appended condition must match; a null
    * argument is ignored and validity is not recomputed.
    */
   @SuppressWarnings("hiding")
   public void appendEnablementExpression(EnablementExpression enablementExpression)
   {
      if (enablementExpression != null)
      {
         if (_enablementExpression == null)
         {
            _enablementExpression = enablementExpression;
         }
         else
         {
            _enablementExpression = _enablementExpression.and(enablementExpression);
         }

         updateValidity();
      }
   }

   /**
    * Replaces the whole chain, unlike appendEnablementExpression; null removes the condition,
    * leaving only mode and selection to decide.
    */
   @SuppressWarnings("hiding")
   public void setEnablementExpression(EnablementExpression enablementExpression)
   {
      _enablementExpression = enablementExpression;

      updateValidity();
   }

   public EnablementExpression getEnablementExpression()
   {
      return _enablementExpression;
   }

   protected Form getForm()
   {
      return _form;
   }

   protected Table getTable()
   {
      return _table;
   }

   /**
    * @return The dialog enclosing the form or table associated with this action, or null if not
    *         in a dialog.
    */
   public Dialog getDialog()
   {
      // Walks the parent chain up from the bound target's parent and returns the first Dialog
      // found; an unbound action returns null at once.
      Component parent = null;
      if (_form != null)
      {
         parent = _form.getParent();
      }
      else if (_table != null)
      {
         parent = _table.getParent();
      }

      while (parent != null)
      {
         if (parent instanceof Dialog)
         {
            return (Dialog) parent;
         }
         else
         {
            parent = parent.getParent();
         }
      }

      return null;
   }

   /**
    * With neither target bound, the valid flag is left as it was.
    */
   public void updateValidity()
   {
      if (getTable() != null)
      {
         updateValidityOnTable();
      }
      else if (getForm() != null)
      {
         updateValidityOnForm();
      }
   }

   protected void updateValidityOnForm()
   {
      // Valid only in VIEW mode with non-null data that the expression, if any, matches; any other
      // form mode leaves it invalid.
      boolean valid = false;

      if (getForm().getMode() == FormMode.VIEW)
      {
         FormData formData = getForm().getData();
         if (formData != null)
         {
            valid = true;
            if ((_enablementExpression != null) && !_enablementExpression.matches(formData))
            {
               valid = false;
            }
         }
      }

      setValid(valid);
   }

   protected void refresh()
   {
      if (_form != null)
      {
         _form.refresh();
      }
      else if (_table != null)
      {
         _table.refresh();
      }
   }

   protected void updateValidityOnTable()
   {
      boolean valid = false;

      // In SELECT mode the action is never valid; in any other mode at least one row must be
      // selected.
      if (getTable().getMode() != Table.TableMode.SELECT)
      {
         if (getTable().getSelectionCount() > 0)
         {
            valid = true;
            if (_enablementExpression != null)
            {
               // The first selected row that fails the expression makes the action invalid. For
               // example, with three rows selected and the second failing, the loop stops there.
               List<? extends TableRow> rows = getTable().getRows(getTable().getSelectedKeys());

               for (TableRow row : rows)
               {
                  if (!_enablementExpression.matches(row))
                  {
                     valid = false;
                     break;
                  }
               }
            }
         }
      }

      setValid(valid);
   }
}
