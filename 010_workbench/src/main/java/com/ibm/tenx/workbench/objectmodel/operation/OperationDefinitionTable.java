/*
 * Shows the operation definitions of one metadata type (actions or services) in a table, ordered
 * by name, with disabled rows in subtle text. The Enabled and Expose-as-web-service cells are live
 * check boxes. Each change refetches the definition, edits it and commits at once. For a service,
 * exposing or unexposing also sets or clears the owning entity's default web service for that
 * service type, and client code is regenerated after a successful commit. New definitions are made
 * in a maximized form dialog, parented to the entity of the enclosing entity form.
 */
package com.ibm.tenx.workbench.objectmodel.operation;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.format.EnumFormat;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.ServiceType;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.MetadataTable;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchProperties;
import com.ibm.tenx.workbench.objectmodel.entity.EntityDefinitionForm;

public class OperationDefinitionTable extends MetadataTable<OperationDefinition>
{
   public OperationDefinitionTable(MetadataType type, MetadataRepository repository, MetadataProperty<?> childProperty)
   {
      super(type, repository, childProperty, Table.Actions.DEFAULT);
      setCacheRows(true);

      TableColumn enabled = addColumn(OperationDefinition.ENABLED);
      enabled.setAlignment(HorizontalAlignment.CENTER);
      enabled.setWidth(75);
      addColumn(OperationDefinition.NAME, true);
      addColumn(OperationDefinition.INTERFACE);
      addColumn(OperationDefinition.CLASS_NAME);

      // Only ACTION and SERVICE add a type-specific column; any other type goes straight on to the
      // web-service column.
      switch (type)
      {
      case ACTION:
         addColumn(ActionDefinition.INITIATOR);
         break;

      case SERVICE:
         addColumn(ServiceDefinition.TYPE);
         // The service type column is rendered through an EnumFormat over ServiceType instead of
         // the raw value.
         getColumn(ServiceDefinition.TYPE).setFormat(new EnumFormat(ServiceType.class));
      }

      addColumn(OperationDefinition.EXPOSE_AS_A_WEB_SERVICE);

      setOrderBy(OperationDefinition.NAME);
   }

   @Override
   public String getStyle(TableRow row)
   {
      // The cast assumes every row is an OperationDefinition; returning null keeps the table's
      // default row style.
      if (!((OperationDefinition) row).isEnabled())
      {
         return Style.SUBTLE_TEXT.name();
      }
      return null;
   }

   @Override
   public Object getValue(TableRow row, TableColumn column)
   {
      OperationDefinition svcDefn = (OperationDefinition) row;

      // The Enabled cell is a check box on every row, but the expose cell is a check box only on
      // enabled rows, so a disabled row shows the plain stored value there instead.
      if (column.getName().equals(OperationDefinition.ENABLED.getName()))
      {
         return new EnabledCheckBox((OperationDefinition) row);
      }
      else if (svcDefn.isEnabled() && column.getName().equals(OperationDefinition.EXPOSE_AS_A_WEB_SERVICE.getName()))
      {
         return new ExposeAsWebServiceCheckBox((OperationDefinition) row);
      }

      Object value = super.getValue(row, column);
      // Only the class name, interface and initiator columns are shortened with
      // ClassUtil.getSimpleName, and only when the value is non-null; the cast assumes these
      // columns hold strings.
      if (value != null
            && (column.getName().equals(OperationDefinition.CLASS_NAME.getName())
                  || column.getName().equals(OperationDefinition.INTERFACE.getName()) || column.getName().equals(
                  ActionDefinition.INITIATOR.getName())))
      {
         return ClassUtil.getSimpleName((String) value);
      }
      // Other columns, and null values, fall back to the superclass value.
      return super.getValue(row, column);
   }

   @Override
   public Object create()
   {
      EntityDefinition entityDefn = null;
      // The loop does not stop at the first match, so the outermost EntityDefinitionForm in the
      // parent chain supplies the entity. With none, entityDefn stays null and the new definition
      // gets a null parent.
      for (Component parent = getParent(); parent != null; parent = parent.getParent())
      {
         if (parent instanceof EntityDefinitionForm)
         {
            entityDefn = (EntityDefinition) ((EntityDefinitionForm) parent).getData();
         }
      }

      OperationDefinition svcDefn = (OperationDefinition) getMetadataType().newInstance(getRepository());
      svcDefn.setParent(entityDefn);

      Form form = createForm();
      form.setData(svcDefn);
      // EDIT mode opens the new definition ready for input rather than read-only.
      form.setMode(FormMode.EDIT);

      FormDialog dialog = new FormDialog(form, true);
      dialog.setMaximized();
      dialog.setVisible(true);
      // The form is returned rather than the new definition.
      return form;
   }

   @Override
   protected MetadataForm createForm()
   {
      // The final flag is true only for a table of SERVICE type.
      return new OperationDefinitionForm(getRepository(), Form.FormStyle.DEFAULT,
            getMetadataType() == MetadataType.SERVICE);
   }

   /**
    * Cell editor for the Enabled column. It holds the row's definition and commits each toggle
    * straight away; it is disabled when the workbench is read-only.
    */
   private static final class EnabledCheckBox extends CheckBox implements ValueListener
   {
      private OperationDefinition _opDefn;

      private EnabledCheckBox(OperationDefinition svcDefn)
      {
         super(svcDefn.isEnabled());
         _opDefn = svcDefn;
         addValueListener(this);
         if (Workbench.isReadOnly())
         {
            setEnabled(false);
         }
      }

      @Override
      public void onValueChanged(ValueEvent e)
      {
         // Edits go to a refetched copy rather than the instance captured when the cell was built,
         // and the field is replaced so later toggles use it too.
         _opDefn = (OperationDefinition) _opDefn.refetch(false);
         _opDefn.setEnabled(getValue());
         // Disabling also clears web-service exposure. This matches getValue, which offers no
         // expose check box on a disabled row.
         if (!_opDefn.isEnabled())
         {
            _opDefn.setExposeAsWebService(false);
         }
         try
         {
            _opDefn.commit();
         }
         catch (BaseException e2)
         {
            // A failed commit is only reported; the check box keeps the value the user chose.
            new ErrorDialog(e2).setVisible(true);
         }
      }
   }

   /**
    * Cell editor for the Expose-as-web-service column, shown only on enabled rows; each toggle
    * commits at once and, for services, keeps the entity's per-type default web service in step.
    */
   private static final class ExposeAsWebServiceCheckBox extends CheckBox implements ValueListener
   {
      private OperationDefinition _opDefn;

      private ExposeAsWebServiceCheckBox(OperationDefinition svcDefn)
      {
         super(svcDefn.isExposedAsWebService());
         _opDefn = svcDefn;
         addValueListener(this);
         if (Workbench.isReadOnly())
         {
            setEnabled(false);
         }
      }

      @Override
      public void onValueChanged(ValueEvent e)
      {
         // The check box value is read before the refetch, so the user's choice is what gets
         // applied to the fresh copy.
         boolean exposeAsWebService = getValue();
         _opDefn = (OperationDefinition) _opDefn.refetch(false);
         _opDefn.setExposeAsWebService(exposeAsWebService);
         // Only services take part in the entity's default web services; actions just commit and
         // regenerate.
         if (_opDefn instanceof ServiceDefinition)
         {
            EntityDefinition entityDefn = _opDefn.getEntityDefinition();
            // When exposing, this service becomes the entity default for its type only if none
            // exists yet. Example: exposing a second READ service while a default read service is
            // set leaves that default in place.
            if (exposeAsWebService)
            {
               switch (((ServiceDefinition) _opDefn).getType())
               {
               case CREATE:
                  if (entityDefn.getDefaultCreateServiceDefinition(true) == null)
                  {
                     entityDefn.setValue(EntityDefinition.DEFAULT_CREATE_WEB_SERVICE, _opDefn);
                  }
                  break;
               case READ:
                  if (entityDefn.getDefaultReadServiceDefinition(true) == null)
                  {
                     entityDefn.setValue(EntityDefinition.DEFAULT_READ_WEB_SERVICE, _opDefn);
                  }
                  break;
               case DELETE:
                  if (entityDefn.getDefaultDeleteServiceDefinition(true) == null)
                  {
                     entityDefn.setValue(EntityDefinition.DEFAULT_DELETE_WEB_SERVICE, _opDefn);
                  }
                  break;
               case UPDATE:
                  if (entityDefn.getDefaultUpdateServiceDefinition(true) == null)
                  {
                     entityDefn.setValue(EntityDefinition.DEFAULT_UPDATE_WEB_SERVICE, _opDefn);
                  }
                  break;
               default:
                  // Any service type other than the four CRUD types throws here, before anything
                  // is committed.
                  throw new BaseRuntimeException();
               }
            }
            else
            {
               // When unexposing, the entity default is cleared only if it is this very service,
               // so another service's default is never touched.
               switch (((ServiceDefinition) _opDefn).getType())
               {
               case CREATE:
                  if (ObjectUtil.equals(entityDefn.getDefaultCreateServiceDefinition(true), _opDefn))
                  {
                     entityDefn.setValue(EntityDefinition.DEFAULT_CREATE_WEB_SERVICE, null);
                  }
                  break;
               case READ:
                  if (ObjectUtil.equals(entityDefn.getDefaultReadServiceDefinition(true), _opDefn))
                  {
                     entityDefn.setValue(EntityDefinition.DEFAULT_READ_WEB_SERVICE, null);
                  }
                  break;
               case DELETE:
                  if (ObjectUtil.equals(entityDefn.getDefaultDeleteServiceDefinition(true), _opDefn))
                  {
                     entityDefn.setValue(EntityDefinition.DEFAULT_DELETE_WEB_SERVICE, null);
                  }
                  break;
               case UPDATE:
                  if (ObjectUtil.equals(entityDefn.getDefaultUpdateServiceDefinition(true), _opDefn))
                  {
                     entityDefn.setValue(EntityDefinition.DEFAULT_UPDATE_WEB_SERVICE, null);
                  }
                  break;
               default:
                  throw new BaseRuntimeException();
               }
            }
         }
         try
         {
            _opDefn.commit();
            // Code generation runs only after a successful commit; if the commit throws,
            // generation is skipped and the error is shown.
            WorkbenchProperties.getClientCodeGenerator().generateCode(_opDefn);
         }
         catch (BaseException e2)
         {
            new ErrorDialog(e2).setVisible(true);
         }
      }
   }
}
