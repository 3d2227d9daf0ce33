/*
 * Shows a tab with an operation's attributes in a plain form that has no actions, holding a
 * location group and an attributes group. For read services the table rows are the service's
 * exposed attributes; for any other operation they are its ordered inputs. Clicking a row's
 * primary link opens a dialog with a form for that attribute definition. The constructor only
 * stores the operation; the form is built in createContent.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.Buttons;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the operation metadata
 */
class MetadataTab extends Tab
   {
   private OperationDefinition _opDefn;


   /**
    * Constructor
    *
    * @param opDefn Operation definition.
    */
   MetadataTab(OperationDefinition opDefn)
      {
      super(AppMessages.METADATA);
      _opDefn = opDefn;
      }


   @Override
   protected Component createContent()
      {
      Form form = new Form(Form.FormStyle.PLAIN, Form.Actions.NONE);

      form.addGroup(WebServiceMessages.LOCATION, 1);

      form.addGroup(AppMessages.ATTRIBUTES, 1);
      form.add(new OperationAttributesTable(_opDefn));

      return form;
      }


   private final static class OperationAttributesTable extends Table
      {
      private OperationAttributesTable(OperationDefinition opDefn)
         {
         super(Actions.NONE, true);

         // Column keys are the property names of AttributeDefinition, and rows are ordered by
         // name.
         addColumn(AttributeDefinition.NAME.getName(), AttributeDefinition.NAME.getLabel(), true);
         addColumn(AttributeDefinition.LABEL.getName(), AttributeDefinition.LABEL.getLabel());
         addColumn(AttributeDefinition.DESCRIPTION.getName(), AttributeDefinition.DESCRIPTION.getLabel());
         addColumn(AttributeDefinition.PART_OF_KEY.getName(), AttributeDefinition.PART_OF_KEY.getLabel());
         addColumn(AttributeDefinition.TYPE.getName(), AttributeDefinition.TYPE.getLabel());
         addColumn(AttributeDefinition.REQUIRED.getName(), AttributeDefinition.REQUIRED.getLabel());
         setOrderBy(AttributeDefinition.NAME.getName());

         // Read services list what they expose. Every other operation lists the inputs returned by
         // getInputsInOrder(true), copied into a new list.
         if((opDefn instanceof ServiceDefinition) && ((ServiceDefinition) opDefn).isRead())
            {
            setRows(((ServiceDefinition) opDefn).getExposedAttributes());
            }
         else
            {
            List<Attribute> rows = new ArrayList<Attribute>();

            for(Attribute attribute : opDefn.getInputsInOrder(true))
               {
               rows.add(attribute);
               }

            setRows(rows);
            }
         }


      @Override // from Table
      @SuppressWarnings("unchecked")
      public void primaryHyperlinkClicked(TableRow row, TableColumn column)
         {
         // Each row must be an AttributeDefinition, or this cast throws ClassCastException.
         AttributeDefinition attributeDefn = (AttributeDefinition) row;
         new AttributeDialog(attributeDefn).setVisible(true);
         }
      }


   private final static class AttributeDialog extends FormDialog
      {
      private AttributeDialog(AttributeDefinition attributeDefn)
         {
         // Wraps an AttributeDefinitionForm for the clicked attribute in a dialog whose only
         // button is Close.
         super(new AttributeDefinitionForm(attributeDefn), true, Buttons.CLOSE);
         }
      }
   }
