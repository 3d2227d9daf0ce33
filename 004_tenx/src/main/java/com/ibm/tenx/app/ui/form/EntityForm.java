/*
 * Binds a form to one entity definition and saves its entity either through the base form's apply,
 * uniqueness-check and commit steps or through the create, update and delete service definitions
 * the entity definition supplies. The constructor narrows the requested actions by update and
 * delete permission, adds change-history and state-transition tabs for tabbed styles, and gates
 * the edit, delete and save actions. setData decides for each entity whether a service will save
 * it, and guarded overrides here refuse direct applying or committing while that holds in
 * COMMIT_WORK mode. Value listeners keep dotted-path fields in step with their parent entity
 * fields, and entityUpdated refreshes fields in view mode.
 */
package com.ibm.tenx.app.ui.form;

import com.ibm.tenx.app.security.EntityPermission;
import com.ibm.tenx.app.security.EntitySecurityManager;
import com.ibm.tenx.app.ui.action.ActionInitiator;
import com.ibm.tenx.app.ui.form.field.BlobField;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.DateUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.NoSuchObjectException;
import com.ibm.tenx.db.OptimisticLockException;
import com.ibm.tenx.db.PersistenceListener;
import com.ibm.tenx.db.PersistentState;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeChain;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.AttributeRole;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.svc.CreateService;
import com.ibm.tenx.db.svc.DeleteService;
import com.ibm.tenx.db.svc.UpdateService;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.DeleteAction;
import com.ibm.tenx.ui.action.EditAction;
import com.ibm.tenx.ui.action.SaveAction;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormDataState;
import com.ibm.tenx.ui.form.FormException;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.misc.HasContent;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A form whose data is an {@link Entity}, and whose fields are based on Attibute definitions.
 */
public class EntityForm extends Form implements PersistenceListener
{
    /**
     * Used only to log failures while creating action initiators in addActions.
     */
    private static final Logger s_log = Logger.getLogger(EntityForm.class);

    /**
     * Global switches read by createChangeHistoryTab and createStateTransitionDiagramTab; the tabs
     * are created in the constructor, so a change affects only forms built afterwards.
     */
    private static boolean s_addChangeHistoryTabByDefault = true;
    private static boolean s_addStateTransitionDiagramTabByDefault = true;

    /**
     * Method names a subclass may not declare while this form saves through a service;
     * assertUnsupportedMethodsNotOverridden matches by name alone, so any overload with one of
     * these names counts.
     */
    private static List<String> s_unsupportedMethodsWhenUsingServices = new ArrayList<String>();
    static
    {
        s_unsupportedMethodsWhenUsingServices.add("applyChanges");
        s_unsupportedMethodsWhenUsingServices.add("commit");
        s_unsupportedMethodsWhenUsingServices.add("validateUniqueness");
    }

    private EntityDefinition _entityDefn;
    /**
     * Kept so that addTab(HasContent) can add later tabs at its index and so relationships can be
     * added to it; null when the style has no tabs or change history is off or not configured.
     */
    private ChangeHistoryTab _changeHistoryTab;
    /**
     * Attribute paths that are a parent of some dotted field name added to this form; a field
     * added later under one of these names gets an EntityFieldListener at that point.
     */
    private List<String> _needListenersFor = new ArrayList<String>();
    /**
     * Ids of parent fields already given an EntityFieldListener while walking a dotted path, so
     * such a field is not listened to twice from that walk.
     */
    private List<String> _listeningTo = new ArrayList<String>();
    private boolean _automaticallyUpdateDependentFields = true;
    private boolean _automaticallyUpdateOnEntityUpdated = true;

    /**
     * Default service definitions fetched in initServices; a null entry means that operation goes
     * through the base form instead of a service.
     */
    private ServiceDefinition _createSvcDefn;
    private ServiceDefinition _updateSvcDefn;
    private ServiceDefinition _deleteSvcDefn;
    /**
     * True when the current data will be saved by a service: the update service for saved
     * entities, the create service otherwise. Recomputed by setData, after a successful save, and
     * by the create and update service setters.
     */
    private boolean _willTransactViaService;
    /**
     * Version read from the entity in takeVersionSnapshot and handed to the update and delete
     * services; null until a snapshot has been taken.
     */
    private Object _version;
    private SaveMode _saveMode = SaveMode.COMMIT_WORK;

    public EntityForm(EntityDefinition entityDefn)
    {
        this(entityDefn, FormStyle.DEFAULT, Actions.DEFAULT);
    }

    public EntityForm(EntityDefinition entityDefn, FormStyle style)
    {
        this(entityDefn, style, Actions.DEFAULT);
    }

    public EntityForm(EntityDefinition entityDefn, Actions actions)
    {
        this(entityDefn, FormStyle.DEFAULT, actions);
    }

    public EntityForm(EntityDefinition entityDefn, FormStyle style, Actions actions)
    {
        // The base form receives the actions already narrowed by permission; for example DEFAULT
        // with update but no delete permission becomes EDIT.
        super(style, getActionsToDisplay(entityDefn, actions));

        _entityDefn = entityDefn;
        // Needs _entityDefn to be assigned first, since it reads the default service definitions
        // from it.
        initServices();

        // Subclasses also receive a style named after EntityForm, in addition to whatever the base
        // form assigns.
        if (getClass() != EntityForm.class)
        {
            addStyle(EntityForm.class.getSimpleName());
        }

        // Only the three tabbed styles get these tabs; any other style falls through the switch
        // with neither.
        switch (style)
        {
        case DEFAULT:
        case TABS_NORTH:
        case TABS_WEST:
            // The change history tab is created and stored before any other tab here, so tabs
            // added later through addTab(HasContent) are placed at its index.
            _changeHistoryTab = createChangeHistoryTab();
            if (_changeHistoryTab != null)
            {
                addTab(_changeHistoryTab);
            }

            Tab stdTab = createStateTransitionDiagramTab();
            if (stdTab != null)
            {
                addTab(stdTab);
            }
            break;
        }

        // Receives the originally requested actions, not the narrowed set, so DEFAULT still brings
        // in the entity's declared actions even when edit and delete were filtered out.
        addActions(entityDefn, actions);
    }

    protected void addActions(EntityDefinition entityDefn, Actions actions)
    {
        // Only a DEFAULT request adds the entity's own action definitions, each one filtered
        // through shouldAddAction.
        if (actions == Actions.DEFAULT)
        {
            for (ActionDefinition actionDefn : entityDefn.getActions(false, false))
            {
                if (shouldAddAction(actionDefn))
                {
                    // A failure creating one initiator is logged and skipped, so the remaining
                    // actions and the form itself are still built.
                    try
                    {
                        addAction(createInitiator(actionDefn));
                    }
                    catch (Throwable t)
                    {
                        s_log.error(t);
                    }
                }
            }
        }

        // Edit and delete are further gated per entity by the permission's update and delete
        // expressions, appended to whatever enablement expression the action already has.
        EditAction editAction = getEditAction();
        if (editAction != null)
        {
            Expression editExpr = EntitySecurityManager.getPermission(entityDefn).getUpdateExpression();
            editAction.appendEnablementExpression(editExpr);
        }

        DeleteAction deleteAction = getDeleteAction();
        if (deleteAction != null)
        {
            Expression deleteExpr = EntitySecurityManager.getPermission(entityDefn).getDeleteExpression();
            deleteAction.appendEnablementExpression(deleteExpr);
        }

        // Save button text comes from the current page's behavior defaults with the entity name as
        // argument, so a current page must exist when the form is constructed.
        SaveAction saveAction = getSaveAction();
        if (saveAction != null)
        {
            saveAction.setText(Page.currentPage().getBehaviorDefaults().getDefaultSaveButtonText()
                    .args(entityDefn.getName()));
        }
    }

    /**
     * Hook for subclasses to supply a different initiator for an action definition.
     */
    protected ActionInitiator<Entity> createInitiator(ActionDefinition actionDefn)
    {
        return actionDefn.createInitiator();
    }

    /**
     * An action is offered only if it is marked for display on forms and is granted.
     */
    protected boolean shouldAddAction(ActionDefinition actionDefn)
    {
        return actionDefn.shouldDisplayOnForms() && actionDefn.isGranted();
    }

    /**
     * Static because it runs inside the super constructor call, before any instance state exists.
     * The result never exceeds the request: DEFAULT becomes DEFAULT, EDIT, DELETE or NONE
     * according to the two permissions, EDIT and DELETE become themselves or NONE, and any other
     * request becomes NONE.
     */
    private static Actions getActionsToDisplay(EntityDefinition entityDefn, Actions requestedActions)
    {
        Actions actionsToDisplay = Actions.NONE;

        switch (requestedActions)
        {
        case DEFAULT:
            boolean canUpdate = canUpdate(entityDefn);
            boolean canDelete = canDelete(entityDefn);

            if (canUpdate && canDelete)
            {
                actionsToDisplay = Actions.DEFAULT;
            }
            else if (canUpdate)
            {
                actionsToDisplay = Actions.EDIT;
            }
            else if (canDelete)
            {
                actionsToDisplay = Actions.DELETE;
            }

            break;
        case EDIT:
            if (canUpdate(entityDefn))
            {
                actionsToDisplay = Actions.EDIT;
            }
            break;
        case DELETE:
            if (canDelete(entityDefn))
            {
                actionsToDisplay = Actions.DELETE;
            }
            break;
        default:
            break;
        }
        return actionsToDisplay;
    }

    private static boolean canUpdate(EntityDefinition entityDefn)
    {
        EntityPermission permission = EntitySecurityManager.getPermission(entityDefn);

        return permission.canUpdate();
    }

    private static boolean canDelete(EntityDefinition entityDefn)
    {
        EntityPermission permission = EntitySecurityManager.getPermission(entityDefn);

        return permission.canDelete();
    }

    /**
     * Returns null when the global switch is off or no change history type is configured;
     * subclasses may override to build or suppress the tab.
     */
    protected ChangeHistoryTab createChangeHistoryTab()
    {
        if (s_addChangeHistoryTabByDefault && EntityDefinition.getChangeHistoryType() != null)
        {
            return new ChangeHistoryTab();
        }
        else
        {
            return null;
        }
    }

    /**
     * Called from the constructor after _entityDefn is assigned, so getEntityDefinition already
     * works here, but an override runs before the subclass's own fields are initialized.
     */
    protected StateTransitionDiagramTab createStateTransitionDiagramTab()
    {
        if (s_addStateTransitionDiagramTabByDefault && getEntityDefinition().getStateTransitionDiagram() != null)
        {
            return new StateTransitionDiagramTab();
        }
        else
        {
            return null;
        }
    }

    public static void setAddChangeHistoryTabByDefault(boolean addChangeHistoryTabByDefault)
    {
        s_addChangeHistoryTabByDefault = addChangeHistoryTabByDefault;
    }

    public static void setAddStateTransitionDiagramTabByDefault(boolean addStateTransitionDiagramTabByDefault)
    {
        s_addStateTransitionDiagramTabByDefault = addStateTransitionDiagramTabByDefault;
    }

    /**
     * Has no effect when the form has no change history tab.
     */
    protected void addChangeHistoryRelationship(Attribute relationship)
    {
        if (_changeHistoryTab != null)
        {
            _changeHistoryTab.addRelationship(relationship);
        }
    }

    @Override
    protected void setData(String name, Field field, FormData data)
    {
        // we want to ignore setting the data on a form field if the object doesn't
        // declare the field.
        if (data instanceof Entity && !((Entity) data).getDefinition().declaresAttribute(name))
        {
            return;
        }

        super.setData(name, field, data);
    }

    /**
     * The base decision is kept for unnamed fields; a named field additionally needs its name
     * declared by this form's entity definition.
     */
    @Override
    protected boolean shouldApplyChanges(Field<?> field)
    {
        boolean shouldApplyChanges = super.shouldApplyChanges(field);
        if (shouldApplyChanges && _entityDefn != null && field.getName() != null)
        {
            // verify that the entity definition also declares this attribute
            shouldApplyChanges = _entityDefn.declaresAttribute(field.getName());
        }
        return shouldApplyChanges;
    }

    public EntityDefinition getEntityDefinition()
    {
        return _entityDefn;
    }

    /**
     * Returns null when there is no data or the data is not an entity; a NoSuchObjectException
     * from getData propagates, and save turns it into closing the form.
     */
    public Entity getEntity() throws NoSuchObjectException
    {
        FormData data = getData();
        if (data instanceof Entity)
        {
            return ((Entity) data);
        }
        return null;
    }

    // ===========================================================================
    // field management

    public Field<?> addField(Attribute attribute)
    {
        return addField(attribute, FieldLayout.DEFAULT);
    }

    public void addField(Attribute attribute, Field<?> field)
    {
        addField(attribute, field, FieldLayout.DEFAULT);
    }

    /**
     * The attribute creates its own field, which is then registered under the attribute name.
     */
    public Field<?> addField(Attribute attribute, FieldLayout layout)
    {
        Field<?> field = attribute.createField();
        addField(attribute, field, layout);
        return field;
    }

    /**
     * Every addField overload ends here: the attribute must be declared by this form's definition,
     * the component is registered under the attribute name, and dotted-path listeners are wired.
     */
    public void addField(Attribute attribute, Component field, FieldLayout layout)
    {
        assertDeclaredBy(attribute);
        addField(attribute.getName(), field, layout);
        listenToFieldsIfAppropriate(attribute, field);
    }

    /**
     * Validates that the attribute is a declared collection with an element type, then throws
     * UnsupportedOperationException on every path.
     */
    public void addGroup(Attribute attribute)
    {
        assertDeclaredBy(attribute);

        if (!attribute.isCollection())
        {
            throw new BaseRuntimeException(
                    "Only collection attributes may be added via addGroup!");
        }

        EntityDefinition elementTypeDefn = attribute.getElementType();
        if (elementTypeDefn == null)
        {
            throw new BaseRuntimeException(
                    "Element type not configured for " + attribute + "!");
        }

        // groups are not supported yet
        throw new UnsupportedOperationException();
    }

    private void listenToFieldsIfAppropriate(Attribute attribute, Component field)
    {
        // Turning the flag off only stops new wiring; listeners already attached stay in place.
        if (!_automaticallyUpdateDependentFields)
        {
            return;
        }

        if (!(field instanceof Field))
        {
            return;
        }

        // if the newly added field is a leaf field of some dot path,
        // listen to the fields of the parent paths so the leaf can be
        // updated when they change

        String parentAttribute = attribute.getName();
        // For "period.start.week" the loop visits "period.start" then "period", recording each as
        // needing a listener and attaching one when that field is already on the form.
        int index = parentAttribute.lastIndexOf(".");
        while (index != -1)
        {
            // remember that the parent path needs a listener, and add
            // one now if its field is already on the form
            parentAttribute = parentAttribute.substring(0, index);
            if (!_needListenersFor.contains(parentAttribute))
            {
                _needListenersFor.add(parentAttribute);
            }

            Field<?> parentField = getField(parentAttribute);
            // The id check keeps a parent field that several leaves depend on from collecting
            // duplicate listeners.
            if (parentField != null && !_listeningTo.contains(parentField.getId()))
            {
                EntityFieldListener.listenTo(this, parentField);
                _listeningTo.add(parentField.getId());
            }
            index = parentAttribute.lastIndexOf(".");
        }

        // Covers the reverse order: when a parent field is added after its leaves, its name is
        // already recorded, so it is given its listener now.
        if (_needListenersFor.contains(attribute.getName()))
        {
            EntityFieldListener.listenTo(this, (Field) field);
            _listeningTo.add(field.getId());
        }
    }

    private void assertDeclaredBy(Attribute attribute)
    {
        // Compares definitions by identity, so an attribute declared by any other definition is
        // rejected with guidance on building an attribute chain.
        if (attribute.getDeclaredBy() != _entityDefn)
        {
            throw new BaseRuntimeException(
                    new StringBuilder()
                            .append("Can't add an attribute declared by ")
                            .append(attribute.getDeclaredBy())
                            .append(" to a form whose root entity is ")
                            .append(_entityDefn.getClassName())
                            .append(
                                    "!  If, what you really want is to display an \"attribute of an attribute\", then start with the many-to-one attribute declared by ")
                            .append(_entityDefn.getClassName())
                            .append(", then call append to \"append\" attributes necessary to create an \"attribute chain\".")
                            .toString());
        }
    }

    public Field getField(Attribute attribute)
    {
        return getField(attribute.getName());
    }

    // names of attributes declared by the entity definition are resolved through
    // the attribute, so that attribute-specific conversions apply
    @Override
    public Object getValue(String name)
    {
        if (getEntityDefinition().declaresAttribute(name))
        {
            return getValue(getEntityDefinition().getAttribute(name));
        }

        // Names the definition does not declare come from the base form, with entity elements of
        // collections refetched.
        return refetchIfNeeded(super.getValue(name));
    }

    public Object getValue(Attribute attribute)
    {
        Object value = super.getValue(attribute.getName());

        // A timestamp held as a Date is turned into ISO 8601 text in the current context's time
        // zone and converted back through the attribute type, so callers get the type's own
        // representation rather than the raw Date.
        if (attribute.getType() == SimpleType.TIMESTAMP)
        {
            if (value instanceof Date)
            {
                value = attribute.getType().toValue(
                        DateUtil.toISO8601((Date) value, Context.currentContext().getTimeZone()));
            }
        }

        return refetchIfNeeded(value);
    }

    /**
     * A null value yields null; a blob field gives its own string form instead of the value's
     * toString.
     */
    public String getString(Attribute attribute)
    {
        Object value = getValue(attribute);
        if (value == null)
        {
            return null;
        }

        Field<?> field = getField(attribute);
        if (field instanceof BlobField)
        {
            return ((BlobField) field).getString();
        }

        return value.toString();
    }

    /**
     * Builds a new list in which each entity element is replaced by its refetch(false) result and
     * other elements are copied as they are; non-collection values come back unchanged. The result
     * is an ArrayList even when the input was a Set.
     */
    private Object refetchIfNeeded(Object value)
    {
        if (value instanceof Collection)
        {
            List<Object> refetched = new ArrayList<Object>();
            for (Object element : (Collection<?>) value)
            {
                if (element instanceof Entity)
                {
                    element = ((Entity) element).refetch(false);
                }
                refetched.add(element);
            }
            value = refetched;
        }
        return value;
    }

    @Override
    public void setValue(String name, Object value)
    {
        // Declared attribute names are routed through setValue(Attribute) so a subclass override
        // of that method also sees string-based calls; other names go straight to the base form.
        if (getEntityDefinition().declaresAttribute(name))
        {
            setValue(getEntityDefinition().getAttribute(name), value);
        }
        else
        {
            super.setValue(name, value);
        }
    }

    public void setValue(Attribute attribute, Object value)
    {
        super.setValue(attribute.getName(), value);
    }

    /**
     * Does nothing when no field exists for the attribute; only blob and string fields accept a
     * string, and any other field type throws.
     */
    public void setString(Attribute attribute, String value)
    {
        Field<?> field = getField(attribute);
        if (field != null)
        {
            if (field instanceof BlobField)
            {
                ((BlobField) field).setString(value);
            }
            else if (field instanceof StringField)
            {
                ((StringField) field).setValue(value);
            }
            else
            {
                throw new BaseRuntimeException(
                        "Don't know how to set a String on " + field + "!");
            }
        }
    }

    // ===========================================================================
    // tab management

    protected Tab addTab(Object text, Attribute... relationships)
    {
        // if this is a tab group with only one relationship, just create
        // a simple tab over the one relationship
        if (relationships.length == 1)
        {
            return addTab(relationships[0]);
        }

        // create a tab group
        Tab tab = new TabGroupTab(text, relationships);
        // Zero or several relationships produce a group tab, so an empty argument list still
        // creates a TabGroupTab.
        addTab(tab);
        return tab;
    }

    protected Tab addTab(Attribute relationship)
    {
        return addTab(relationship, (Object) null);
    }

    /**
     * The tab class follows the relationship's mapping type; style matters only for many-to-many,
     * where null means two tables and any other value is cast to ManyToManyTab.Style. Other
     * mapping types throw.
     */
    protected Tab addTab(Attribute relationship, Object style)
    {
        Tab tab = null;

        switch (relationship.getMappingType())
        {
        case MANY_TO_MANY:
            if (style == null)
            {
                tab = new ManyToManyTab<>(relationship,
                        ManyToManyTab.Style.TWO_TABLES);
            }
            else
            {
                tab = new ManyToManyTab<>(relationship, (ManyToManyTab.Style) style);
            }
            break;
        case ONE_TO_MANY:
            tab = new OneToManyTab(relationship);
            break;
        case ONE_TO_ONE:
            tab = new OneToOneTab(relationship);
            break;
        default:
            throw new BaseRuntimeException(
                    "Don't know how to create a tab for attribute with mapping type "
                            + relationship.getMappingType() + "!");
        }

        addTab(tab);
        return tab;
    }

    public void addTab(HasContent tab)
    {
        // -1 is passed when there is no change history tab; otherwise the new tab is added at the
        // change history tab's current index.
        int index = -1;
        if (_changeHistoryTab != null)
        {
            index = this.getTabIndex(_changeHistoryTab);
        }
        super.addTab(tab, index);
    }

    // ===========================================================================
    // data

    @Override
    public void setData(FormData data)
    {
        // The cast throws ClassCastException for data that is not an entity.
        Entity entity = (Entity) data;

        if (entity.getDefinition() != getEntityDefinition())
        {
            // ignore entities of a different definition
            return;
        }

        // we will use the create or update service if one has been configured
        if (entity.isSaved())
        {
            _willTransactViaService = _updateSvcDefn != null;
        }
        else
        {
            _willTransactViaService = _createSvcDefn != null;
        }

        // The subclass check runs on every setData where a service applies, before the base form
        // receives the data, so a disallowed override fails early rather than at save time.
        if (_willTransactViaService)
        {
            assertUnsupportedMethodsNotOverridden(entity.isSaved());
        }

        super.setData(data);

        // Change tracking is switched on only after the base form has loaded the entity.
        entity.setTrackChanges(true);
    }

    /**
     * Walks from the runtime class up to, but not including, EntityForm, so only subclass
     * declarations are checked, and throws on the first declared method whose name is listed.
     * setData calls this only when the matching service definition is non-null, which the name
     * lookups rely on.
     */
    private void assertUnsupportedMethodsNotOverridden(boolean entityIsSaved)
    {
        for (Class<?> type = getClass(); type != EntityForm.class; type = type.getSuperclass())
        {
            Method[] methods = type.getDeclaredMethods();

            for (Method method : methods)
            {
                if (s_unsupportedMethodsWhenUsingServices.contains(method.getName()))
                {
                    String operation = null;
                    String serviceName = null;
                    if (entityIsSaved)
                    {
                        operation = "update";
                        serviceName = _updateSvcDefn.getName();
                    }
                    else
                    {
                        operation = "create";
                        serviceName = _createSvcDefn.getName();
                    }
                    throw new BaseRuntimeException(
                            new StringBuilder()
                                    .append("The ")
                                    .append(getEntityDefinition().getName())
                                    .append(" entity is configured to ")
                                    .append(operation)
                                    .append(" via the ")
                                    .append(serviceName)
                                    .append(" service, yet this form (")
                                    .append(type.getName())
                                    .append(") overrides ")
                                    .append(method.getName())
                                    .append(
                                            ", which is not supported when using services.  ")
                                    .append(
                                            "When using services, the following methods may not be overridden: applyChanges, commit, and validateUniqueness.")
                                    .toString());
                }
            }
        }
    }

    @Override
    public void applyChanges(FormData data) throws FormException, ValidationException
    {
        // Direct applying is refused while a service performs a COMMIT_WORK save; in
        // JUST_APPLY_CHANGES mode it proceeds even when a service is configured.
        if (willTransactViaService() && _saveMode == SaveMode.COMMIT_WORK)
        {
            throw new UnsupportedOperationException(
                    "form is configured to transact via service!");
        }

        Entity entity = (Entity) data;

        if (entity.getPersistentState() == PersistentState.TRANSIENT)
        {
            // replace referenced entities, and the entities in referenced
            // collections, with freshly fetched instances
            for (AttributeDefinition attribute : entity.getDefinition().getAttributes())
            {
                Object value = entity.getValue(attribute);
                if (value != null)
                {
                    if (value instanceof Entity)
                    {
                        entity.setValue(attribute, ((Entity) value).refetch(false));
                    }
                    else if (value instanceof Collection)
                    {
                        List<Entity> freshlyFetched = new ArrayList<Entity>();
                        for (Object element : (Collection<?>) value)
                        {
                            // Every element is assumed to be an entity; the collection is cleared
                            // and refilled in place, so the entity keeps the same collection
                            // instance.
                            freshlyFetched.add(((Entity) element).refetch(false));
                        }
                        Collection<Entity> existing = (Collection<Entity>) value;
                        existing.clear();
                        existing.addAll(freshlyFetched);
                    }
                }
            }
        }

        // Form and validation errors pass through unchanged; an optimistic lock failure reverts
        // the form before being wrapped, and any other throwable is wrapped in a FormException.
        try
        {
            super.applyChanges(data);
        }
        catch (FormException e)
        {
            throw e;
        }
        // If we've gotten here because of an optimistic lock violation
        // then revert the form.
        catch (OptimisticLockException e)
        {
            revert();
            // Wrap the original exception for the outside world
            throw new FormException(e);
        }
        catch (ValidationException e)
        {
            throw e;
        }
        catch (Throwable t)
        {
            throw new FormException(t);
        }
    }

    @Override
    public FormData getData() throws NoSuchObjectException
    {
        return super.getData();
    }

    @Override
    public FormData getData(boolean refresh) throws NoSuchObjectException
    {
        return super.getData(refresh);
    }

    public void save() throws BaseException, ValidationException
    {
        Entity entity = null;

        try
        {
            entity = getEntity();
        }
        catch (NoSuchObjectException e)
        {
            // When the object no longer exists, the dialog's unsaved-changes check is turned off
            // before the form closes and the missing object is reported.
            if (getDialog() != null)
            {
                getDialog().setCheckForUnsavedChanges(false);
            }

            close();

            throw new FormException(UIMessages.NO_SUCH_OBJECT_EXPLANATION.args(getEntityDefinition().getName()));
        }

        // Captured before saving, since a successful save leaves the entity saved; fireSaved uses
        // it to tell a creation from an update.
        boolean created = !entity.isSaved();

        try
        {
            // Refetching is paused for the duration of the save and restored in finally, whether
            // or not the save succeeds.
            setRefetchDataAsNeeded(false);

            trySave(entity);

            // once saved, any further saves go through the update service, if any
            _willTransactViaService = (_updateSvcDefn != null);

            fireSaved(created);
            // Re-read because a service create with DO_NOTHING or REVERT replaces the form's data
            // with the created entity through setData.
            entity = getEntity();
            // The snapshot is cleared and tracking re-enabled so that later edits are tracked
            // against the state just saved.
            entity.clearSnapshot();
            entity.setTrackChanges(true);
        }
        // If we've gotten here because of an optimistic lock violation
        // then revert the form.
        catch (OptimisticLockException e)
        {
            revert();
            // Wrap the original exception for the outside world
            throw new FormException(e);
        }
        finally
        {
            setRefetchDataAsNeeded(true);
        }
    }

    /**
     * Same handling as save when the object has gone: close without the unsaved-changes check and
     * report it.
     */
    @Override
    public void cancel() throws BaseException, FormException
    {
        try
        {
            super.cancel();
        }
        catch (NoSuchObjectException e)
        {
            if (getDialog() != null)
            {
                getDialog().setCheckForUnsavedChanges(false);
            }

            close();

            throw new FormException(UIMessages.NO_SUCH_OBJECT_EXPLANATION.args(getEntityDefinition().getName()));
        }
    }

    protected void trySave(Entity entity) throws BaseException, ValidationException
    {
        // If we're in commit mode and we're trying to save an
        // existing entity then we'll need to validate that we have no version
        // conflicts
        if (getSaveMode() == SaveMode.COMMIT_WORK)
        {
            // Existing data - validate on version snapshot
            if (entity.isSaved() && getVersionSnapshot() != null)
            {
                try
                {
                    validateVersionHasntChanged(entity);
                }
                catch (ValidationException e)
                {
                    // If we fail on the version check we revert any changes to the
                    // form.
                    revert();
                    // Rethrow the original exception to the outside world
                    throw e;
                }
            }
        }

        // Validation runs in both save modes, after any version check.
        validate(entity);

        switch (_saveMode)
        {
        case COMMIT_WORK:
            ServiceDefinition svcDefn = null;
            if (entity.isSaved())
            {
                svcDefn = _updateSvcDefn;
            }
            else
            {
                svcDefn = _createSvcDefn;
            }

            if (svcDefn == null) // no service configured to do the commit
            {
                // Without a service the order is apply, check uniqueness, commit; uniqueness is
                // checked against the values just applied.
                applyChanges(entity);
                validateUniqueness(entity);
                commit(entity);

                // CLOSE calls close(false), REVERT reloads the form, DO_NOTHING leaves it as is;
                // any other value throws.
                switch (getPostSaveAction())
                {
                case CLOSE:
                    close(false);
                    break;
                case DO_NOTHING:
                    break;
                case REVERT:
                    revert();
                    break;
                default:
                    throw new BaseRuntimeException();
                }
            }
            else
            {
                executeService(entity, svcDefn);
            }
            break;
        // This mode never commits or calls a service; it only applies field values to the entity
        // and then runs the post-save action.
        case JUST_APPLY_CHANGES:
            applyChanges(entity);

            switch (getPostSaveAction())
            {
            case CLOSE:
                close(false);
                break;
            case DO_NOTHING:
                break;
            case REVERT:
                revert();
                break;
            default:
                throw new BaseRuntimeException();
            }
            break;
        default:
            throw new BaseRuntimeException();
        }
    }

    /**
     * The entity's saved state picks update or create. Update passes the entity and the version
     * from takeVersionSnapshot; create builds a new entity from this form, which then becomes the
     * form's data, assigned directly for CLOSE and through setData otherwise.
     */
    @SuppressWarnings("unchecked")
    protected void executeService(Entity entity, ServiceDefinition svcDefn)
            throws BaseException
    {
        if (entity.isSaved())
        {
            UpdateService<Entity> svc = (UpdateService<Entity>) svcDefn.newUpdateService();
            executeUpdate(svc, entity);

            // if it wasn't an exception then everything worked and we should do ui stuff
            switch (getPostSaveAction())
            {
            case CLOSE:
                close(false);
                break;
            case DO_NOTHING:
                break;
            case REVERT:
                revert();
                break;
            default:
                throw new BaseRuntimeException();
            }
        }
        else
        {
            CreateService<Entity> svc = (CreateService<Entity>) svcDefn.newCreateService();
            Entity created = executeCreate(svc);
            switch (getPostSaveAction())
            {
            case CLOSE:
                // Assigned directly, so setData's definition check, service flag and change
                // tracking are not applied before the form closes.
                _data = created;
                close(false);
                break;
            case DO_NOTHING:
                setData(created);
                break;
            case REVERT:
                // revert runs before the created entity is set, so it acts on the data the form
                // held before the create.
                revert();
                setData(created);
                break;
            default:
                throw new BaseRuntimeException();
            }
        }
    }

    /**
     * Subclasses may override to call the create service differently; here the form itself is
     * handed to the service.
     */
    protected Entity executeCreate(CreateService<Entity> svc) throws BaseException
    {
        return svc.create(this, true);
    }

    protected void executeUpdate(UpdateService<Entity> svc, Entity entity)
            throws BaseException
    {
        // _version is null unless takeVersionSnapshot has run for the current data.
        svc.update(entity, _version, this, true);
    }

    @Override
    public void deletePrompt()
    {
        // VALIDATION: is the record deleteable?
        Entity entity = getEntity();

        // When the entity rejects deletion an error dialog is shown and the base prompt is
        // skipped; with no entity the base prompt runs directly.
        if (entity != null)
        {
            try
            {
                entity.validateDelete();
            }
            catch (ValidationException e)
            {
                new ErrorDialog(e).setVisible(true);
                return;
            }
        }

        // we get here when there were no validation exceptions
        super.deletePrompt();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void delete(boolean close) throws BaseException
    {
        // With no delete service the base delete runs; otherwise the service deletes using the
        // snapshot version, and close() is called only when requested and only after the service
        // call returns without an exception.
        if (_deleteSvcDefn == null)
        {
            super.delete(close);
        }
        else
        {
            DeleteService<Entity> svc = (DeleteService<Entity>) _deleteSvcDefn.newDeleteService();
            Entity entity = getEntity();

            svc.delete(entity, _version, true);

            // if it wasn't an exception then everything worked and we should do ui stuff
            if (close)
            {
                close();
            }
        }
    }

    protected void initServices()
    {
        // Each lookup passes false; any of the three may come back null, which leaves that
        // operation to the base form.
        _createSvcDefn = _entityDefn.getDefaultCreateServiceDefinition(false);
        _updateSvcDefn = _entityDefn.getDefaultUpdateServiceDefinition(false);
        _deleteSvcDefn = _entityDefn.getDefaultDeleteServiceDefinition(false);
    }

    protected ServiceDefinition getCreateServiceDefinition()
    {
        return _createSvcDefn;
    }

    /**
     * Recomputes the service flag only when data is loaded; the create service applies only to
     * unsaved entities.
     */
    protected void setCreateServiceDefinition(ServiceDefinition svcDefn)
    {
        _createSvcDefn = svcDefn;
        if (getEntity() != null)
        {
            _willTransactViaService = svcDefn != null && !getEntity().isSaved();
        }
    }

    protected ServiceDefinition getUpdateServiceDefinition()
    {
        return _updateSvcDefn;
    }

    /**
     * Recomputes the service flag only when data is loaded; the update service applies only to
     * saved entities.
     */
    protected void setUpdateServiceDefinition(ServiceDefinition svcDefn)
    {
        _updateSvcDefn = svcDefn;
        if (getEntity() != null)
        {
            _willTransactViaService = svcDefn != null && getEntity().isSaved();
        }
    }

    protected ServiceDefinition getDeleteServiceDefinition()
    {
        return _deleteSvcDefn;
    }

    protected void setDeleteServiceDefinition(ServiceDefinition svcDefn)
    {
        _deleteSvcDefn = svcDefn;
    }

    /**
     * Also records the entity's version for the services as a side effect. Example: with one
     * version identifier attribute the snapshot holds just that value; with none, every BASIC
     * attribute value goes in.
     */
    protected Map<String, Object> takeVersionSnapshot(FormData data)
    {
        Entity entity = (Entity) data;
        Map<String, Object> snapshot = new HashMap<String, Object>();

        _version = entity.getVersion(true);

        // For Entity, we just grab the values for the VERSION_IDENTIFIERs
        for (Attribute attribute : entity.getDefinition().getAttributes())
        {
            if (attribute.getRole() == AttributeRole.VERSION_IDENTIFIER)
            {
                snapshot.put(attribute.getName(), entity.getValue(attribute));
            }
        }

        // without version identifiers, fall back to all basic attributes
        if (snapshot.isEmpty())
        {
            for (Attribute attribute : entity.getDefinition().getAttributes())
            {
                if (attribute.getMappingType() == MappingType.BASIC)
                {
                    snapshot.put(attribute.getName(), entity.getValue(attribute));
                }
            }
        }

        return snapshot;
    }

    /**
     * If true (the default value), then whenever a field whose name is a prefix of an attribute chain
     * changes value, the fields for the attributes further along that chain are refreshed.
     */
    public void setAutomaticallyUpdateDependentFields(boolean automaticallyUpdateDependentFields)
    {
        _automaticallyUpdateDependentFields = automaticallyUpdateDependentFields;
    }

    /**
     * If true (the default value), then the form will automatically refresh values whenever the entity
     * is updated.
     */
    public void setAutomaticallyUpdateOnEntityUpdated(boolean automaticallyUpdateOnEntityUpdated)
    {
        _automaticallyUpdateOnEntityUpdated = automaticallyUpdateOnEntityUpdated;
    }

    /**
     * Creation notices are ignored.
     */
    @Override
    public void entityCreated(Entity created)
    {
    }

    @Override
    public void entityUpdated(Entity updated)
    {
        if (!_automaticallyUpdateOnEntityUpdated)
        {
            return;
        }

        // Reverting in edit mode would discard user input, so only view mode is refreshed.
        if (getMode() != FormMode.VIEW)
        {
            return; // we only want to do this in view mode
        }

        Entity entity = getEntity();
        if (entity == null)
        {
            return;
        }

        if (updated.equals(entity))
        {
            // refresh everything
            revert();
        }
        else
        {
            // update the fields whose values are, or are reached through, the updated entity
            for (@SuppressWarnings("rawtypes") Field field : getFields())
            {
                String attributeName = field.getName();

                // Only fields named after attributes this definition declares are considered,
                // dotted chains included.
                if (attributeName == null || !_entityDefn.declaresAttribute(attributeName))
                {
                    continue;
                }

                // For a plain attribute the field is reset only when its current value is the
                // updated entity itself.
                if (attributeName.indexOf(".") == -1)
                {
                    Object value = entity.getValue(attributeName);
                    if (ObjectUtil.equals(value, updated))
                    {
                        field.setValue(value);
                    }
                    continue;
                }

                // test whether the updated entity is in the chain leading
                // to the value.
                List<Attribute> attributes = ((AttributeChain) _entityDefn.getAttribute(attributeName)).getAttributes(false);
                Entity owner = entity;
                for (Attribute attribute : attributes)
                {
                    Object value = owner.getValue(attribute);
                    // A null or non-entity link ends the walk, so attributes further along are not
                    // checked.
                    if (value != null && value instanceof Entity)
                    {
                        if (ObjectUtil.equals(value, updated))
                        {
                            field.setValue(entity.getValue(attributeName));
                            break;
                        }
                        owner = (Entity) value;
                    }
                    else
                    {
                        // bail!
                        break;
                    }
                }
            }
        }
    }

    /**
     * Deletion notices are ignored.
     */
    @Override
    public void entityDeleted(Entity deleted)
    {
    }

    // ===========================================================================
    // form name handling

    protected void include(Attribute attribute)
    {
        include(attribute.getName());
    }

    protected void exclude(Attribute attribute)
    {
        exclude(attribute.getName());
    }

    @Override
    public Set<String> nameSet()
    {
        // Reads _data directly, so data must be loaded before names are requested.
        boolean saved = (_data.getFormDataState() == FormDataState.SAVED);

        Set<String> names = null;
        List<Attribute> inputs = null;

        // see if there is an applicable service we can use
        if (saved && _updateSvcDefn != null)
        {
            inputs = _updateSvcDefn.getInputsInOrder(false);
        }
        else if (!saved && _createSvcDefn != null)
        {
            inputs = _createSvcDefn.getInputsInOrder(false);
        }

        // Service inputs, in their declared order, fully replace the base names; a missing or
        // empty input list falls back to the base set.
        if (inputs != null && !inputs.isEmpty())
        {
            names = new LinkedHashSet<String>();
            for (Attribute input : inputs)
            {
                names.add(input.getName());
            }
        }
        else
        {
            names = super.nameSet();

            // for new entities created via a service, also include every
            // non-derived attribute that currently has a value
            if (!saved && _createSvcDefn != null)
            {
                for (AttributeDefinition attribute : getEntityDefinition().getAttributes())
                {
                    if (!attribute.isDerived() && _data.getValue(attribute.getName()) != null)
                    {
                        names.add(attribute.getName());
                    }
                }
            }
        }

        return names;
    }

    @Override
    protected void validateUniqueness(FormData data) throws ValidationException
    {
        // Each guarded override below refuses the base behavior while a service performs a
        // COMMIT_WORK save, matching the names checked by assertUnsupportedMethodsNotOverridden.
        if (willTransactViaService() && _saveMode == SaveMode.COMMIT_WORK)
        {
            throw new UnsupportedOperationException("form is configured to transact via service!");
        }

        super.validateUniqueness(data);
    }

    @Override
    protected void applyChanges(FormData data, Field<?> field)
    {
        // Same guard for applying a single field's value.
        if (willTransactViaService() && _saveMode == SaveMode.COMMIT_WORK)
        {
            throw new UnsupportedOperationException("form is configured to transact via service!");
        }

        super.applyChanges(data, field);
    }

    @Override
    protected void applyChanges(FormData data, String name, Field<?> field)
    {
        // Same guard for applying a single field's value under an explicit name.
        if (willTransactViaService() && _saveMode == SaveMode.COMMIT_WORK)
        {
            throw new UnsupportedOperationException("form is configured to transact via service!");
        }

        super.applyChanges(data, name, field);
    }

    @Override
    public void commit(FormData data) throws BaseException
    {
        // Same guard for committing.
        if (willTransactViaService() && _saveMode == SaveMode.COMMIT_WORK)
        {
            throw new UnsupportedOperationException("form is configured to transact via service!");
        }

        super.commit(data);
    }

    /**
     * return true if this form will call an update or create service in order to persist
     * any data it's been given.
     */
    protected boolean willTransactViaService()
    {
        // Reflects the data last passed to setData, or the service setters and save if they ran
        // later.
        return _willTransactViaService;
    }

    /**
     * Sets a SaveMode for the EntityForm.
     */
    public void setSaveMode(SaveMode saveMode)
    {
        _saveMode = saveMode;

        // Switching to JUST_APPLY_CHANGES downgrades a REVERT post-save action to DO_NOTHING; a
        // later call to setPostSaveAction is not checked against the mode.
        if (saveMode == SaveMode.JUST_APPLY_CHANGES && getPostSaveAction() == PostSaveAction.REVERT)
        {
            setPostSaveAction(PostSaveAction.DO_NOTHING);
        }
    }

    /**
     * Returns the current SaveMode.
     */
    public SaveMode getSaveMode()
    {
        return _saveMode;
    }

    /**
     * Listens to the top-level field and, as it changes value, ensures the values of sub-fields are updated.
     * For example, if the top-level field "period" is changed to a new value, then the field
     * "period.start.week" is updated to the corresponding value of the new entity.
     */
    private static final class EntityFieldListener implements ValueListener
    {
        /**
         * Each listener holds the form whose fields it refreshes; listenTo is the only way one is
         * created.
         */
        private Form _form;

        private EntityFieldListener(Form form)
        {
            _form = form;
        }

        private static void listenTo(Form form, Field<?> field)
        {
            field.addValueListener(new EntityFieldListener(form));
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onValueChanged(ValueEvent e)
        {
            // The source field's value must be an entity or null. For every form field whose name
            // extends the source name with a dot, the rest of the path is read from that entity;
            // for source "period" and field "period.start.week" it reads "start.week".
            Field field = (Field) e.getSource();
            String name = field.getName();
            String prefix = name + ".";
            Entity entity = (Entity) field.getValue();

            for (Field aField : _form.getFields())
            {
                String aFieldName = aField.getName();

                if (aFieldName != null && aFieldName.startsWith(prefix))
                {
                    Object value = null;
                    // A null parent value clears every dependent field.
                    if (entity != null)
                    {
                        String subAttribute = aFieldName.substring(prefix.length());
                        value = entity.getValue(subAttribute);
                    }
                    aField.setValue(value);
                    // Firing the change lets any listener on that sub-field react, so fields
                    // further down a longer path are refreshed as well.
                    aField.fireValueChanged();
                }
            }

        }
    }
}
