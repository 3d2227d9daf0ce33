package com.ibm.tenx.db.metadata;

import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.i18n.DefaultMessageManager;
import com.ibm.tenx.core.i18n.EnglishMessage;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.i18n.MessageManager;
import com.ibm.tenx.core.jdbc.ConnectionManager;
import com.ibm.tenx.core.log.DefaultLogFactory;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.log.LoggerFactory;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.db.ChangeHistory;
import com.ibm.tenx.db.Factory;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.table.TableColumn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages application metadata.
 */
public class MetadataManager {
    private static final MetadataManager s_instance = new MetadataManager();

    /**
     * Declared after s_instance, but refresh() only runs in the static block below, by which point
     * this field has been assigned.
     */
    private static Logger s_log = Logger.getLogger(MetadataManager.class);

    static {
        // Load currently available metadata
        s_instance.refresh();
    }

    private SystemProperties _properties;
    private List<Type> _types;
    private Map<String, Type> _typesByKey;
    private Map<String, TableDefinition> _tablesByName;
    private Map<Identifier, RoleDefinition> _rolesById;
    private Map<Tenant, List<RoleDefinition>> _rolesByTenant;
    private Map<String, ActionDefinition> _actionsByInitiatorClassName;
    private Map<String, ValidatorDefinition> _validatorsByName;
    /**
     * Cached answer for isChangeHistoryEnabled(). Null means it has not been computed, and every
     * mutation resets it to null so the next call recomputes it.
     */
    private Boolean _changeHistoryEnabled;
    private boolean _initialized;
    /**
     * Remembered between calls. Once updateFrom(packageName, false) sets it, later updates that do
     * not pass a flag keep that setting until it is changed again.
     */
    private boolean _overrideSystemProperties;

    private MetadataManager() {
        _types = new ArrayList<>();
        _typesByKey = new HashMap<>();
        _tablesByName = new HashMap<>();
        _rolesById = new HashMap<>();
        _rolesByTenant = new HashMap<>();
        _actionsByInitiatorClassName = new HashMap<>();
        _validatorsByName = new HashMap<>();
        _overrideSystemProperties = true;
    }

    /**
     * Returns the single instance. The static initializer has already run refresh() before any
     * caller can get it, so metadata from the default repository is loaded on first use of the
     * class.
     */
    public static MetadataManager getInstance() {
        return s_instance;
    }

    /**
     * Resets the default repository and merges it into the current state. Maps are never cleared,
     * so earlier types, tables, roles and validators stay unless a definition with the same key
     * replaces them.
     */
    public synchronized void refresh() {
        long t0 = System.currentTimeMillis();
        MetadataRepository repository = MetadataRepository.getDefault();

        repository.reset();
        updateFrom(repository);

        _changeHistoryEnabled = null;
        _initialized = true;
        s_log.debug(String.format("MetadataManager.refresh duration %dms", System.currentTimeMillis() - t0));
    }

    /**
     * @return true if the metadata manager has been initialized with metadata
     */
    public synchronized boolean isInitialized() {
        return _initialized;
    }

    /**
     * Updates metadata from the provided synthetic package.
     * 
     * @param packageName the name of the synthetic package to update from
     * @param overrideSystemProperties whether or not package should override system properties
     */
    public synchronized void updateFrom(String packageName, boolean overrideSystemProperties) {
        _overrideSystemProperties = overrideSystemProperties;
        MetadataRepository rep = new MetadataRepository(packageName);
        updateFrom(rep);
    }

    /**
     * Updates metadata from the provided synthetic package.
     * 
     * @param packageName the name of the synthetic package to update from
     */
    public synchronized void updateFrom(String packageName) {
        updateFrom(packageName, true);
    }

    /**
     * Updates metadata from the provided repository.
     * 
     * @param repository the repository to update from
     */
    public synchronized void updateFrom(MetadataRepository repository) {
        // Properties are merged before tables and entities so that required metadata, resource
        // bundles and the data source are in place when the other elements are applied. A
        // BaseException here is only logged and the element merge still runs.
        try {
            // Always update system properties first so the rest of
            // the system knows about any required metadata
            if (_properties != null) {
                _properties.setMetadataState(MetadataState.TRANSIENT, true);
            }
            
            updateProperties(repository.getDefaultProperties());

            if (_properties != null) {
                _properties.setMetadataState(MetadataState.SAVED, true);
            }
        } catch (BaseException e) {
            s_log.error("BaseException caught", e);
        }

        // Covers the case where the repository supplied no default properties, or an override set
        // them to null. A fresh PROPERTIES instance from this repository is used so that later
        // code can dereference _properties.
        if (_properties == null) {
            // If _properties was null, now it should be the default 
            // properties
            _properties = (SystemProperties) MetadataType.PROPERTIES.newInstance(repository);
        }

        // Simple types are registered on every update. The key map is overwritten each time, but
        // the list skips a class name that is already present, so repeated refreshes do not
        // duplicate entries.
        for (Type type : SimpleType.getSimpleTypes()) {
            _typesByKey.put(getKey(type), type);
            boolean addToTypes = true;
            for (Type aType : _types) {
                if(aType.getClassName().equals(type.getClassName())) {
                    addToTypes = false;
                }
            }
            if(addToTypes) {
                _types.add(type);
            }
        }
        for (TableDefinition tableDefn : repository.getTables()) {
            updateElement(tableDefn);
        }
        for (EntityDefinition entityDefn : repository.getEntities()) {
            updateElement(entityDefn);
        }
        for (RoleDefinition roleDefn : repository.getRoles()) {
            updateElement(roleDefn);
        }
        for (ValidatorDefinition validatorDefn : repository.getValidators()) {
            updateElement(validatorDefn);
        }
        
        // Derived caches depend on the entity set, so they are invalidated after every merge.
        _changeHistoryEnabled = null;
        _actionsByInitiatorClassName.clear();
    }

    /**
     * Merges the given properties into the current ones, then pushes the result into global
     * singletons: message bundles, data source, message manager, logger, null text and
     * placeholder. A value on the incoming side replaces the current one only when overriding is
     * enabled and that value is non-null.
     */
    private void updateProperties(SystemProperties other) {
        if (_properties == null) {
            // No properties specified, so use defaults
            _properties = other;
        } else if (other == null && _overrideSystemProperties) {
            _properties = other;
            return;
        } else if (other != null) {
            // Use any provided values over the defaults
            for (MetadataProperty<?> property : MetadataProperty.getProperties(MetadataType.PROPERTIES)) {
                Object value = other.getValue(property);
                if (value != null && _overrideSystemProperties) {
                    _properties.setValue(property, value);
                }
            }
        }

        // DefaultMessageManager
        List<String> baseNames = new ArrayList<>();
        // Order matters. Bundles are listed from framework bundles, through one bundle per
        // required-metadata package, to the application's generic META-INF/ResourceBundle last.
        // For example, required metadata "foo" adds "META-INF/foo/ResourceBundle" before the last
        // entry.
        baseNames.add("META-INF/AppResourceBundle");
        baseNames.add("META-INF/CoreResourceBundle");
        baseNames.add("META-INF/DBResourceBundle");
        baseNames.add("META-INF/OpenJPAResourceBundle");
        baseNames.add("META-INF/MetadataResourceBundle");
        baseNames.add("META-INF/UIResourceBundle");
        baseNames.add("META-INF/WorkbenchResourceBundle");
        baseNames.add("META-INF/WebServiceResourceBundle");
        
        for (String bundleName : _properties.getRequiredMetadata()) {
            baseNames.add("META-INF/" + bundleName + "/ResourceBundle");
        }
        baseNames.add("META-INF/ResourceBundle");
        // Base names are reset only when the list actually differs, so an unchanged list leaves
        // the message manager's current bundle setup alone.
        if (!ObjectUtil.equals(baseNames, DefaultMessageManager.getBaseNames())) {
            DefaultMessageManager.setBaseNames(baseNames);
        }

        // ConnectionManager
        ConnectionManager.setDataSourceName(_properties.getDataSource());

        // Message
        Message.setMessageManager((MessageManager)Factory.create(MessageManager.class, DefaultMessageManager.class));

        // Logger
        Logger.setLogFactory((LoggerFactory)Factory.create(LoggerFactory.class, DefaultLogFactory.class), false);

        // Field.setDefaultNullText() and TableColumn.setDefaultNullText()
        String defaultNullText = "";
        // The key and text pair decides how null values appear. The default is BLANK with empty
        // text. When blanks are not wanted, it is NONE with the configured null text.
        String key = "BLANK";
        if (!_properties.getDefaultShowBlankForNull()) {
            defaultNullText = _properties.getDefaultNullText();
            key = "NONE";
        }
        Message defaultNullTextMessage = new EnglishMessage(key, defaultNullText);
        Field.setDefaultNullText(defaultNullTextMessage);
        TableColumn.setDefaultNullText(defaultNullTextMessage);
        if (_properties.getDefaultShowPlaceholder()) {
            Field.setDefaultPlaceholder(new EnglishMessage("BLANK", ""));
        } else {
            Field.setDefaultPlaceholder(null);
        }

        // Several types can share one repository. This list makes sure each repository's
        // properties are updated only once per call.
        List<MetadataRepository> updatedRepositories = new ArrayList<MetadataRepository>();

        // Now iterate over all types and update all synthetic metadata repositories with the 
        // properties specified by controlling metadata.
        for (Type type : getTypes()) {
            if (type instanceof MetadataElement) {
                MetadataRepository repository = ((MetadataElement)type).getRepository();
                if (repository != null && !updatedRepositories.contains(repository)) {
                    try {
                        SystemProperties props = repository.getDefaultProperties();
                        // Copies the controlling properties into each synthetic repository. Any
                        // failure here is rethrown unchecked, which aborts the surrounding update.
                        props.updateFrom(_properties);
                        updatedRepositories.add(repository);
                    } catch (BaseException e) {
                        throw new BaseRuntimeException(e);
                    }
                }
            }
        }
    }

    /**
     * Updates an existing element with the contents of the specified element.
     * 
     * @param element the element to use for updating
     */
    public synchronized void updateElement(MetadataElement element) {

        // Whichever existing element is touched is marked TRANSIENT while it changes and is always
        // set back to SAVED in the finally block, even when the update throws.
        MetadataElement existing = null;
        try {
            if (element instanceof SystemProperties) {
                existing = _properties;
                if (existing != null) {
                    existing.setMetadataState(MetadataState.TRANSIENT, true);
                }
                updateProperties((SystemProperties)element);
            } else if (element instanceof TableDefinition) {
                TableDefinition tableDefn = (TableDefinition)element;
                existing = _tablesByName.get(tableDefn.getName());
                if (existing == null) {
                    _tablesByName.put(tableDefn.getName(), tableDefn);
                } else {
                    existing.setMetadataState(MetadataState.TRANSIENT, true);
                    existing.updateFrom(tableDefn);
                }
            } else if (element instanceof ColumnDefinition) {
                ColumnDefinition columnDefn = (ColumnDefinition)element;
                // Columns and attributes are not stored on their own. Updating one re-merges its
                // owning table or declaring entity instead.
                updateElement(columnDefn.getTable());
            } else if (element instanceof EntityDefinition) {
                EntityDefinition entityDefn = (EntityDefinition)element;
                // Entities are found through getKey, so dynamic entities are keyed by their own
                // key rather than their class name. That allows several dynamic entities to share
                // one class.
                existing = (MetadataElement)_typesByKey.get(getKey(entityDefn));
                if (existing == null) {
                    _types.add(entityDefn);
                    _typesByKey.put(getKey(entityDefn), entityDefn);
                } else {
                    existing.setMetadataState(MetadataState.TRANSIENT, true);
                    existing.updateFrom(entityDefn);
                }
            } else if (element instanceof AttributeDefinition) {
                AttributeDefinition attributeDefn = (AttributeDefinition)element;
                updateElement(attributeDefn.getDeclaredBy());
            } else if (element instanceof RoleDefinition) {
                RoleDefinition roleDefn = (RoleDefinition)element;
                existing = _rolesById.get(roleDefn.getIdentifier());
                if (existing == null) {
                    _rolesById.put(roleDefn.getIdentifier(), roleDefn);
                } else {
                    existing.setMetadataState(MetadataState.TRANSIENT, true);
                    existing.updateFrom(roleDefn);
                }
            } else if (element instanceof ValidatorDefinition) {
                ValidatorDefinition validatorDefn = (ValidatorDefinition)element;
                // Only top-level validators are accepted. A validator with a parent throws before
                // any map is changed.
                if (validatorDefn.getParent() != null) {
                    throw new BaseRuntimeException();
                }
                existing = _validatorsByName.get(validatorDefn.getName());
                if (existing == null) {
                    _validatorsByName.put(validatorDefn.getName(), validatorDefn);
                } else {
                    existing.setMetadataState(MetadataState.TRANSIENT, true);
                    existing.updateFrom(validatorDefn);
                }
            }
            _changeHistoryEnabled = null;
            // Action lookups are rebuilt lazily from the entities, so any element change drops the
            // whole cache.
            _actionsByInitiatorClassName.clear();
        } finally {
            if (existing != null) {
                existing.setMetadataState(MetadataState.SAVED, true);
            }
        }
    }

    /**
     * Removes an existing element.
     * 
     * @param element the element to remove
     */
    public synchronized void removeElement(MetadataElement element) {
        if (element instanceof TableDefinition) {
            TableDefinition tableDefn = (TableDefinition)element;
            _tablesByName.remove(tableDefn.getName());
        } else if (element instanceof ColumnDefinition) {
            ColumnDefinition columnDefn = (ColumnDefinition)element;

            TableDefinition tableDefn = _tablesByName.get(columnDefn.getTable().getName());
            if (tableDefn != null) {
                tableDefn.removeColumn(columnDefn.getName());
            }
        } else if (element instanceof EntityDefinition) {
            EntityDefinition entityDefn = (EntityDefinition)element;
            // Removes the passed instance and also any registered type under the same key, because
            // those two can be different objects when the entity was merged into an existing one.
            _types.remove(entityDefn);
            Type type = _typesByKey.remove(getKey(entityDefn));
            _typesByKey.values().removeAll(Collections.singleton(entityDefn));
            if (type != null) {
                _types.remove(type);
                _typesByKey.values().removeAll(Collections.singleton(type));
            }
        } else if (element instanceof AttributeDefinition) {
            AttributeDefinition attributeDefn = (AttributeDefinition)element;

            // The declaring entity is resolved again through getType with interface matching, so
            // an unknown class throws here rather than returning null.
            EntityDefinition entityDefn = (EntityDefinition)getType(attributeDefn
                    .getDeclaredBy().getClassName(), true);
            if (entityDefn != null) {
                entityDefn.removeAttribute(attributeDefn.getName());
            }
        } else if (element instanceof ValidatorDefinition) {
            ValidatorDefinition validatorDefn = (ValidatorDefinition)element;
            // Don't allow a call to remove a system-defined validator.
            if (validatorDefn.isSystemDefined()) {
                throw new BaseRuntimeException("Can't remove system validator \""
                        + validatorDefn.getName() + "\"!");
            } else {
                _validatorsByName.remove(validatorDefn.getName());
            }
        }
        _changeHistoryEnabled = null;
    }

    /**
     * @return configurable properties
     */
    public synchronized SystemProperties getProperties() {
        return _properties;
    }

    /**
     * @param name the name of some table
     * @return the table definition with the provided name
     */
    public synchronized TableDefinition getTable(String name) {
        TableDefinition table = _tablesByName.get(name);
        if (table == null) {
            throw new BaseRuntimeException("Unrecognized table: " + name);
        }
        return table;
    }

    public EntityDefinition getEntityDefinition(String className) {
        return (EntityDefinition)getType(className);
    }

    /**
     * @param className the name of the class corresponding to some type we are
     *        looking for. If such type exists, it is returned. Otherwise, an
     *        exception is thrown
     * @return The simple or entity type corresponding to the provided class
     *         name.
     */
    public Type getType(String className) {
        return getType(className, false);
    }

    /**
     * @param className the name of the class corresponding to some type we are
     *        looking for
     * @param considerInterfacesImplemented if true and there is no type
     *        corresponding precisely to the provided className, then we check
     *        whether there is some one type that implements the interface with
     *        that className (in case className corresponds to an interface) or
     *        extends the class with that className (in case className
     *        corresponds to some superclass or interface implemented by some
     *        single type.) If such type exists, it is returned. Otherwise, an
     *        exception is thrown
     * @return The type most closely corresponding to the provided class name.
     */
    public synchronized Type getType(String className, boolean considerInterfacesImplemented) {
        // Results from the fallbacks below are cached under the requested name, so later lookups
        // for an interface or superclass name hit this map directly.
        Type type = _typesByKey.get(className);

        if (type == null) {
            if (considerInterfacesImplemented) {
                // see whether there is a type that implements or extends the
                // class
                for (Type aType : _typesByKey.values()) {
                    if (aType instanceof EntityDefinition) {
                        String interfacesImplemented = ((EntityDefinition)aType).getImplements();

                        if (interfacesImplemented != null) {
                            // The implements value is a comma-separated list, and surrounding
                            // whitespace is ignored. Two different matches are treated as
                            // ambiguous and throw instead of picking one.
                            for (String interfaceName : interfacesImplemented.split(",")) {
                                if (interfaceName.trim().equals(className)) {
                                    if ((type != null) && (type != aType)) {
                                        throw new BaseRuntimeException(
                                                "Found more than one type that extends or implements \""
                                                        + className + "\": " + type.getClassName()
                                                        + " and " + aType.getClassName());
                                    } else {
                                        type = aType;
                                    }
                                }
                            }
                        }
                    }
                }

                if (type == null) {
                    Class<?> c = null;

                    try {
                        // Second fallback: the name is loaded as a real class and every registered
                        // type whose Java class is assignable to it is checked. An unloadable name
                        // throws.
                        c = Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        throw new BaseRuntimeException(e);
                    }

                    for (Type aType : _typesByKey.values()) {
                        if (c.isAssignableFrom(aType.getJavaClass())) {
                            if ((type != null) && (type != aType)) {
                                throw new BaseRuntimeException(
                                        "Found more than one type that extends or implements \""
                                                + className + "\": " + type.getClassName()
                                                + " and " + aType.getClassName());
                            } else {
                                type = aType;
                            }
                        }
                    }
                }
            }

            // look for a type that has a superclass with the provided name
            if (type == null) {
                // Last fallback: walks each entity's superclass chain and takes the first match.
                // There is no ambiguity check here, so the result depends on map iteration order.
                for (Type aType : _typesByKey.values()) {
                    if ((aType instanceof EntityDefinition)
                            && matches((EntityDefinition)aType, className)) {
                        type = aType;
                        break;
                    }
                }
            }

            if (type == null) {
                throw new BaseRuntimeException("Unrecognized type: " + className);
            } else {
                _typesByKey.put(className, type);
            }
        }

        return type;
    }

    private static boolean matches(EntityDefinition entityDefn, String className) {
        // Stops before Object, so "java.lang.Object" never matches through this path.
        for (Class<?> c = entityDefn.getJavaClass(); c != Object.class; c = c.getSuperclass()) {
            if (c.getName().equals(className)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return all simple and entity types
     */
    public synchronized Collection<Type> getTypes() {
        // The view is backed by the live list. Iterating it while another thread updates the
        // manager is not protected by this lock.
        return Collections.unmodifiableCollection(_types);
    }

    /**
     * @return all tables
     */
    public synchronized Collection<TableDefinition> getTables() {
        return Collections.unmodifiableCollection(_tablesByName.values());
    }

    /**
     * @return all validators
     */
    public synchronized Collection<ValidatorDefinition> getValidators() {
        return Collections.unmodifiableCollection(_validatorsByName.values());
    }

    /**
     * @param name the name of some validator
     * @return the validator with the provided name
     */
    public synchronized ValidatorDefinition getValidator(String name) {
        ValidatorDefinition validatorDefn = _validatorsByName.get(name);
        if (validatorDefn == null) {
            throw new BaseRuntimeException("Unrecognized validator: " + name);
        }
        return validatorDefn;
    }

    /**
     * @return all roles applicable to the current tenant (if any)
     */
    public synchronized Collection<RoleDefinition> getRoles() {
        // Without a tenant, the global roles are returned. With a tenant, roles are loaded from
        // the system and tenant home directories once and cached for that tenant until the process
        // ends, and refresh() does not clear them.
        Tenant tenant = Context.currentContext().getTenant();

        if (tenant == null) {
            return Collections.unmodifiableCollection(_rolesById.values());
        } else {
            IFile systemHomeDir = com.ibm.tenx.core.System.getHome();
            IFile tenantHomeDir = com.ibm.tenx.core.System.getTenantHome();

            if (!_rolesByTenant.containsKey(tenant)) {
                List<RoleDefinition> roles = new CompositeMetadataRepository(null, systemHomeDir,
                        tenantHomeDir, null, MetadataType.ROLE).getRoles();
                _rolesByTenant.put(tenant, roles);
            }
            // Unlike the branch without a tenant, this returns the cached list itself, not an
            // unmodifiable view.
            return _rolesByTenant.get(tenant);
        }
    }

    /**
     * @param id the identifier of some role
     * @return the role with the provided identifier
     */
    public synchronized RoleDefinition getRole(Identifier id) {
        // Global roles take priority. Tenant roles are searched only on a miss, and the result is
        // null, not an exception, when neither has the identifier.
        RoleDefinition roleDefn = _rolesById.get(id);
        if (roleDefn == null) {
            Tenant tenant = Context.currentContext().getTenant();

            if (tenant != null) {
                IFile systemHomeDir = com.ibm.tenx.core.System.getHome();
                IFile tenantHomeDir = com.ibm.tenx.core.System.getTenantHome();

                if (!_rolesByTenant.containsKey(tenant)) {
                    List<RoleDefinition> roles = new CompositeMetadataRepository(null,
                            systemHomeDir, tenantHomeDir, null, MetadataType.ROLE).getRoles();
                    _rolesByTenant.put(tenant, roles);
                }

                for (RoleDefinition aRoleDefn : _rolesByTenant.get(tenant)) {
                    if (aRoleDefn.getIdentifier().equals(id)) {
                        roleDefn = aRoleDefn;
                        break;
                    }
                }
            }
        }
        return roleDefn;
    }

    /**
     * @param className the name of a generated client view of an action
     * @return the ActionDefinition whose initiator is the provided class
     */
    public synchronized ActionDefinition getActionByInitiator(String className) {
        ActionDefinition actionDefn = _actionsByInitiatorClassName.get(className);
        if (actionDefn == null) {
            // On a miss, every entity's actions are indexed at once. A class name that is still
            // unknown afterwards throws, and each later miss rescans all entities.
            for (Type type : getTypes()) {
                if (type instanceof EntityDefinition) {
                    EntityDefinition entityDefn = (EntityDefinition)type;

                    for (ActionDefinition anActionDefn : entityDefn.getActions()) {
                        String initiatorClassName = anActionDefn.getInitiator();

                        if (initiatorClassName != null) {
                            _actionsByInitiatorClassName.put(initiatorClassName, anActionDefn);
                        }
                    }
                }
            }
            actionDefn = _actionsByInitiatorClassName.get(className);
            if (actionDefn == null) {
                throw new BaseRuntimeException("Unable to find any action initiated by "
                        + className + "!");
            }
        }
        return actionDefn;
    }

    /**
     * @return true if change history is enabled for at least one entity;
     *         otherwise, returns false
     */
    public synchronized boolean isChangeHistoryEnabled() {
        if (_changeHistoryEnabled == null) {
            try {
                // Search for a type that is or implements ChangeHistory. If none can be
                // found, getType throws and change history is treated as disabled.
                _changeHistoryEnabled = getType(ChangeHistory.class.getName(), true) != null;
            } catch (Throwable t) {
                _changeHistoryEnabled = false;
            }
        }
        return _changeHistoryEnabled;
    }

    /**
     * Adds an {@link EntityDefinition} object to the set of types already known by this
     * manager.
     * 
     * @param entityDefn the definition of the entity type to be added to this manager's set
     */
    public void add(EntityDefinition entityDefn) {
        updateElement(entityDefn);
    }

    private static String getKey(Type type) {
        // Dynamic entities supply their own key. Every other type is keyed by class name, which is
        // the same key getType looks up first.
        if (type instanceof DynamicEntityDefinition) {
            return ((DynamicEntityDefinition)type).getKey();
        } else {
            return type.getClassName();
        }
    }
}
