package com.ibm.tenx.ui.misc;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.app.Application;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.app.ModuleWithSubmodulesContent;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormDataState;
import com.ibm.tenx.ui.form.FormEvent;
import com.ibm.tenx.ui.form.FormListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.MultiSelectField;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.WarningDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
* This is a clickable hyperlink that navigates to the specified module, creates a new entity, and
* populates the specified field with the newly-saved entity.
* <p>
* This class also has methods available that you might want to override or call such as
* getForm(), getField(), getTargetModule(), showEditInProgressWarning(), cancelEditAndStartOver(),
* resumeEditing(), getTargetTable(), etc.  You can override these methods and achieve some pretty
* customized CreateLink behavior.
*/
public class CreateLink extends HyperlinkButton implements ActionListener, FormListener
{
 private Field<Object> _field;
 private Module _targetModule;
 /**
  * This is the form whose save or cancel is currently being watched. At most one is watched at a
  * time.
  */
 private Form _formWeAreListeningTo;

 /**
  * Constructs a hyperlink with text and just a {@link Module} to navigate to
  *
  * @param text The create link
  * @param targetModule The module to navigate to
  */
 public CreateLink(Object text, Module targetModule)
 {
   this(text, targetModule, null);
 }

 /**
  * Constructs a hyperlink with text, a module to navigate to, and a field to update
  *
  * @param text The create link
  * @param targetModule The module to navigate to
  * @param field The field to update upon successful save
  */
 @SuppressWarnings("unchecked")
 public CreateLink(Object text, Module targetModule, Field<?> field)
 {
   super(text);
   if (targetModule == null)
   {
     throw new IllegalArgumentException("Module can't be null!");
   }
   _targetModule = targetModule;
   _field = (Field<Object>)field;
   addActionListener(this);
 }

 @Override
 public void onActionPerformed(ActionEvent e)
 {
   // Any earlier listener is dropped first, so clicking the link again never leaves two forms
   // reporting back.
   if (_formWeAreListeningTo != null)
   {
     _formWeAreListeningTo.removeListener(this);
     _formWeAreListeningTo = null;
   }

   // The module must be selected before its content is read, because getModuleContent looks at the
   // application's current center content.
   _targetModule.select();

   Component moduleContent = getModuleContent();

   if (moduleContent instanceof Form)
   {
     FormData data = ((Form)moduleContent).getData();
     // Transient data means an unsaved new item is already open, so that edit is resumed instead
     // of creating another.
     if (data.getFormDataState() == FormDataState.TRANSIENT)
     {
       // there's an unsaved version of the TYPE of item we want
       // to pre-select; this means the user clicked CreateLink,
       // then clicked something else, then came back; assume
       // the user wants to continue working on their edit
       resumeEditing(moduleContent);
     }
     else if (((Form)moduleContent).getMode() == FormMode.EDIT)
     {
       showEditInProgressWarning((Form)moduleContent);
     }
     else
     {
       cancelEditAndStartOver(moduleContent);
     }
   }
   else
   {
     cancelEditAndStartOver(moduleContent);
   }
 }

 /**
  * This warning will alert the user that they're currently editing an existing entity for the TYPE
  * of entity they're trying to navigate to. Give them the option to create an entity of that type
  * or resume editing what they started. Override this method if you don't want this warning applied
  * to your {@link CreateLink} sub-class.
  * 
  * @param form The edit form
  */
 protected void showEditInProgressWarning(Form form)
 {
   String typeName = form.getData().getTypeName();
   WarningDialog dialog = 
       new WarningDialog(UIMessages.EDIT_IN_PROGRESS, 
           UIMessages.EDIT_IN_PROGRESS_WARNING.args(typeName),
           Buttons.OK_CANCEL);
   dialog.setOkayText(UIMessages.CREATE_A_NEW_X.args(typeName));
   dialog.setCancelText(UIMessages.RESUME_EDITING);
   dialog.addListener(new WindowListener()
   {
     @Override
     public void windowClosed(WindowEvent e)
     {
       if (e.isCancelled())
       {
         // Cancelling the dialog means "resume editing". OK discards the current edit and creates
         // a new item.
         resumeEditing(form);
       }
       else
       {
         cancelEditAndStartOver(form);
       }
     }
   });
   dialog.setVisible(true);
 }

 /**
  * Closes the form and starts an fresh new edit of the entity type in the target {@link Module}
  * 
  * @param form The form
  */
 protected void cancelEditAndStartOver(Object form)
 {
   if (form instanceof Form)
   {
       ((Form)form).close();
   }

   // find the table
   Table table = getTargetTable();

   if (table == null)
   {
     throw new BaseRuntimeException("Could not find a Table in " + _targetModule + " to call create() on!");
   }

   // The new form comes from the table's create call. Only this form is listened to, and only when
   // a field is set.
   form = table.create();

   resumeEditing(form);

 }

 /**
  * Resumes an editing session by listening to the given form
  * 
  * @param form The form
  */
 protected void resumeEditing(Object form)
 {
   // Without a field there is nothing to fill in, so no listener is added, and save or cancel will
   // not navigate back.
   if (_field != null && form instanceof Form)
   {
     // we want to know when the new entity is saved from the form!
     _formWeAreListeningTo = (Form)form;
     _formWeAreListeningTo.addListener(this);
   }
 }

 /**
  * Returns the table in your target {@link Module} that you want to call create() on
  * 
  * @return The table in your target module
  */
 protected Table getTargetTable()
 {
   return getTable(getModuleContent());
 }

 /**
  * Returns the form that's currently open
  * 
  * @return The form
  */
 public Form getForm()
 {
   return _formWeAreListeningTo;
 }

 /**
  * Returns the center content of the current application. If that content belongs to a module
  * with submodules, the content of the selected submodule is used; if it is a {@link TabPanel},
  * the content of the selected tab is returned.
  * 
  * @return The content of the selected module
  */
 private Component getModuleContent()
 {
   Component content = Application.currentApplication().getCenterContent();
   if (content instanceof ModuleWithSubmodulesContent)
   {
     content = (((ModuleWithSubmodulesContent)content).getSelectedContent());
   }

   if (content instanceof TabPanel)
   {
     // If no tab is selected, the first enabled tab is selected so that a table can still be
     // found.
     if (((TabPanel)content).getSelectedContent() == null)
     {
       ((TabPanel)content).selectFirstEnabledTab();
     }
     content = (((TabPanel)content).getSelectedContent());
   }
   return content;
 }

 /**
  * This is a depth-first search, and the first Table found wins. It returns null when there is
  * none.
  */
 private Table getTable(Component c)
 {
   if (c instanceof Table)
   {
     return (Table)c;
   }

   List<Component> children = c.getComponents();
   if (children != null)
   {
     for (Component child : children)
     {
       Table t = getTable(child);
       if (t != null)
       {
         return t;
       }
     }
   }
   return null;
 }

 @Override
 public void onModeChanged(FormEvent e)
 {

 }

 @Override
 public void onDataSet(FormEvent e)
 {
 }

 @Override
 public void onSave(FormEvent e)
 {
   // navigate back to the source module
   if (_field != null)
   {
     navigateBackToSourceModule();

     // stop listening to the form and put the saved data into the field, notifying its
     // value change listeners
     Form form = (Form)e.getSource();
     form.removeListener(this);
     // The listener is removed before the value is set, so later saves on this form no longer
     // update the field.
     addAndSetValue(form);
   }
 }
 
 /**
  * @return The field to set with the value of the form data on save
  */
 protected Field<Object> getField()
 {
   return _field;
 }
 
 /**
  * @return The module to navigate to and create a new entity of the specified type
  */
 protected Module getTargetModule()
 {
   return _targetModule;
 }

 /**
  * Adds the value to the specified field, handling lists, setting and notifying value change
  * listeners
  * 
  * @param form the form with the data, button should have been clicked to fire this
  */
 @SuppressWarnings("unchecked")
 protected void addAndSetValue(Form form)
 {
   Object value = form.getData();
   // The saved data is added to the field's item list first, so the value being set is among the
   // available choices.
   if (_field instanceof HasItems)
   {
     ((HasItems)_field).addItem(value);
   }

   Object existingValue = _field.getValue();
   // Multi-select fields and collection values get the item appended, or wrapped in a new
   // one-element list. Other fields are replaced. Notification is turned on with true.
   if (_field instanceof MultiSelectField || existingValue instanceof Collection)
   {
     if (existingValue instanceof Collection)
     {
       ((Collection<Object>)existingValue).add(value);
       value = existingValue;
     }
     else
     {
       Collection<Object> collection = new ArrayList<Object>(1);
       collection.add(value);
       value = collection;
     }
   }

   _field.setValue(value, true);
 }

 @Override
 public void onCancel(FormEvent e)
 {
   // A cancel always stops listening and navigates back. This path does not check _field, so when
   // no field was given, navigating back would fail.
   Form form = (Form)e.getSource();
   form.removeListener(this);

   navigateBackToSourceModule();
 }

 /**
  * Navigates to the source {@link Module} for the field
  */
 private void navigateBackToSourceModule()
 {
   // open up the module the field belongs to
   Module module = _field.getModule();
   if (module != null)
   {
     module.select();
   }
 }
}
