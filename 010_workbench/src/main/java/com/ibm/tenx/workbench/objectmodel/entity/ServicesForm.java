/*
 * Edits eight default-service properties of an entity: create, read, update and delete, each for
 * plain services and for web services. Below them, a ServiceDefinitionTable lists the entity's
 * services. refreshField rebuilds each default field's choices from entityDefn.getServices(),
 * filtering by operation kind and, for web-service fields, by exposure as a web service. Custom
 * services are offered only in the plain fields. The constructor loads choices without touching
 * any value. The MetadataListener callbacks reload them with preserveExisting set, and clear and
 * commit a stored default whose service is no longer offered. The form opens in edit mode with a
 * save action.
 */
package com.ibm.tenx.workbench.objectmodel.entity;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataListener;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.property.ServiceProperty;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.objectmodel.operation.ServiceDefinitionTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Form for choosing an entity's default services and listing its services.
 */
class ServicesForm extends MetadataForm implements MetadataListener
{
  /**
   * The entity being edited. refreshField reads its services and, when a chosen default
   * disappears, writes and commits the entity directly rather than through the form's save.
   */
  private EntityDefinition _entityDefn;

  /**
   * Plain defaults. Their choices may include custom services.
   */
  private SingleSelectField<ServiceDefinition> _defaultCreateService;
  private SingleSelectField<ServiceDefinition> _defaultReadService;
  private SingleSelectField<ServiceDefinition> _defaultUpdateService;
  private SingleSelectField<ServiceDefinition> _defaultDeleteService;

  /**
   * Web-service defaults. Their choices are limited to non-custom services exposed as web
   * services.
   */
  private SingleSelectField<ServiceDefinition> _defaultCreateWebService;
  private SingleSelectField<ServiceDefinition> _defaultReadWebService;
  private SingleSelectField<ServiceDefinition> _defaultUpdateWebService;
  private SingleSelectField<ServiceDefinition> _defaultDeleteWebService;

  ServicesForm(EntityDefinition entityDefn)
  {
    super(entityDefn.getRepository(), Form.FormStyle.PLAIN, Form.Actions.SAVE);

    _entityDefn = entityDefn;
    // This matters because refreshField makes a field non-editable whenever it has no choices.
    setApplyChangesFromReadOnlyFields(true);
    setPostSaveAction(PostSaveAction.DO_NOTHING);

    addGroup(UIMessages.DEFAULTS);
    Label l = new Label(WorkbenchMessages.DEFAULT_SERVICES_INSTRUCTIONS);
    l.addStyle(Style.EMPHASIZED);
    l.addStyle(Style.SUBTLE_TEXT);
    l.setMargin(10);
    add(l);
    
    // The two heading labels are added as fields. The selection fields then follow in pairs, plain
    // then web, for create, read, update and delete in turn.
    l = new Label(WorkbenchMessages.DEFAULT_SERVICES);
    l.addStyle(Style.STRONG);
    addField(l);
    l = new Label(WorkbenchMessages.DEFAULT_WEB_SERVICES);
    l.addStyle(Style.STRONG);
    addField(l);
    
    // The lower-cased plural entity name is filled into each field's description. A null plural
    // would throw a NullPointerException here.
    String lcPlural = entityDefn.getPlural().toLowerCase();
    
    _defaultCreateService = new SingleSelectField<ServiceDefinition>(MetadataMessages.CREATE, false);
    _defaultCreateService.setDescription(WorkbenchMessages.DEFAULT_CREATE_SERVICE_DESCRIPTION.args(lcPlural));
    _defaultCreateService.setNullText(WorkbenchMessages.NO_CREATE_SERVICES_HAVE_BEEN_DEFINED);
    _defaultCreateService.setPlaceholder(WorkbenchMessages.NO_SERVICE_SPECIFIED);
    // addField binds each selection field to its EntityDefinition property, so the chosen service
    // is read from and saved to that property.
    addField(EntityDefinition.DEFAULT_CREATE_SERVICE, _defaultCreateService);

    _defaultCreateWebService = new SingleSelectField<ServiceDefinition>(MetadataMessages.CREATE, false);
    _defaultCreateWebService.setDescription(WorkbenchMessages.DEFAULT_CREATE_WEB_SERVICE_DESCRIPTION.args(lcPlural));
    _defaultCreateWebService.setNullText(WorkbenchMessages.NO_CREATE_WEB_SERVICES_HAVE_BEEN_DEFINED);
    _defaultCreateWebService.setPlaceholder(WorkbenchMessages.NO_SERVICE_SPECIFIED);
    addField(EntityDefinition.DEFAULT_CREATE_WEB_SERVICE, _defaultCreateWebService);

    _defaultReadService = new SingleSelectField<ServiceDefinition>(MetadataMessages.READ, false);
    _defaultReadService.setDescription(WorkbenchMessages.DEFAULT_READ_SERVICE_DESCRIPTION.args(lcPlural));
    _defaultReadService.setNullText(WorkbenchMessages.NO_READ_SERVICES_HAVE_BEEN_DEFINED);
    _defaultReadService.setPlaceholder(WorkbenchMessages.NO_SERVICE_SPECIFIED);
    addField(EntityDefinition.DEFAULT_READ_SERVICE, _defaultReadService);

    _defaultReadWebService = new SingleSelectField<ServiceDefinition>(MetadataMessages.READ, false);
    _defaultReadWebService.setDescription(WorkbenchMessages.DEFAULT_READ_WEB_SERVICE_DESCRIPTION.args(lcPlural));
    _defaultReadWebService.setNullText(WorkbenchMessages.NO_READ_WEB_SERVICES_HAVE_BEEN_DEFINED);
    _defaultReadWebService.setPlaceholder(WorkbenchMessages.NO_SERVICE_SPECIFIED);
    addField(EntityDefinition.DEFAULT_READ_WEB_SERVICE, _defaultReadWebService);

    _defaultUpdateService = new SingleSelectField<ServiceDefinition>(MetadataMessages.UPDATE, false);
    _defaultUpdateService.setDescription(WorkbenchMessages.DEFAULT_UPDATE_SERVICE_DESCRIPTION.args(lcPlural));
    _defaultUpdateService.setNullText(WorkbenchMessages.NO_UPDATE_SERVICES_HAVE_BEEN_DEFINED);
    _defaultUpdateService.setPlaceholder(WorkbenchMessages.NO_SERVICE_SPECIFIED);
    addField(EntityDefinition.DEFAULT_UPDATE_SERVICE, _defaultUpdateService);

    _defaultUpdateWebService = new SingleSelectField<ServiceDefinition>(MetadataMessages.UPDATE, false);
    _defaultUpdateWebService.setDescription(WorkbenchMessages.DEFAULT_UPDATE_WEB_SERVICE_DESCRIPTION.args(lcPlural));
    _defaultUpdateWebService.setNullText(WorkbenchMessages.NO_UPDATE_WEB_SERVICES_HAVE_BEEN_DEFINED);
    _defaultUpdateWebService.setPlaceholder(WorkbenchMessages.NO_SERVICE_SPECIFIED);
    addField(EntityDefinition.DEFAULT_UPDATE_WEB_SERVICE, _defaultUpdateWebService);

    _defaultDeleteService = new SingleSelectField<ServiceDefinition>(MetadataMessages.DELETE, false);
    _defaultDeleteService.setDescription(WorkbenchMessages.DEFAULT_DELETE_SERVICE_DESCRIPTION.args(lcPlural));
    _defaultDeleteService.setNullText(WorkbenchMessages.NO_DELETE_SERVICES_HAVE_BEEN_DEFINED);
    _defaultDeleteService.setPlaceholder(WorkbenchMessages.NO_SERVICE_SPECIFIED);
    addField(EntityDefinition.DEFAULT_DELETE_SERVICE, _defaultDeleteService);

    _defaultDeleteWebService = new SingleSelectField<ServiceDefinition>(MetadataMessages.DELETE, false);
    _defaultDeleteWebService.setDescription(WorkbenchMessages.DEFAULT_DELETE_WEB_SERVICE_DESCRIPTION.args(lcPlural));
    _defaultDeleteWebService.setNullText(WorkbenchMessages.NO_DELETE_WEB_SERVICES_HAVE_BEEN_DEFINED);
    _defaultDeleteWebService.setPlaceholder(WorkbenchMessages.NO_SERVICE_SPECIFIED);
    addField(EntityDefinition.DEFAULT_DELETE_WEB_SERVICE, _defaultDeleteWebService);

    // The table is given the entity as its parent, which scopes the listed services to this
    // entity.
    addGroup(EntityDefinition.SERVICES.getLabel(), 1);
    ServiceDefinitionTable table = new ServiceDefinitionTable(entityDefn.getRepository());
    table.setParent(entityDefn);
    add(table);

    // false loads the choices only, with no setValue and no commit. The values come from setData,
    // which is called next.
    refreshDefaultFields(false);

    setData(entityDefn);
    setMode(FormMode.EDIT);
  }

  /**
   * Any created, updated or deleted ServiceDefinition triggers a full refresh with
   * preserveExisting true, even one from another entity. Other element types are ignored.
   */
  @Override
  public void metadataCreated(MetadataElement created)
  {
    if (created instanceof ServiceDefinition)
    {
      refreshDefaultFields(true);
    }
  }

  @Override
  public void metadataUpdated(MetadataElement updated)
  {
    if (updated instanceof ServiceDefinition)
    {
      refreshDefaultFields(true);
    }
  }

  @Override
  public void metadataDeleted(MetadataElement deleted)
  {
    if (deleted instanceof ServiceDefinition)
    {
      refreshDefaultFields(true);
    }
  }

  /**
   * Plain fields pass includeCustomServices true and web-service fields pass false, so a custom
   * service can be chosen only as a plain default.
   */
  private void refreshDefaultFields(boolean preserveExisting)
  {
    refreshField(_entityDefn, EntityDefinition.DEFAULT_CREATE_SERVICE, _defaultCreateService, preserveExisting, true);
    refreshField(_entityDefn, EntityDefinition.DEFAULT_READ_SERVICE, _defaultReadService, preserveExisting, true);
    refreshField(_entityDefn, EntityDefinition.DEFAULT_UPDATE_SERVICE, _defaultUpdateService, preserveExisting, true);
    refreshField(_entityDefn, EntityDefinition.DEFAULT_DELETE_SERVICE, _defaultDeleteService, preserveExisting, true);
    
    refreshField(_entityDefn, EntityDefinition.DEFAULT_CREATE_WEB_SERVICE, _defaultCreateWebService, preserveExisting, false);
    refreshField(_entityDefn, EntityDefinition.DEFAULT_READ_WEB_SERVICE, _defaultReadWebService, preserveExisting, false);
    refreshField(_entityDefn, EntityDefinition.DEFAULT_UPDATE_WEB_SERVICE, _defaultUpdateWebService, preserveExisting, false);
    refreshField(_entityDefn, EntityDefinition.DEFAULT_DELETE_WEB_SERVICE, _defaultDeleteWebService, preserveExisting, false);    
  }

  /**
   * Rebuilds one field's choices and reconciles its value. The value to keep is the field's
   * current selection or, if there is none, the entity's stored value for prop. The field becomes
   * non-editable when no service qualifies.
   */
  private static void refreshField(EntityDefinition entityDefn, ServiceProperty prop, SingleSelectField<ServiceDefinition> field, 
      boolean preserveExisting, boolean includeCustomServices)
  {
    ServiceDefinition existing = field.getValue();
    if (existing == null)
    {
      existing = entityDefn.getValue(prop);
    }

    List<ServiceDefinition> items = new ArrayList<ServiceDefinition>();
    boolean stillPresent = false;
    
    for (ServiceDefinition svcDefn : entityDefn.getServices())
    {
      if (includeCustomServices || !svcDefn.isCustom())
      {
        // Example: a service with isRead true that is not exposed as a web service is listed for
        // DEFAULT_READ_SERVICE but skipped for DEFAULT_READ_WEB_SERVICE. A prop outside these
        // eight matches no service.
        if ((prop == EntityDefinition.DEFAULT_CREATE_SERVICE && svcDefn.isCreate()) 
          || (prop == EntityDefinition.DEFAULT_READ_SERVICE && svcDefn.isRead())
          || (prop == EntityDefinition.DEFAULT_UPDATE_SERVICE && svcDefn.isUpdate())
          || (prop == EntityDefinition.DEFAULT_DELETE_SERVICE && svcDefn.isDelete())
          || (prop == EntityDefinition.DEFAULT_CREATE_WEB_SERVICE && svcDefn.isCreate() && svcDefn.isExposedAsWebService())
          || (prop == EntityDefinition.DEFAULT_READ_WEB_SERVICE && svcDefn.isRead() && svcDefn.isExposedAsWebService())
          || (prop == EntityDefinition.DEFAULT_UPDATE_WEB_SERVICE && svcDefn.isUpdate() && svcDefn.isExposedAsWebService())
          || (prop == EntityDefinition.DEFAULT_DELETE_WEB_SERVICE && svcDefn.isDelete() && svcDefn.isExposedAsWebService()))
        {
          items.add(svcDefn);
          
          // Records that the remembered value is still among the new choices.
          if (ObjectUtil.equals(svcDefn, existing))
          {
            stillPresent = true;
          }
        }
      }
    }

    field.setItems(items);
    // With preserveExisting false, as in the constructor, nothing in this block runs, so neither
    // the field value nor the entity changes.
    if (preserveExisting)
    {
      // There are three outcomes. If the value is still offered, it is selected again. If it was
      // set but is gone, the stored default is cleared and committed. If nothing was set, nothing
      // changes.
      if (stillPresent)
      {
        field.setValue(existing);
      }
      else if (existing != null)
      {
        // Old value was deleted ... set to null
        entityDefn.setValue(prop, null);
        try
        {
          // The commit happens immediately, outside the form's save. A failure is rethrown
          // unchecked because refreshField and its callers declare no checked exceptions.
          entityDefn.commit();
        }
        catch (BaseException e)
        {
          throw new BaseRuntimeException(e);
        }
      }
    }

    // Example: an entity with no delete services leaves the Delete field with an empty list and
    // not editable.
    field.setEditable(!items.isEmpty());
  }
}
