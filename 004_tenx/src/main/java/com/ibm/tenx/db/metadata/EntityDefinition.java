package com.ibm.tenx.db.metadata;

import com.ibm.icu.util.Currency;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.security.EntitySecurityManager;
import com.ibm.tenx.app.ui.misc.HasEntityDefinition;
import com.ibm.tenx.app.ui.misc.NonCollectionsAttributeFilter;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.Grantable;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.Role;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.format.NoFormat;
import com.ibm.tenx.core.i18n.EnglishMessage;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.i18n.MessageManager;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.CurrencyUtil;
import com.ibm.tenx.core.util.CurrencyValue;
import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.ChangeHistory;
import com.ibm.tenx.db.DefaultEntityManager;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.EntityManager;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.Factory;
import com.ibm.tenx.db.NoSuchObjectException;
import com.ibm.tenx.db.ObjectDelete;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.ObjectUpdate;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.RuntimeParameter;
import com.ibm.tenx.db.identity.DefaultIdentityGenerator;
import com.ibm.tenx.db.identity.IdentityGenerator;
import com.ibm.tenx.db.metadata.property.AttributeProperty;
import com.ibm.tenx.db.metadata.property.BooleanProperty;
import com.ibm.tenx.db.metadata.property.DatabaseIdentifierFormat;
import com.ibm.tenx.db.metadata.property.IdentityGeneratorTypeProperty;
import com.ibm.tenx.db.metadata.property.JavaIdentifierFormat;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.property.ServiceProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;
import com.ibm.tenx.db.metadata.property.TableProperty;
import com.ibm.tenx.db.svc.CreateService;
import com.ibm.tenx.db.svc.DeleteService;
import com.ibm.tenx.db.svc.ReadService;
import com.ibm.tenx.db.svc.UpdateService;
import com.ibm.tenx.db.svc.impl.DefaultCreateService;
import com.ibm.tenx.db.svc.impl.DefaultDeleteService;
import com.ibm.tenx.db.svc.impl.DefaultReadService;
import com.ibm.tenx.db.svc.impl.DefaultUpdateService;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.table.Table;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * An entity definition.
 */
public class EntityDefinition extends MetadataElement implements Type, HasEntityDefinition, Grantable {

	private static final Logger s_log = Logger.getLogger(EntityDefinition.class);

	public static final ListProperty<ActionDefinition> ACTIONS = new ListProperty<ActionDefinition>(
			MetadataType.ENTITY, "actions", MetadataMessages.ACTIONS, MetadataType.ACTION);
	
	public static final ListProperty<AttributeDefinition> ATTRIBUTES = new ListProperty<AttributeDefinition>(
			MetadataType.ENTITY, "attributes", MetadataMessages.ATTRIBUTES, MetadataType.ATTRIBUTE);

	public static final StringProperty CLASS_NAME = new StringProperty(MetadataType.ENTITY, "class-name",
			MetadataMessages.CLASS_NAME, true, 200, new JavaIdentifierFormat(MetadataMessages.CLASS_NAME));

	public static final ServiceProperty DEFAULT_CREATE_SERVICE = new ServiceProperty("default-create-service");

	public static final ServiceProperty DEFAULT_CREATE_WEB_SERVICE = new ServiceProperty(
			"default-create-web-service");

	public static final ServiceProperty DEFAULT_DELETE_SERVICE = new ServiceProperty("default-delete-service");

	public static final ServiceProperty DEFAULT_DELETE_WEB_SERVICE = new ServiceProperty(
			"default-delete-web-service");

	public static final ServiceProperty DEFAULT_UPDATE_SERVICE = new ServiceProperty("default-update-service");

	public static final ServiceProperty DEFAULT_UPDATE_WEB_SERVICE = new ServiceProperty(
			"default-update-web-service");

	public static final ServiceProperty DEFAULT_READ_SERVICE = new ServiceProperty("default-read-service");

	public static final ServiceProperty DEFAULT_READ_WEB_SERVICE = new ServiceProperty(
			"default-read-web-service");

	public static final StringProperty DEFAULT_FORM = new StringProperty(MetadataType.ENTITY, "default-form",
			MetadataMessages.DEFAULT_FORM, false, 200, new JavaIdentifierFormat(MetadataMessages.CLASS_NAME));

	public static final StringProperty DEFAULT_TABLE = new StringProperty(MetadataType.ENTITY, "default-table",
			MetadataMessages.DEFAULT_TABLE, false, 200, new JavaIdentifierFormat(MetadataMessages.CLASS_NAME));

	public static final StringProperty DESCRIPTION = new StringProperty(MetadataType.ENTITY, "description",
			MetadataMessages.DESCRIPTION, false, 255);

	public static final StringProperty ENTITY_MANAGER = new StringProperty(MetadataType.ENTITY,
			"entity-manager", MetadataMessages.ENTITY_MANAGER, false, 100, new JavaIdentifierFormat(
					MetadataMessages.ENTITY_MANAGER));

	public static final StringProperty ID = new StringProperty(MetadataType.ENTITY, "id",
			MetadataMessages.ID, true);

	public static final IdentityGeneratorTypeProperty IDENTITY_GENERATOR_TYPE = new IdentityGeneratorTypeProperty();

	public static final StringProperty IDENTITY_GENERATOR_INFO = new StringProperty(MetadataType.ENTITY,
			"identity-generator-info", MetadataMessages.SEQUENCE_NAME, false);

	public static final AttributeProperty IDENTIFYING_ATTRIBUTE = new AttributeProperty(
			MetadataType.ENTITY, "identifying-attribute", AppMessages.IDENTIFYING_ATTRIBUTE, false,
			CoreMessages.NONE);

	public static final StringProperty IMPLEMENTS = new StringProperty(MetadataType.ENTITY, "implements",
			MetadataMessages.INTERFACES_IMPLEMENTED, false);

	public static final BooleanProperty INTERFACE = new BooleanProperty(MetadataType.ENTITY, "interface",
			MetadataMessages.INTERFACE);

	public static final StringProperty NAME = new StringProperty(MetadataType.ENTITY, "name",
			MetadataMessages.NAME, true);

	public static final StringProperty NEW_TABLE_NAME = new StringProperty(MetadataType.ENTITY,
			"new-table-name", MetadataMessages.NEW_TABLE_NAME, true, 30,
			new DatabaseIdentifierFormat(MetadataMessages.TABLE_NAME));

	public static final StringProperty PLURAL = new StringProperty(MetadataType.ENTITY, "plural",
			MetadataMessages.PLURAL, true);

	public static final ListProperty<QueryDefinition> QUERIES = new ListProperty<QueryDefinition>(
			MetadataType.ENTITY, "queries", MetadataMessages.QUERIES, MetadataType.QUERY);

	public static final ListProperty<ServiceDefinition> SERVICES = new ListProperty<ServiceDefinition>(
			MetadataType.ENTITY, "services", MetadataMessages.SERVICES, MetadataType.SERVICE);

	public static final ListProperty<StateTransitionDiagramDefinition> STATE_TRANSITION_DIAGRAMS = new ListProperty<StateTransitionDiagramDefinition>(
			MetadataType.ENTITY, "state-transition-digrams", MetadataMessages.STATE_TRANSITION_DIAGRAMS,
			MetadataType.STATE_TRANSITION_DIAGRAM);

	public static final StringProperty SUPERCLASS_NAME = new StringProperty(MetadataType.ENTITY,
			"superclass", null, MetadataMessages.SUPERCLASS, true, 200, new JavaIdentifierFormat(
					MetadataMessages.CLASS_NAME), StringField.EditorType.TEXT_BOX, Entity.class.getName());

	public static final BooleanProperty SUPPORTS_RESOURCE_CHAINING = new BooleanProperty(
			MetadataType.ENTITY, "supports-resource-chaining", MetadataMessages.SUPPORTS_RESOURCE_CHAINING, true);

	public static final TableProperty TABLE = new TableProperty(MetadataType.ENTITY, "table",
			MetadataMessages.TABLE, false, MetadataMessages.UNMAPPED);

	public static final AttributeProperty TENANT_ATTRIBUTE = new AttributeProperty(MetadataType.ENTITY,
			"tenant-attribute", AppMessages.TENANT_ATTRIBUTE, false, CoreMessages.NONE);

	/**
	 * Attributes of other entity types that point to this entity
	 */
	private List<Attribute> _referenceAttributes = new ArrayList<Attribute>();

	/**
	 * If the URI is not set explicitly, this switch specifies whether it is generated from the
	 * plural name or the simple class name. The plural name is the default.
	 */
	private static boolean s_uriFromPlural = true;

	private Map<String, AttributeDefinition> _attributesByName = new HashMap<String, AttributeDefinition>();
	private List<AttributeDefinition> _keyAttributes = new ArrayList<AttributeDefinition>();

	private Map<String, Method> _gettersByAttributeName;

	private Map<String, Method> _settersByAttributeName;

	private Map<String, Method> _enumSettersByAttributeName;

	private Map<String, Method> _addersByAttributeName;

	private Map<String, Method> _removersByAttributeName;

	private Map<String, Method> _removeAllersByAttributeName;

	private Method _parseIdentityMethod;

	private IdentityGenerator _identityGenerator;

	private Identifier _id;
	
	private Class<? extends EntityManager> _entityManagerClass;

	private Boolean _mapped;
	
	private Boolean _hasCustomEntityManager;
	
	/**
	 * URI template expression used for turning this entity into a URI path.
	 */
	private String _uri;

	static {

		CLASS_NAME.setEditorType(StringField.EditorType.TEXT_BOX);

		DEFAULT_FORM.setDescription(MetadataMessages.DEFAULT_FORM_DESCRIPTION);
		DEFAULT_FORM.setEditorType(StringField.EditorType.TEXT_BOX);

		DEFAULT_TABLE.setDescription(MetadataMessages.DEFAULT_TABLE_DESCRIPTION);
		DEFAULT_TABLE.setEditorType(StringField.EditorType.TEXT_BOX);

		IDENTIFYING_ATTRIBUTE.setDescription(MetadataMessages.IDENTIFYING_ATTRIBUTE_DESCRIPTION);
		IDENTIFYING_ATTRIBUTE.setFilter(new NonCollectionsAttributeFilter());

		IDENTITY_GENERATOR_TYPE.setDescription(MetadataMessages.IDENTITY_GENERATOR_TYPE_DESCRIPTION);

		IMPLEMENTS.setDescription(MetadataMessages.INTERFACES_IMPLEMENTED_DESCRIPTION);

		TENANT_ATTRIBUTE.setDescription(MetadataMessages.TENANT_ATTRIBUTE_DESCRIPTION);
		TENANT_ATTRIBUTE.setFilter(new TenantAttributeFilter());

		SUPERCLASS_NAME.setDescription(MetadataMessages.SUPERCLASS_DESCRIPTION);
		SUPERCLASS_NAME.setNullText(Entity.class.getName());

		SUPPORTS_RESOURCE_CHAINING.setDescription(MetadataMessages.SUPPORTS_RESOURCE_CHAINING_DESCRIPTION);
	}

	public EntityDefinition(MetadataRepository repository) {
		super(MetadataType.ENTITY, repository);
	}

	void addReferenceAttribute(Attribute attribute) {
		_referenceAttributes.add(attribute);
	}

	/**
	 * The entity is being exposed as a resource of another entity.
	 * 
	 * @return true if the entity is exposed as a resource of another entity.
	 */
	public boolean isExposedThroughParent() {
		boolean exposedThroughParent = false;

		for (ServiceDefinition svc : getServices())
			if (svc.isExposedThroughParent()) {
				exposedThroughParent = true;
				break;
			}

		return exposedThroughParent;
	}

	/**
	 * Get the list of all attributes that point to this entity definition.
	 * 
	 * @return a list of possible reference attributes
	 */
	public List<Attribute> getPossibleReferenceAttributes() {
		return _referenceAttributes;
	}

	/**
	 * Get the translated user-friendly name of this entity.
	 * 
	 * @return the name
	 */
	@Override
	public String getName() {
		return getName(true);
	}

	/**
	 * Get the user-friendly name of this entity.
	 * 
	 * @param translated true if the name should be translated
	 * @return the name
	 */
	public String getName(boolean translated) {
		String name = getValue(NAME);
		if (translated) {
			// The translation key is the entity identifier plus ".name". The stored English name
			// is the fallback text.
			String msgKey = getIdentifier().getId() + ".name";
			name = new EnglishMessage(msgKey, name).translate();
		}
		return name;
	}

	/**
	 * Set the English user-friendly name of this entity.
	 * 
	 * @param name the name to set
	 */
	public void setName(String name) {
		setValue(NAME, name);
	}

	/**
	 * Get the description.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return getDescription(true);
	}

	/**
	 * Get the description.
	 * 
	 * @param translated true if the description should be translated
	 * @return the description
	 */
	public String getDescription(boolean translated) {
		String description = getValue(DESCRIPTION);
		if (translated) {
			String keyPrefix = getIdentifier().getId() + ".description";
			description = new EnglishMessage(keyPrefix, description).translate();
		}
		return description;
	}

	public String getImplements() {
		return getValue(IMPLEMENTS);
	}

	/**
	 * Get the interfaces implemented by this entity definition.
	 * 
	 * @return the interface definitions
	 */
	public List<EntityDefinition> getInterfaceDefinitions() {
		String interfaceClassNames = getImplements();
		List<EntityDefinition> interfaceDefns = new ArrayList<EntityDefinition>();

		if (interfaceClassNames != null) {
			// The implements value is a comma-separated list of class names. Names are not
			// trimmed, unresolvable names are skipped, and a self-reference is dropped so the
			// inherited walks do not loop.
			for (String interfaceClassName : interfaceClassNames.split(",")) {
				EntityDefinition interfaceDefn;
				try {
					interfaceDefn = getRepository().getEntity(interfaceClassName, true);
					if (interfaceDefn != this) {
						interfaceDefns.add(interfaceDefn);
					}
				} catch (Throwable e) {
					// Interfaces that can't be resolved are ignored.
				}
			}
		}
		return interfaceDefns;
	}

	/**
	 * The mapped table, if mapped.
	 * 
	 * @return the table
	 */
	public TableDefinition getTable() {
		return getValue(TABLE);
	}

	/**
	 * Set the mapped table.
	 * 
	 * @param table the table
	 */
	public void setTable(TableDefinition table) {
		setValue(TABLE, table);
	}

	/**
	 * The name of the entity's class, including the package and namespace.
	 * 
	 * @return the class name
	 */
	@Override
	public String getClassName() {
		return getValue(CLASS_NAME);
	}

	/**
	 * Set the class name.
	 * 
	 * @param className the class name
	 */
	public void setClassName(String className) {
		setValue(CLASS_NAME, className);
	}

	/**
	 * The name of the entity's class, without the package and namespace.
	 * 
	 * @return the simple class name
	 */
	public String getSimpleClassName() {
		return ClassUtil.getSimpleName(getClassName());
	}

	/**
	 * The name of the entity's superclass.
	 * 
	 * @return the superclass name
	 */
	public String getSuperclassName() {
		return getValue(SUPERCLASS_NAME);
	}

	/**
	 * Set the name of the entity's superclass.
	 * 
	 * @param superclassName the superclass name
	 */
	public void setSuperclassName(String superclassName) {
		setValue(SUPERCLASS_NAME, superclassName);
	}

	/**
	 * The definition of the entity's superclass.
	 * 
	 * @return the super-definition
	 */
	public EntityDefinition getSuperDefinition() {
		String superclassName = getSuperclassName();
		EntityDefinition superDefn = null;
		// Entity itself is the root and has no definition of its own. A superclass that fails to
		// resolve is treated as having none.
		if (superclassName != null && !superclassName.equals(Entity.class.getName())
				&& getRepository() != null) {
			try {
				superDefn = getRepository().getEntity(superclassName, false);
			} catch (Throwable e) {
				// A superclass that can't be resolved is ignored.
			}
		}
		// Guards against an entity whose superclass name resolves to itself. Without this, every
		// inherited lookup would recurse without end.
		if (equals(superDefn)) {
			superDefn = null;
		}
		return superDefn;
	}

	/**
	 * Get the translated plural name of this entity.
	 * 
	 * @return the plural name
	 */
	public String getPlural() {
		return getPlural(true);
	}

	/**
	 * The user-friendly name used when talking about a group of instances.
	 * 
	 * @param translated true if the name should be translated
	 * @return the plural name
	 */
	public String getPlural(boolean translated) {
		String plural = getValue(PLURAL);
		if (translated) {
			String msgKey = getIdentifier().getId() + ".plural";
			plural = new EnglishMessage(msgKey, plural).translate();
		}
		return plural;
	}

	/**
	 * Set the English user-friendly name used when talking about a group of instances of this
	 * entity.
	 * 
	 * @param plural the plural name
	 */
	public void setPlural(String plural) {
		setValue(PLURAL, plural);
	}

	/**
	 * The default table class to use when turning a list of associated entities into a table.
	 * 
	 * @return the table class name
	 */
	public String getDefaultTable() {
		return getValue(DEFAULT_TABLE);
	}

	/**
	 * Set the default table class to use when turning a list of associated entities into a table.
	 * 
	 * @param defaultTable the table class name
	 */
	public void setDefaultTable(String defaultTable) {
		setValue(DEFAULT_TABLE, defaultTable);
	}

	/**
	 * The default form class to use when turning this entity into a form.
	 * 
	 * @return the form class name
	 */
	public String getDefaultForm() {
		return getValue(DEFAULT_FORM);
	}

	/**
	 * Set the default form class to use when turning this entity into a form.
	 * 
	 * @param defaultForm the form class name
	 */
	public void setDefaultForm(String defaultForm) {
		setValue(DEFAULT_FORM, defaultForm);
	}

	/**
	 * This entity may be read from a web service, i.e. it has at least one enabled read service
	 * exposed as a web service.
	 * 
	 * @return true if the entity may be read from a web service.
	 */
	public boolean isReadViaWebServiceEnabled() {
		return !getServices(ServiceType.READ, true, false).isEmpty();
	}

	/**
	 * The unique identifier. By convention this is the simple class name.
	 * 
	 * @return the id
	 */
	@Override
	public String getId() {
		return getValue(ID);
	}

	/**
	 * Set the unique identifier. In general, you should set the class name to get this property set
	 * rather than directly calling this method.
	 * 
	 * @param id the id
	 */
	public void setId(String id) {
		setValue(ID, id);
	}

	/**
	 * Add an attribute.
	 * 
	 * @param attribute the attribute
	 */
	public void addAttribute(AttributeDefinition attribute) {
		// Attribute names must be unique among this entity's own attributes, and the check is
		// case-sensitive. A duplicate throws before anything is added.
		if (_attributesByName.containsKey(attribute.getName())) {
			throw new BaseRuntimeException(this + " already has an attribute with the same name: "
					+ attribute.getName());
		}
		addElement(ATTRIBUTES, attribute);
		_attributesByName.put(attribute.getName(), attribute);
		_keyAttributes = null;
	}

	/**
	 * Remove an attribute.
	 * 
	 * @param attribute the attribute
	 */
	public void removeAttribute(AttributeDefinition attribute) {
		super.removeElement(ATTRIBUTES, attribute);
		_attributesByName.remove(attribute.getName());
		_keyAttributes = null;
	}

	/**
	 * Remove an attribute by name.
	 * 
	 * @param name the attribute name
	 */
	void removeAttribute(String name) {
		try {
			// Removing by a name that cannot be resolved is silently ignored.
			removeAttribute((AttributeDefinition) getAttribute(name));
		} catch (Throwable t) {
			// ignore
		}
	}

	/**
	 * Get all attributes of this type.
	 * 
	 * @return the attributes
	 */
	public List<AttributeDefinition> getAttributes() {
		return getAttributes(true);
	}

	/**
	 * Get the attributes of this type.
	 * 
	 * @param includeInheritedAttributes true if the results should include attributes on superclass
	 *            entities.
	 * @return the attributes
	 */
	public List<AttributeDefinition> getAttributes(boolean includeInheritedAttributes) {
		List<AttributeDefinition> attributes = getValue(ATTRIBUTES);
		if (includeInheritedAttributes) {
			EntityDefinition superDefn = getSuperDefinition();
			if (superDefn != null) {
				// Inherited attributes come first, so superclass attributes precede this entity's
				// own.
				List<AttributeDefinition> allAttributes = new ArrayList<AttributeDefinition>(superDefn
						.getAttributes(true));
				allAttributes.addAll(attributes);
				attributes = allAttributes;
			}
		}
		return attributes;
	}

	/**
	 * Get the names of all attributes of this type.
	 * 
	 * @return the attribute names
	 */
	public Set<String> getAttributeNames() {
		return getAttributeNames(true);
	}

	/**
	 * Get the names of the attributes of this type.
	 * 
	 * @param includeInheritedAttributes true if the results should include attributes on superclass
	 *            entities.
	 * @return the attribute names
	 */
	public Set<String> getAttributeNames(boolean includeInheritedAttributes) {
		Set<String> names = _attributesByName.keySet();
		if (includeInheritedAttributes) {
			EntityDefinition superDefn = getSuperDefinition();
			if (superDefn != null) {
				// A linked set keeps superclass names first and drops duplicate names.
				Set<String> allNames = new LinkedHashSet<String>(superDefn.getAttributeNames(true));
				allNames.addAll(names);
				names = allNames;
			}
		}
		return names;
	}

	/**
	 * Get all actions for this entity, including disabled ones.
	 * 
	 * @return the actions
	 */
	public List<ActionDefinition> getActions() {
		return getActions(false, true);
	}

	/**
	 * Get the actions that match the criteria. If exposed as web service only is true, then only
	 * actions marked as exposed as web services will be returned.
	 * 
	 * @param onlyExposedAsWebService whether or not to include actions exposed as web services only
	 * @param includeDisabled whether or not to include services that aren't enabled
	 * @return the actions
	 */
	public List<ActionDefinition> getActions(boolean onlyExposedAsWebService, boolean includeDisabled) {
		// Actions are gathered from the superclass first, then from the interfaces, then from this
		// entity's own list. The same filters apply at every level, and the combined list is
		// sorted at the end.
		List<ActionDefinition> actions = new ArrayList<ActionDefinition>();
		EntityDefinition superDefn = getSuperDefinition();
		if (superDefn != null) {
			actions.addAll(superDefn.getActions(onlyExposedAsWebService, includeDisabled));
		}

		for (EntityDefinition interfaceDefn : getInterfaceDefinitions()) {
			actions.addAll(interfaceDefn.getActions(onlyExposedAsWebService, includeDisabled));
		}

		List<ActionDefinition> allActions = getValue(ACTIONS);
		if (allActions != null) {
			for (ActionDefinition actionDefn : allActions) {
				if ((!onlyExposedAsWebService || actionDefn.isExposedAsWebService())
						&& (includeDisabled || actionDefn.isEnabled() ) ) {
					actions.add(actionDefn);
				}
			}
		}

		Collections.sort(actions);
		return actions;
	}

	/**
	 * Add an action
	 * 
	 * @param actionDefn the action definition
	 */
	public void addAction(ActionDefinition actionDefn) {
		addElement(ACTIONS, actionDefn);
	}

	/**
	 * Get the queries on this entity.
	 * 
	 * @return the queries
	 */
	public List<QueryDefinition> getQueries() {
		return getValue(QUERIES);
	}

	/**
	 * Get whether a query exists with the given name.
	 * 
	 * @param name the name of the query
	 * @return true if the query exists
	 */
	public boolean definesQuery(String name) {
		for (QueryDefinition queryDefn : getQueries()) {
			if (queryDefn.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Add a query to this entity.
	 * 
	 * @param queryDefn the query definition
	 */
	public void addQuery(QueryDefinition queryDefn) {
		addElement(QUERIES, queryDefn);
	}

	/**
	 * Remove a query from this entity.
	 * 
	 * @param queryDefn the query definition
	 */
	public void removeQuery(QueryDefinition queryDefn) {
		removeElement(QUERIES, queryDefn);
	}

	/**
	 * Get the attribute that plays the role specified.
	 * 
	 * @param role the attribute role
	 * @return the attribute
	 */
	public AttributeDefinition getAttribute(AttributeRole role) {
		for (AttributeDefinition attribute : getAttributes()) {
			if (attribute.getRole() == role) {
				return attribute;
			}
		}
		return null;
	}

	/**
	 * Get all services for this entity.
	 * 
	 * @return the services
	 */
	public List<ServiceDefinition> getServices() {
		return getServices(null, false, true);
	}

	/**
	 * Get the services that match the criteria. If exposed as web service only is true, then only
	 * services marked as exposed as web services will be returned.
	 * 
	 * @param onlyExposedAsWebService whether or not to include services exposed as web services only
	 * @param includeDisabled whether or not to include services that aren't enabled
	 * @return the services
	 */
	public List<ServiceDefinition> getServices(boolean onlyExposedAsWebService, boolean includeDisabled) {
		return getServices(null, onlyExposedAsWebService, includeDisabled);
	}
	
	/**
	 * Get services that match the criteria. If type specified, then services of the given type will
	 * be returned. If exposed as web service only is true, then only services marked as exposed as
	 * web services will be returned. If disabled is true, services that are disabled are returned.
	 * 
	 * @param type The service type whose services should be returned
	 * @param onlyExposedAsWebService whether or not to include services exposed as web services only
	 * @param includeDisabled whether or not to include services that aren't enabled
	 * @return the services
	 */
	public List<ServiceDefinition> getServices(ServiceType type, boolean onlyExposedAsWebService,
			boolean includeDisabled) {
		List<ServiceDefinition> allServices = getValue(SERVICES);
		List<ServiceDefinition> services = new ArrayList<ServiceDefinition>();
		if (allServices != null) {
			for (ServiceDefinition svcDefn : allServices) {
				if ((type == null || svcDefn.getType() == type)
						&& (!onlyExposedAsWebService || svcDefn.isExposedAsWebService())
						&& (includeDisabled || svcDefn.isEnabled())) {
					services.add(svcDefn);
				}
			}
		}
		Collections.sort(services);
		return services;
	}

	/**
	 * Get the service that provides an implementation of the specified interface.
	 * 
	 * @param interfaceClass the interface class
	 * @return the service
	 */
	public ServiceDefinition getService(Class<?> interfaceClass) {
		ServiceDefinition svcDefn = null;
		for (ServiceDefinition aSvcDefn : getServices()) {
			// The match covers any service whose interface extends the class asked for. Two
			// matches throw, and none throws as well.
			if (interfaceClass.isAssignableFrom(aSvcDefn.getJavaInterface())) {
				if (svcDefn == null) {
					svcDefn = aSvcDefn;
				} else {
					throw new BaseRuntimeException("Found more than one service that implements "
							+ interfaceClass.getName() + "!");
				}
			}
		}

		if (svcDefn == null) {
			throw new BaseRuntimeException("Unrecognized action: " + interfaceClass.getName());
		}

		return svcDefn;
	}

	/**
	 * Add a service
	 * 
	 * @param svcDefn the service definition
	 */
	public void addService(ServiceDefinition svcDefn) {
		addElement(SERVICES, svcDefn);
	}

	/**
	 * Remove a service.
	 * 
	 * @param svcDefn the service definition
	 */
	public void removeService(ServiceDefinition svcDefn) {
		removeElement(SERVICES, svcDefn);
	}

	/**
	 * Get the specified action.
	 * 
	 * @param name the name of the action
	 * @return the action definition
	 */
	public ActionDefinition getActionByName(String name) {
		for (ActionDefinition actionDefn : getActions()) {
			if (actionDefn.getName().equalsIgnoreCase(name)) {
				return actionDefn;
			}
		}

		throw new BaseRuntimeException("Unrecognized action name: " + name);
	}

	/**
	 * Get the action with a matching identifier.
	 * 
	 * @param id the identifier
	 * @return the action definition
	 */
	public ActionDefinition getActionById(String id) {
		for (ActionDefinition actionDefn : getActions()) {
			if (actionDefn.getIdentifier().getId().equals(id)) {
				return actionDefn;
			}
		}

		throw new BaseRuntimeException("Unrecognized action id: " + id);
	}

	/**
	 * Get the action defined by the URI template.
	 * 
	 * @param uriName the URI template
	 * @return the action definition
	 */
	public ActionDefinition getActionByUriName(String uriName) {
		for (ActionDefinition actionDefn : getActions()) {
			if (ObjectUtil.equalsIgnoreCase(actionDefn.getUriName(), uriName)) {
				return actionDefn;
			}
		}

		throw new BaseRuntimeException("Unrecognized action URI name: " + uriName);
	}

	/**
	 * Get the action that implements the specified interface.
	 * 
	 * @param interfaceClass the interface class
	 * @return the action definition
	 */
	public ActionDefinition getAction(Class<?> interfaceClass) {
		ActionDefinition actionDefn = null;

		for (ActionDefinition anActionDefn : getActions()) {
			Class<?> actionInterface = null;
			try {
				actionInterface = anActionDefn.getJavaInterface();
			} catch (Throwable t) {
				// A misconfigured action is logged and skipped so the remaining actions can still
				// be found.
				s_log.error(t);
				continue;
			}
			// Same matching rule as getService: exactly one action must implement the interface.
			if (interfaceClass.isAssignableFrom(actionInterface)) {
				if (actionDefn == null) {
					actionDefn = anActionDefn;
				} else {
					throw new BaseRuntimeException("Found more than one action that implements "
							+ interfaceClass.getName() + "!");
				}
			}
		}

		if (actionDefn == null) {
			throw new BaseRuntimeException("Unrecognized action: " + interfaceClass.getName());
		}

		return actionDefn;
	}

	/**
	 * Get the list of state transition diagrams for this entity.
	 * 
	 * @return the list of state transition diagrams
	 */
	private List<StateTransitionDiagramDefinition> getStateTransitionDiagrams() {
		return getValue(STATE_TRANSITION_DIAGRAMS);
	}

	/**
	 * Tests whether a state transition diagram with this name exists.
	 * 
	 * @param name the name of the state transition diagram
	 * @return a Boolean indicating if the transition diagram is found
	 */
	public boolean hasStateTransitionDiagram(String name) {
		for (StateTransitionDiagramDefinition stateTransition : getStateTransitionDiagrams()) {
			if (stateTransition.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the diagram for this entity.
	 * 
	 * @return the diagram
	 */
	public StateTransitionDiagramDefinition getStateTransitionDiagram() {
		StateTransitionDiagramDefinition diagramDefn = null;

		// The first diagram found wins, searching the superclass first and then the interfaces.
		// This entity's own list is used only when nothing is inherited, and more than one diagram
		// there is an error.
		if (getSuperDefinition() != null) {
			diagramDefn = getSuperDefinition().getStateTransitionDiagram();
		}

		if (diagramDefn == null) {
			for (EntityDefinition interfaceDefn : getInterfaceDefinitions()) {
				diagramDefn = interfaceDefn.getStateTransitionDiagram();
				if (diagramDefn != null) {
					break;
				}
			}
		}

		if (diagramDefn == null) {
			List<StateTransitionDiagramDefinition> stateTransitions = getStateTransitionDiagrams();
			if (stateTransitions.size() > 1) {
				throw new BaseRuntimeException();
			} else if (stateTransitions.isEmpty() == false) {
				diagramDefn = stateTransitions.get(0);
			}
		}

		return diagramDefn;
	}

	/**
	 * Set the diagram for this entity.
	 * 
	 * @param stateTransition the state transition
	 */
	public void setStateTransitionDiagram(StateTransitionDiagramDefinition stateTransition) {
		// Only one diagram is kept: the list is cleared and then holds the new one, or stays empty
		// when the argument is null.
		removeAllElements(STATE_TRANSITION_DIAGRAMS);
		if (stateTransition != null) {
			addElement(STATE_TRANSITION_DIAGRAMS, stateTransition);
		}
	}

	/**
	 * Get all attributes that make up the primary key, in order.
	 * 
	 * @return the key attributes
	 */
	public synchronized List<AttributeDefinition> getKeyAttributes() {
		// The key list is built lazily and cached. addAttribute, removeAttribute,
		// setValue(ATTRIBUTES) and removeAllElements reset it to null, so the next call rebuilds
		// it from the current attributes, inherited ones included.
		if (_keyAttributes == null) {
			_keyAttributes = new ArrayList<AttributeDefinition>();
			for (AttributeDefinition attributeDefn : getAttributes()) {
				if (attributeDefn.isPartOfKey()) {
					_keyAttributes.add(attributeDefn);
				}
			}

			// Key attributes are ordered by part-of-key sequence. For example, sequences 2 and 1
			// produce the order [seq1, seq2]. That order must match the order of the
			// colon-separated values in composite keys.
			Collections.sort(_keyAttributes, new Comparator<AttributeDefinition>() {
				@Override
				public int compare(AttributeDefinition a1, AttributeDefinition a2) {
					if ((a1 == null) || (a2 == null)) {
						return 0;
					}
					return (new Integer(a1.getPartOfKeySequence())).compareTo(new Integer(a2
							.getPartOfKeySequence()));
				}
			});
		}
		return _keyAttributes;
	}

	/**
	 * Reset the key attributes for this entity.
	 */
	public synchronized void resetKeyAttributes() {
		_keyAttributes = null;
	}

	public Attribute getAttribute(String name) {
		return getAttribute(name, false);
	}

	/**
	 * Resolves a plain or dotted attribute name. Only the part before the first dot is looked up
	 * here; the rest is resolved on the target entity type and wrapped in an AttributeChain. For
	 * example, "customer.address.city" looks up "customer" here, then "address.city" on the
	 * customer's type. A name that is not found on this entity or any superclass throws instead of
	 * returning null.
	 */
	private Attribute getAttribute(String name, boolean ignoreCase) {
		String firstPart = name;

		int index = name.indexOf(".");
		if (index != -1) {
			firstPart = name.substring(0, index);
		}

		AttributeDefinition attribute = null;

		// First, look on this entity.
		if (ignoreCase) {
			for (String aName : _attributesByName.keySet()) {
				if (aName.equalsIgnoreCase(firstPart)) {
					attribute = _attributesByName.get(aName);
					break;
				}
			}
		} else {
			attribute = _attributesByName.get(firstPart);
		}

		// If not found, look on superclass entity.
		if (attribute == null) {
			EntityDefinition superDefn = getSuperDefinition();
			if (superDefn != null) {
				// Delegates the whole dotted name to the superclass, so chains that start at an
				// inherited attribute are also resolved there.
				return superDefn.getAttribute(name, ignoreCase);
			}
		}

		if (attribute == null) {
			throw new BaseRuntimeException("Attribute not found within " + this + ": " + firstPart);
		}

		if (index != -1) {
			EntityDefinition parentType = null;
			// For a collection attribute, the path continues through the element type rather than
			// the collection type. For example, "orders.total" resolves "total" on the order
			// entity.
			if (attribute.isCollection()) {
				parentType = (EntityDefinition) attribute.getElementType();
			} else {
				parentType = (EntityDefinition) attribute.getType();
			}
			return new AttributeChain(attribute, parentType.getAttribute(name.substring(index + 1),
					ignoreCase));
		} else {
			return attribute;
		}
	}

	@Override
	public void setValue(MetadataProperty<?> property, Object value) {
		super.setValue(property, value);

		// Replacing the whole attribute list rebuilds the name index from getAttributes(), which
		// includes inherited attributes. Because of that, inherited names can also resolve through
		// this entity's own index.
		if (property == ATTRIBUTES) {
			_attributesByName.clear();
			_keyAttributes = null;

			if (value != null) {
				for (AttributeDefinition attribute : getAttributes()) {
					_attributesByName.put(attribute.getName(), attribute);
				}
			}
		} else if (property == CLASS_NAME) {
			if (value == null) {
				setId(null);
			} else {
				// Setting the class name also derives the ID from the simple class name. For
				// example, "com.acme.Order" gives "Order".
				setValue(ID, ClassUtil.getSimpleName((String) value));
			}

			// The cached key depends on the ID, so reset it.
			_key = null;
		}

		// The cached Identifier is dropped after every property change, since it is built from the
		// ID.
		_id = null;
	}
	
	@Override
	public Class<? extends Entity> getJavaClass() {
		try {
			String className = getClassName();
			return (Class<? extends Entity>) Thread.currentThread().getContextClassLoader()
					.loadClass(className);
		} catch (ClassNotFoundException e) {
			throw new BaseRuntimeException(e);
		}
	}

	/**
	 * Get the type of identity generator that should create unique keys for this type.
	 * 
	 * @return the type of identity generator that should create unique keys for this type
	 */
	public IdentityGeneratorType getIdentityGeneratorType() {
		// An unset generator type reads as CUSTOM. setDefaults sets NATIVE on new definitions.
		IdentityGeneratorType generatorType = getValue(IDENTITY_GENERATOR_TYPE);
		if (generatorType == null) {
			generatorType = IdentityGeneratorType.CUSTOM;
		}
		return generatorType;
	}

	/**
	 * Set the type of identity generator that should create unique keys for this type.
	 * 
	 * @param sequenceGeneratorType the type of identity generator that should create unique keys for
	 *            this type
	 */
	public void setIdentityGeneratorType(IdentityGeneratorType sequenceGeneratorType) {
		setValue(IDENTITY_GENERATOR_TYPE, sequenceGeneratorType);
	}

	public String getIdentityGeneratorInfo() {
		return getValue(IDENTITY_GENERATOR_INFO);
	}

	public void setIdentityGeneratorInfo(String identityGeneratorInfo) {
		setValue(IDENTITY_GENERATOR_INFO, identityGeneratorInfo);
	}

	/**
	 * Sets the default values.
	 */
	@Override
	public void setDefaults() {
		super.setDefaults();

		setIdentityGeneratorType(IdentityGeneratorType.NATIVE);
	}

	/**
	 * Get an attribute value as a formatted String.
	 * 
	 * @param entity The entity to find the value in
	 * @param attribute The attribute to retrieve
	 * @return The string representation of the attribute value
	 */
	public String getFormattedValue(Entity entity, Attribute attribute) {
		return getFormattedValue(entity, attribute.getName());
	}

	/**
	 * Get an attribute value as a formatted String.
	 * 
	 * @param entity The entity to find the value in
	 * @param name The name of the attribute to retrieve
	 * @return The string representation of the attribute value
	 */
	public String getFormattedValue(Entity entity, String name) {
		// A null value is returned as null before any formatting is done.
		Object value = getValue(entity, name);
		if (value == null)
			return null;
		Format format = getAttribute(name).getFormat();
		if ((format == null) && !(value instanceof Collection)) {
			return value.toString();
		}
		if (((format != null) && !(format instanceof NoFormat)) || (value == null)
				|| !(value instanceof Collection)) {
			return format.format(value);
		}

		// These get formatted special.
		StringBuffer sb = new StringBuffer();
		// Collections are joined with ", ", using each element's toString.
		for (Object element : (Collection<?>) value) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(element);
		}
		return sb.toString();
	}

	/**
	 * Get a value.
	 * 
	 * @param entity The entity to get the value from.
	 * @param attribute The attribute to get the value of.
	 * @return the value of the attribute
	 */
	public Object getValue(Entity entity, Attribute attribute) {
		return getValue(entity, attribute.getName());
	}

	/**
	 * Get a value. If the name has dots in it, the individual attributes will be traversed. That
	 * is, if you provide the string "Discipline.businessUnit.definition", the method will first get
	 * the Discipline instance, find its BusinessUnit instance, and then return that BusinessUnits
	 * definition.
	 * 
	 * @param entity The entity to get the value from.
	 * @param name The name of the attribute to get the value of.
	 * @return the value of the attribute
	 */
	public Object getValue(Entity entity, String name) {
		// Dotted names are split at the first dot. The remaining path is handed to the resolved
		// value's own getValue. When the first part is a collection, the result is a new list
		// holding one value per element, in collection order.
		int index = name.indexOf(".");
		if (index != -1) {
			Object value = getValue(entity, name.substring(0, index));
			if (value == null)
				return null;
			if (value instanceof Entity) {
				return ((Entity) value).getValue(name.substring(index + 1));
			}
			if (value instanceof Collection) {
				List<Object> list = new ArrayList<Object>();
				String elementAttributeName = name.substring(index + 1);
				for (Object element : (Collection<?>) value) {
					if (element instanceof Entity) {
						list.add(((Entity) element).getValue(elementAttributeName));
					} else {
						throw new BaseRuntimeException("Don't know how to get " + name.substring(index + 1)
								+ " from a " + element.getClass().getName() + "!");
					}
				}
				return list;
			} else {
				throw new BaseRuntimeException("Don't know how to get " + name.substring(index + 1)
						+ " from a " + value.getClass().getName() + "!");
			}
		}

		// The getter map is keyed in lower case, so the attribute name is case-insensitive at this
		// point.
		Method getter = getGettersByAttributeName().get(name.toLowerCase());
		if (getter == null) {
			throw new BaseRuntimeException("Getter for " + this + "." + name + " does not exist!");
		}
		Object[] args = new Object[0];
		Object value = null;
		try {
			value = getter.invoke(entity, args);
		} catch (IllegalArgumentException e) {
			throw new BaseRuntimeException("Error trying to invoke getter for " + this + "." + name, e);
		} catch (IllegalAccessException e) {
			throw new BaseRuntimeException("Error trying to invoke getter for " + this + "." + name, e);
		} catch (InvocationTargetException e) {
			throw new BaseRuntimeException("Error trying to invoke getter for " + this + "." + name, e);
		}

		// Take care of possible corresponding currency and amount value properties
		if ((value != null) && getAttribute(name).isCurrencyValue()) {
			Attribute attribute = getAttribute(name);
			Currency currency = null;
			if (attribute.getCurrencyAttribute() != null) {
				currency = CurrencyUtil.toCurrency(entity.getValue(attribute.getCurrencyAttribute()),
						true);
			}
			Date date = null;
			if (attribute.getCurrencyDateAttribute() != null) {
				date = (Date) entity.getValue(attribute.getCurrencyDateAttribute());
			}
			value = new CurrencyValue(currency, (Number) value, date);
		}

		return value;
	}

	@Override
	protected <E> E getDefault(MetadataProperty<E> property) {
		// Interfaces have no default superclass, so Entity is not assumed for them.
		if (property == SUPERCLASS_NAME) {
			if (isInterface()) {
				return null;
			}
		}

		return super.getDefault(property);
	}

	/**
	 * Get a collection attribute value of a single entity instance.
	 * 
	 * @param entity The entity instance to get the value from
	 * @param attribute The collection attribute to get the value of
	 * @return the value of the attribute, or the empty collection if the value is null.
	 */
	public List<Entity> getList(Entity entity, Attribute attribute) {
		return getList(entity, attribute.getName());
	}

	/**
	 * Get a collection attribute value of a single entity instance. If it is not initialized,
	 * initialize it.
	 * 
	 * @param entity The entity instance to get the value from
	 * @param name The name of the collection attribute to get the value of
	 * @return the value of the attribute, or the empty collection if the value is null.
	 */
	public List<Entity> getList(Entity entity, String name) {
		// getValue returns null for null collections. This method always
		// returns a collection.
		return GenericsUtil.<Entity> createParameterizedList((Collection<?>) getValue(entity, name),
				true);
	}

	/**
	 * Check that a getter method exists for an attribute
	 * 
	 * @param attribute the attribute
	 * @return true if the method exists, otherwise false
	 */
	public boolean isMethodDefined(Attribute attribute) {
		Method getter = getGettersByAttributeName().get(attribute.getName().toLowerCase());
		if (getter == null) {
			return false;
		}
		return true;
	}

	/**
	 * Set an attribute value.
	 * 
	 * @param entity The entity instance to set the attribute on
	 * @param attribute The attribute to set the value of
	 * @param value The value to set the attribute to
	 */
	public void setValue(Entity entity, Attribute attribute, Object value) {
		setValue(entity, attribute.getName(), value);
	}

	/**
	 * Set an attribute value. If the name has dots in it, the individual attributes will be
	 * traversed. That is, if you provide the string "Discipline.businessUnit.definition", the method
	 * will first get the Discipline instance, find its BusinessUnit instance, and then set that
	 * BusinessUnits definition.
	 * 
	 * @param entity The entity instance to set the attribute on
	 * @param name The name of attribute to set the value of
	 * @param value The value to set the attribute to
	 */
	public void setValue(Entity entity, String name, Object value) {
		// Setting splits at the last dot, the opposite of getValue. For "a.b.c", the owner at
		// "a.b" is resolved and "c" is set on it.
		int index = name.lastIndexOf(".");
		if (index != -1) {
			String allButLast = name.substring(0, index);
			Object valueOwner = getValue(entity, allButLast);

			// A null value into a missing intermediate object is a no-op. Any other value first
			// creates the missing objects along the path with init, then resolves the owner again.
			if (valueOwner == null) {
				if (value == null) {
					return;
				}

				init(entity, allButLast);
				valueOwner = getValue(entity, allButLast);
			}

			if (valueOwner instanceof Entity) {
				((Entity) valueOwner).setValue(name.substring(index + 1), value);
				return;
			}

			throw new BaseRuntimeException("Don't know how to set " + name.substring(index + 1) + " on a "
					+ valueOwner.getClass().getName() + "!");
		}

		try {
			if (getAttribute(name).isCollection()) {
				setCollectionValue(entity, name, value);
			} else {
				setNonCollectionValue(entity, name, value);
			}
		} catch (IllegalArgumentException e) {
			String valueDescription = "" + value;
			if (value != null) {
				valueDescription = valueDescription + " (" + value.getClass() + ")";
			}
			throw new BaseRuntimeException("Error trying to invoke setter for " + this + "." + name
					+ " with " + valueDescription, e);
		} catch (IllegalAccessException e) {
			String valueDescription = "" + value;
			if (value != null) {
				valueDescription = valueDescription + " (" + value.getClass() + ")";
			}
			throw new BaseRuntimeException("Error trying to invoke setter for " + this + "." + name
					+ " with " + valueDescription, e);
		} catch (InvocationTargetException e) {
			String valueDescription = "" + value;
			if (value != null) {
				valueDescription = valueDescription + " (" + value.getClass() + ")";
			}
			throw new BaseRuntimeException("Error trying to invoke setter for " + this + "." + name
					+ " with " + valueDescription, e);
		}

	}

	@SuppressWarnings("unchecked")
	private void setCollectionValue(Entity entity, String name, Object value)
			throws IllegalAccessException, InvocationTargetException {
		if ((value != null) && !(value instanceof Collection)) {
			throw new BaseRuntimeException("Values set on " + this + "." + name
					+ " must be a collection!  (Got a " + value.getClass().getName() + ", instead).");
		}
		Collection<?> newElements = (Collection<?>) value;
		AttributeDefinition attribute = (AttributeDefinition) getAttribute(name);
		boolean deleteOrphans = attribute.shouldDeleteOrphans();

		// If there are elements in the new list, or there aren't but we need to delete orphans
		// anyway, we process the new list.
		if (((newElements == null) || newElements.isEmpty()) && !deleteOrphans) {
			// If there are no elements and we don't care about orphans, just do a remove all.
			Method removeAller = getRemoveAllersByAttributeName().get(name.toLowerCase());
			if (removeAller == null) {
				throw new BaseRuntimeException("Remove-all'er for " + this + "." + name
						+ " does not exist! (" + getRemoveAllersByAttributeName().values() + ")");
			}
			removeAller.invoke(entity);
		} else {
			// Otherwise the method diffs the lists. Existing elements missing from the new
			// collection are removed one at a time, so removeElement can delete orphans, and then
			// new elements not already present are added. Elements in both lists are left alone.
			// Membership is tested with contains, so it depends on the elements' equals.
			List<Entity> existingElements = getList(entity, name);
			for (Entity existing : existingElements) {
				if ((newElements == null) || !newElements.contains(existing)) {
					removeElement(entity, name, existing);
				}
			}

			if (newElements != null) {
				for (Object newElement : newElements) {
					if (!existingElements.contains(newElement)) {
						addElement(entity, name, (Entity) newElement);
					}
				}
			}
		}
	}

	private void setNonCollectionValue(Entity entity, String name, Object value)
			throws IllegalAccessException, InvocationTargetException {
		Attribute attribute = getAttribute(name);
		// Version identifiers are skipped silently, so callers cannot overwrite the value used for
		// optimistic checks. No exception is raised.
		if (attribute.getRole() == AttributeRole.VERSION_IDENTIFIER) {
			// Version identifiers are never set directly
			return;
		}

		// A CurrencyValue is split up: the currency code and the date go to their companion
		// attributes when both the attribute and the value are non-null, and the plain amount goes
		// through entity.setValue.
		if ((value != null) && (value instanceof CurrencyValue)) {
			if ((attribute.getCurrencyAttribute() != null)
					&& (((CurrencyValue) value).getCurrencyCode() != null)) {
				entity.setValue(attribute.getCurrencyAttribute(), ((CurrencyValue) value)
						.getCurrencyCode());
			}
			if ((attribute.getCurrencyDateAttribute() != null)
					&& (((CurrencyValue) value).getDate() != null))
				entity.setValue(attribute.getCurrencyDateAttribute(), ((CurrencyValue) value).getDate());
			entity.setValue(attribute, ((CurrencyValue) value).getValue());
		} else {
			Method setter = null;

			if ((value != null) && value.getClass().isEnum()) {
				setter = getEnumSettersByAttributeName().get(name.toLowerCase());
			} else {
				setter = getSettersByAttributeName().get(name.toLowerCase());
			}

			if (setter == null) {
				throw new BaseRuntimeException("Setter for " + this + "." + name + " does not exist!");
			}

			Object[] args = new Object[1];

			if ((value != null) && (value instanceof String)) {
				int length = getAttribute(name).getLength();

				// Strings longer than a positive attribute length are cut to that length with a
				// warning. For example, a 40-character value on a length-30 attribute keeps its
				// first 30 characters. A length of zero or less means no limit is applied.
				if ((length > 0) && (((String) value).length() > length)) {
					s_log.warn("Attempt to set a " + ((String) value).length()
							+ "-character String on an attribute mapped to a " + length
							+ "-character column.  Value will be truncated.");
					value = ((String) value).substring(0, length);
				}
			}

			args[0] = value;
			setter.invoke(entity, args);
		}
	}

	/**
	 * Walks a dotted path on the owner and creates a new instance, with defaults set, for every
	 * null link along the way. Each created instance is stored back on its parent before the walk
	 * goes deeper.
	 */
	private static void init(Entity owner, String attribute) {
		String firstPart = attribute;

		int index = attribute.indexOf(".");
		if (index != -1) {
			firstPart = attribute.substring(0, index);
		}

		Entity value = (Entity) owner.getValue(firstPart);
		if (value == null) {
			EntityDefinition firstPartType = (EntityDefinition) owner.getDefinition().getAttribute(
					firstPart).getType();
			value = (Entity) firstPartType.newInstance();
			owner.setValue(firstPart, value);
		}

		if (index != -1) {
			init(value, attribute.substring(index + 1));
		}
	}

	/**
	 * Add an element to a collection attribute of a single entity instance.
	 * 
	 * @param entity The entity instance to add the element to
	 * @param relationship The collection attribute the element is being added to
	 * @param element The element to be added
	 */
	public void addElement(Entity entity, Attribute relationship, Entity element) {
		addElement(entity, relationship.getName(), element);
	}

	/**
	 * Add an element to a collection attribute of a single entity instance.
	 * 
	 * @param entity The entity instance to add the element to
	 * @param relationship The name of the collection attribute the element is being added to
	 * @param element The element to be added
	 */
	public void addElement(Entity entity, String relationship, Entity element) {
		Method adder = getAddersByAttributeName().get(relationship.toLowerCase());

		if (adder == null) {
			throw new BaseRuntimeException("Adder for " + getClassName() + "." + relationship
					+ " does not exist!");
		}

		Object[] args = new Object[1];
		args[0] = element;

		try {
			adder.invoke(entity, args);
		} catch (IllegalArgumentException e) {
			String valueDescription = "" + element;
			if (element != null) {
				valueDescription = valueDescription + " (" + element.getClass() + ")";
			}
			throw new BaseRuntimeException("Error trying to invoke adder for " + getName() + "."
					+ relationship + " with " + valueDescription, e);
		} catch (IllegalAccessException e) {
			String valueDescription = "" + element;
			if (element != null) {
				valueDescription = valueDescription + " (" + element.getClass() + ")";
			}
			throw new BaseRuntimeException("Error trying to invoke adder for " + getName() + "."
					+ relationship + " with " + valueDescription, e);
		} catch (InvocationTargetException e) {
			String valueDescription = "" + element;
			if (element != null) {
				valueDescription = valueDescription + " (" + element.getClass() + ")";
			}
			throw new BaseRuntimeException("Error trying to invoke adder for " + getName() + "."
					+ relationship + " with " + valueDescription, e);
		}
	}

	/**
	 * Remove an element from a collection attribute of a single entity instance.
	 * 
	 * @param entity The entity instance to remove the element from
	 * @param relationship The collection attribute the element is being removed from
	 * @param element The element to be removed
	 */
	public void removeElement(Entity entity, Attribute relationship, Entity element) {
		removeElement(entity, relationship.getName(), element);
	}

	/**
	 * Remove an element from a collection attribute of a single entity instance.
	 * 
	 * @param entity The entity instance to remove the element from
	 * @param relationship The name of the collection attribute the element is being removed from
	 * @param element The element to be removed
	 */
	public void removeElement(Entity entity, String relationship, Entity element) {
		Method remover = getRemoversByAttributeName().get(relationship.toLowerCase());

		if (remover == null) {
			throw new BaseRuntimeException("Remover for " + getClassName() + "." + relationship
					+ " does not exist!");
		}

		AttributeDefinition attribute = (AttributeDefinition) getAttribute(relationship);
		boolean deleteOrphans = attribute.shouldDeleteOrphans();
		// When the attribute deletes orphans, the element is deleted before it is unlinked from
		// the owner.
		if (deleteOrphans) {
			try {
				element.delete();
			} catch (Throwable t) {
				// Deleting the orphan is best-effort; errors are ignored and the removal goes on.
			}
		}

		Object[] args = new Object[1];
		args[0] = element;

		try {
			remover.invoke(entity, args);
		} catch (IllegalArgumentException e) {
			String valueDescription = "" + element;
			if (element != null) {
				valueDescription = valueDescription + " (" + element.getClass() + ")";
			}
			throw new BaseRuntimeException("Error trying to invoke remover for " + getName() + "."
					+ relationship + " with " + valueDescription, e);
		} catch (IllegalAccessException e) {
			String valueDescription = "" + element;
			if (element != null) {
				valueDescription = valueDescription + " (" + element.getClass() + ")";
			}
			throw new BaseRuntimeException("Error trying to invoke remover for " + getName() + "."
					+ relationship + " with " + valueDescription, e);
		} catch (InvocationTargetException e) {
			String valueDescription = "" + element;
			if (element != null) {
				valueDescription = valueDescription + " (" + element.getClass() + ")";
			}
			throw new BaseRuntimeException("Error trying to invoke remover for " + getName() + "."
					+ relationship + " with " + valueDescription, e);
		}
	}

	/**
	 * Remove all elements from a collection attribute of a single entity instance.
	 * 
	 * @param entity The entity instance to remove the elements from
	 * @param relationship The collection attribute the elements are being removed from
	 */
	public void removeAllElements(Entity entity, Attribute relationship) {
		removeAllElements(entity, relationship.getName());
	}

	/**
	 * Remove all elements from a collection attribute of a single entity instance.
	 * 
	 * @param entity The entity instance to remove the elements from
	 * @param relationship The name of the collection attribute the elements are being removed from
	 */
	public void removeAllElements(Entity entity, String relationship) {
		AttributeDefinition attribute = (AttributeDefinition) getAttribute(relationship);
		boolean deleteOrphans = attribute.shouldDeleteOrphans();
		// With orphan deletion on, the call goes through setCollectionValue with null. That
		// removes each element individually so each one can be deleted, instead of using a single
		// remove-all.
		if (deleteOrphans) {
			try {
				setCollectionValue(entity, relationship, null);
				return;
			} catch (IllegalAccessException e) {
				throw new BaseRuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new BaseRuntimeException(e);
			}
		}

		Method removeAll = getRemoveAllersByAttributeName().get(relationship.toLowerCase());

		if (removeAll == null) {
			throw new BaseRuntimeException("Remove-all for " + getClassName() + "." + relationship
					+ " does not exist!");
		}

		Object[] args = new Object[0];

		try {
			removeAll.invoke(entity, args);
		} catch (IllegalArgumentException e) {
			throw new BaseRuntimeException("Error trying to invoke remove-all for " + getName() + "."
					+ relationship, e);
		} catch (IllegalAccessException e) {
			throw new BaseRuntimeException("Error trying to invoke remove-all for " + getName() + "."
					+ relationship, e);
		} catch (InvocationTargetException e) {
			throw new BaseRuntimeException("Error trying to invoke remove-all for " + getName() + "."
					+ relationship, e);
		}
	}

	private synchronized Map<String, Method> getGettersByAttributeName() {
		if (_gettersByAttributeName == null) {
			initMethodsByReflection();
		}

		return _gettersByAttributeName;
	}

	private synchronized Map<String, Method> getSettersByAttributeName() {
		if (_settersByAttributeName == null) {
			initMethodsByReflection();
		}

		return _settersByAttributeName;
	}

	private synchronized Map<String, Method> getEnumSettersByAttributeName() {
		if (_enumSettersByAttributeName == null) {
			initMethodsByReflection();
		}

		return _enumSettersByAttributeName;
	}

	private synchronized Map<String, Method> getAddersByAttributeName() {
		if (_addersByAttributeName == null) {
			initMethodsByReflection();
		}

		return _addersByAttributeName;
	}

	private synchronized Map<String, Method> getRemoversByAttributeName() {
		if (_removersByAttributeName == null) {
			initMethodsByReflection();
		}

		return _removersByAttributeName;
	}

	private synchronized Map<String, Method> getRemoveAllersByAttributeName() {
		if (_removeAllersByAttributeName == null) {
			initMethodsByReflection();
		}

		return _removeAllersByAttributeName;
	}

	/**
	 * Builds all six reflective method maps in one pass over the public methods of the entity
	 * class, inherited ones included. Every map key is the attribute name in lower case, so
	 * lookups must lower-case the name as well. Any failure is logged and rethrown, so a class
	 * that cannot be loaded fails every getter, setter, adder and remover call that needs these
	 * maps.
	 */
	private synchronized void initMethodsByReflection() {
		try {
			Class<?> c = getJavaClass();

			_gettersByAttributeName = new HashMap<String, Method>();
			_settersByAttributeName = new HashMap<String, Method>();
			_enumSettersByAttributeName = new HashMap<String, Method>();
			_addersByAttributeName = new HashMap<String, Method>();
			_removersByAttributeName = new HashMap<String, Method>();
			_removeAllersByAttributeName = new HashMap<String, Method>();

			Method[] methods = c.getMethods();
			int numMethods = methods.length;

			for (int i = 0; i < numMethods; i++) {
				Method method = methods[i];
				String methodName = method.getName();

				// Ignore methods that are named exactly "removeAll", "addTo", etc.
				if ((methodName.equals("set")) || (methodName.equals("get")) || (methodName.equals("is"))
						|| (methodName.equals("addTo")) || methodName.equals("removeFrom")
						|| methodName.equals("removeAll")) {
					continue;
				}

				if (methodName.startsWith("get") || methodName.startsWith("is")
						|| methodName.startsWith("set") || methodName.startsWith("addTo")
						|| methodName.startsWith("removeFrom") || methodName.startsWith("removeAll")) {
					int prefixLength = 3;

					// The longer prefixes are checked before falling back to 3. This matters
					// because "removeAll" and "removeFrom" share the "remove" start and need
					// different lengths (9 and 10). Both "get" and "set" use the default of 3.
					if (methodName.startsWith("addTo")) {
						prefixLength = 5;
					} else if (methodName.startsWith("is")) {
						prefixLength = 2;
					} else if (methodName.startsWith("removeAll")) {
						prefixLength = 9;
					} else if (methodName.startsWith("removeFrom")) {
						prefixLength = 10;
					}

					// Strips the prefix and keeps the rest as the attribute name. For example,
					// "addToLineItems" has a five-character prefix and gives "LineItems", and
					// "isActive" has a two-character prefix and gives "Active".
					String attributeName = methodName.substring(prefixLength);

					// Lower-cases only the first character so the name matches the bean-style
					// attribute name. A single remaining character is lower-cased whole, which
					// gives the same result.
					if (attributeName.length() == 1) {
						attributeName = attributeName.toLowerCase();
					} else {
						attributeName = attributeName.substring(0, 1).toLowerCase()
								+ attributeName.substring(1);

					}

					if (methodName.startsWith("get") || methodName.startsWith("is")) {
						// Only no-argument "get"/"is" methods count as getters. Overloads that
						// take parameters are left out so that invoke with an empty argument array
						// cannot fail on them.
						if (method.getParameterTypes().length == 0) {
							_gettersByAttributeName.put(attributeName.toLowerCase(), method);
						}
					} else if (methodName.startsWith("set")) {
						if (method.getParameterTypes().length == 1) {
							// Setters that take an enum go into their own map.
							// setNonCollectionValue picks that map whenever the value's class is
							// an enum, so an enum setter and a plain setter for the same attribute
							// can both be kept.
							if (method.getParameterTypes()[0].isEnum()) {
								_enumSettersByAttributeName.put(attributeName.toLowerCase(), method);
							} else {
								try {
									// Uses a case-insensitive lookup because the name taken from
									// the method has only had its first letter lowered, while the
									// declared attribute name may differ in case elsewhere. An
									// unknown name throws and is swallowed below, so setters for
									// non-attributes are never registered.
									Attribute attr = getAttribute(attributeName, true);
									String attributeType = attr.getType().getClassName();
									String methodParameter = method.getParameterTypes()[0].getName();
									// Array parameter types report JVM names such as "[B". They
									// are compared under the name "byte[]" instead, which means
									// every array setter is treated as a byte array.
									if (method.getParameterTypes()[0].isArray()) {
										// Array parameters are matched against the "byte[]" type name
										methodParameter = "byte[]";
									}
									// A non-enum setter is registered only when its parameter type
									// name matches the attribute's type class name. This keeps an
									// overloaded setter with a different parameter type out of the
									// map, where it could otherwise replace the right one
									// depending on the order of getMethods().
									if (methodParameter.equals(attributeType)) {
										_settersByAttributeName.put(attributeName.toLowerCase(), method);
									} else if (attr.getType() instanceof EntityDefinition) {
										EntityDefinition entity = (EntityDefinition) attr.getType();
										// When an entity-typed attribute has an overridden class
										// name, the setter's parameter class will not match the
										// declared type name. It is accepted anyway, so the
										// override still has a setter.
										if (entity.overrides() && entity.isOverridden(CLASS_NAME)) {
											_settersByAttributeName.put(attributeName.toLowerCase(), method);
										}
									}
								} catch (Throwable t) {
									// there is no attribute with that name, so we dont need to add
									// a setter for it
								}
							}
						}
					} else if (methodName.startsWith("addTo")) {
						if (method.getParameterTypes().length == 1) {
							_addersByAttributeName.put(attributeName.toLowerCase(), method);
						}
					} else if (methodName.startsWith("removeAll")) {
						if (method.getParameterTypes().length == 0) {
							_removeAllersByAttributeName.put(attributeName.toLowerCase(), method);
						}
					} else if (methodName.startsWith("removeFrom")) {
						if (method.getParameterTypes().length == 1) {
							_removersByAttributeName.put(attributeName.toLowerCase(), method);
						}
					}
				}
			}
		} catch (Throwable t) {
			s_log.error(t);
			throw new BaseRuntimeException(t);
		}
	}

	@Override
	public Object toValue(Object value) {
		if (value == null) {
			return null;
		} else if (value instanceof Entity) {
			// The object is already deserialized
			return value;
		} else if (value instanceof RuntimeParameter) {
			// Identity passed at runtime
			return value;
		} else if (RuntimeParameter.isRuntimeParameter(getRepository(), value)) {
			// serialized Identity type
			return RuntimeParameter.parseParameter(getRepository(), (String) value);
		}

		// Strings are taken as key text and parsed into an identity before the lookup. Any other
		// non-entity value is used as the key as it is. A missing row is rethrown as a runtime
		// exception.
		try {
			Object pk = value;
			if (value instanceof String) {
				pk = parseIdentity((String) value);
			}
			return PersistenceSession.currentSession().findByKey(getJavaClass(), pk);
		} catch (NoSuchObjectException e) {
			throw new BaseRuntimeException(e);
		}
	}

	public Object parseIdentity(String key) {
		Object identity = null;

		List<AttributeDefinition> keyAttributes = getKeyAttributes();
		int numKeyAttributes = keyAttributes.size();
		// A single-attribute key is converted by that attribute's type. A composite key instead
		// depends on a static parseIdentity(String) method on the entity class, called
		// reflectively.
		if (numKeyAttributes == 1) {
			identity = keyAttributes.get(0).getType().toValue(key);
		} else {
			try {
				identity = getParseIdentityMethod().invoke(null, key);
			} catch (IllegalArgumentException e) {
				throw new BaseRuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new BaseRuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new BaseRuntimeException(e);
			}
		}

		return identity;
	}

	private synchronized Method getParseIdentityMethod() {
		if (_parseIdentityMethod == null) {
			try {
				_parseIdentityMethod = getJavaClass().getMethod("parseIdentity",
						new Class<?>[] { String.class });
			} catch (SecurityException e) {
				throw new BaseRuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new BaseRuntimeException(e);
			}
		}

		return _parseIdentityMethod;
	}

	/**
	 * Constructs and returns an instance of this entity type.
	 * 
	 * @return a new entity instance of this type
	 */
	public Entity newInstance() {
		try {
			Entity entity = (Entity) getJavaClass().newInstance();
			entity.setDefaults();
			return entity;
		} catch (InstantiationException e) {
			throw new BaseRuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new BaseRuntimeException(e);
		}
	}

	/**
	 * Get the identity generator.
	 * 
	 * @return the identity generator
	 */
	public synchronized IdentityGenerator getIdentityGenerator() {
		// The identity generator is created lazily through the factory, with
		// DefaultIdentityGenerator as the fallback, and kept for the life of this definition.
		if (_identityGenerator == null) {
			_identityGenerator = Factory.create(IdentityGenerator.class, DefaultIdentityGenerator.class);
		}
		return _identityGenerator;
	}

	/**
	 * Get the human-readable identifying attribute for this type.
	 * 
	 * @return the attribute
	 */
	public Attribute getIdentifyingAttribute() {
		return getValue(IDENTIFYING_ATTRIBUTE);
	}

	/**
	 * Set the human-readable identifying attribute for this type.
	 * 
	 * @param identifyingAttribute the attribute
	 */
	public void setIdentifyingAttribute(Attribute identifyingAttribute) {
		setValue(IDENTIFYING_ATTRIBUTE, identifyingAttribute);
	}

	public Attribute getTenantAttribute() {
		return getValue(TENANT_ATTRIBUTE);
	}
	
	public ObjectQuery<? extends Entity> select() {
		return new ObjectQuery<Entity>(this);
	}

	public ObjectUpdate<? extends Entity> bulkUpdate() {
		return new ObjectUpdate<Entity>(this);
	}

	public ObjectUpdate<? extends Entity> bulkUpdate(Attribute attribute, Object value) {
		return new ObjectUpdate<Entity>(this, attribute, value);
	}
	
	public ObjectDelete<? extends Entity> bulkDelete() {
		return new ObjectDelete<Entity>(this);
	}

	/**
	 * Create the default form for this entity. If the default form has not been configured, an
	 * exception is thrown.
	 * 
	 * @return the form
	 */
	public Form createDefaultForm() {
		String formClassName = getDefaultForm();
		// A blank class name counts as not configured, the same as null.
		if ((formClassName != null) && (formClassName.trim().length() != 0)) {
			try {
				return (Form) ClassUtil.newInstance(formClassName);
			} catch (BaseException e) {
				throw new BaseRuntimeException(e);
			}
		}

		throw new BaseRuntimeException("Default form has not been configured for " + this + "!");
	}

	/**
	 * Create the default table for this entity. If the default table has not been configured, we
	 * don't know what to do so we throw an exception.
	 * 
	 * @return the table
	 */
	public Table createDefaultTable() {
		String tableClassName = getDefaultTable();
		if ((tableClassName != null) && (tableClassName.trim().length() != 0)) {
			try {
				return (Table) ClassUtil.newInstance(tableClassName);
			} catch (BaseException e) {
				throw new BaseRuntimeException(e);
			}
		}

		throw new BaseRuntimeException("Default table has not been configured for " + this + "!");
	}

	/**
	 * Does this entity definition have a definition for the specified attribute?
	 * 
	 * @param name the attribute name (can be a multi-property lookup)
	 * @return true if the entity definition has a definition, otherwise, false
	 */
	public boolean declaresAttribute(String name) {
		try {
			getAttribute(name);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Does this entity definition have a definition for an action with the specified name?
	 * 
	 * @param name the name
	 * @return true if the action exists
	 */
	public boolean hasActionWithName(String name) {
		for (ActionDefinition action : getActions()) {
			if (action.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Does this entity definition have a definition for an action with the specified URI name?
	 * 
	 * @param uriName the name
	 * @return true if the action exists
	 */
	public boolean hasActionWithUriName(String uriName) {
		for (ActionDefinition action : getActions()) {
			if (ObjectUtil.equalsIgnoreCase(action.getUriName(), uriName)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public EntityDefinition getEntityDefinition() {
		return this;
	}

	@Override
	protected void finalizeReferences() {
		// We touch this getter to initialize the attribute
		getIdentifyingAttribute();
		initServiceDefinition(DEFAULT_CREATE_SERVICE);
		initServiceDefinition(DEFAULT_READ_SERVICE);
		initServiceDefinition(DEFAULT_UPDATE_SERVICE);
		initServiceDefinition(DEFAULT_DELETE_SERVICE);
		initServiceDefinition(DEFAULT_CREATE_WEB_SERVICE);
		initServiceDefinition(DEFAULT_READ_WEB_SERVICE);
		initServiceDefinition(DEFAULT_UPDATE_WEB_SERVICE);
		initServiceDefinition(DEFAULT_DELETE_WEB_SERVICE);
		super.finalizeReferences();
	}

	private void initServiceDefinition(ServiceProperty prop) {
		// The default service is referenced by identifier in the source element. It can only be
		// resolved after the services themselves are loaded, which is why this runs in
		// finalizeReferences. An id that cannot be resolved is logged and left unset.
		String id = _sourceElement.getAttributeValue(prop.getName());
		if (id == null) {
			return;
		}
		for (ServiceDefinition svcDefn : getServices()) {
			if (svcDefn.getIdentifier().getId().equals(id)) {
				setValue(prop, svcDefn);
				return;
			}
		}

		s_log.warn("Unable to dereference service: " + id);
	}

	@Override
	public void removeElement(ListProperty<?> property, MetadataElement element) {
		super.removeElement(property, element);

		// Removing an attribute element also drops it from the name index and resets the cached
		// keys.
		if (element instanceof AttributeDefinition) {
			removeAttribute((AttributeDefinition) element);
		}
	}

	@Override
	protected void removeAllElements(ListProperty<?> property) {
		super.removeAllElements(property);

		// Clearing all attributes also drops the cached reflective maps, which are rebuilt on next
		// use. The enum-setter map is not among them.
		if (property == ATTRIBUTES) {
			_attributesByName.clear();
			_addersByAttributeName = null;
			_gettersByAttributeName = null;
			_keyAttributes = null;
			_removeAllersByAttributeName = null;
			_removersByAttributeName = null;
			_settersByAttributeName = null;
		}
	}

	@Override
	public void removeElement(MetadataElement child) {
		super.removeElement(child);

		if (child instanceof AttributeDefinition) {
			removeAttribute((AttributeDefinition) child);
		}
	}

	@Override
	public MetadataElement saveAs(Map<MetadataProperty<?>, Object> saveAsValues) throws BaseException {
		String newClassName = (String) saveAsValues.get(CLASS_NAME);
		String newTableName = (String) saveAsValues.get(NEW_TABLE_NAME);
		// The plural of the copy is derived from the new name, so NAME is expected to be present
		// in the save-as values.
		saveAsValues.put(PLURAL, StringUtil.getPlural((String) saveAsValues.get(NAME)));

		if (getDefaultForm() != null) {
			saveAsValues.put(DEFAULT_FORM, createSaveAsClassName(getDefaultForm(), newClassName, "Form"));
		}

		if (getDefaultTable() != null) {
			saveAsValues.put(DEFAULT_TABLE, createSaveAsClassName(getDefaultTable(), newClassName,
					"Table"));
		}

		// A new sequence name "<table>_SEQ" is given only when the table is renamed and this
		// entity already had generator info. In all other cases the info is cleared.
		if ((newTableName != null) && (getIdentityGeneratorInfo() != null)) {
			saveAsValues.put(IDENTITY_GENERATOR_INFO, newTableName + "_SEQ");
		} else {
			saveAsValues.put(IDENTITY_GENERATOR_INFO, null);
		}

		EntityDefinition clone = (EntityDefinition) super.saveAs(saveAsValues);

		if (newTableName != null) {
			clone.setValue(NEW_TABLE_NAME, null);

			try {
				TableDefinition tableDefn = (TableDefinition) getRepository().findByKey(
						MetadataType.TABLE, newTableName);
				clone.setTable(tableDefn);
			} catch (BaseException e) {
				// When no table with the new name exists yet, a copy of the current table is saved
				// under that name, and the copied attributes' column mappings are rewritten. For
				// example, "ORDERS.ID" becomes "ORDERS2.ID" for new table "orders2". The replace
				// uses upper-case table names on both sides.
				TableDefinition tableDefn = getTable();

				if (!tableDefn.getName().equalsIgnoreCase(newTableName)) {
					// Create a new table like the old one
					Map<MetadataProperty<?>, Object> tableSaveAsValues = new HashMap<MetadataProperty<?>, Object>();
					tableSaveAsValues.put(TableDefinition.NAME, newTableName);
					tableSaveAsValues.put(TableDefinition.SEQUENCE_NAME, newTableName + "_SEQ");

					TableDefinition newTable = (TableDefinition) tableDefn.saveAs(tableSaveAsValues);

					clone.setTable(newTable);

					// Now, fixup the mappings
					String oldTableName = tableDefn.getName().toUpperCase();

					for (AttributeDefinition cloneAttribute : clone.getAttributes()) {
						String mapping = cloneAttribute.getMapping();
						if (mapping != null) {
							String newMapping = StringUtil.replace(mapping, oldTableName, newTableName
									.toUpperCase(), true);
							cloneAttribute.setMapping(newMapping);
						}
					}
				}
			}

			// Persist any table mapping changes before fixing attributes.
			clone.commit();
		}

		// Fix up any attributes declared on this entity definition
		for (AttributeDefinition cloneAttribute : clone.getAttributes()) {
			cloneAttribute.setDeclaredByClass(newClassName);
		}

		// Fix up the service names
		int numCreate = 0;
		int numRead = 0;
		int numUpdate = 0;
		int numDelete = 0;
		// The services of the copy are renamed by type. The second and later services of a type
		// get a counter, for example "Read Order", then "Read Order (2)". A service type outside
		// the four handled ones throws.
		for (ServiceDefinition svcDefn : clone.getServices(false, true)) {
			String name = null;
			String description = null;
			switch (svcDefn.getType()) {
				case CREATE:
					name = "Create " + clone.getName();
					if (numCreate > 0)
						name = name + " (" + (numCreate + 1) + ")";
					description = "Service for creating new "
							+ svcDefn.getEntityDefinition().getPlural(false) + ".";
					numCreate++;
					break;
				case DELETE:
					name = "Delete " + clone.getName();
					if (numDelete > 0)
						name = name + " (" + (numDelete + 1) + ")";
					description = "Service for deleting "
							+ svcDefn.getEntityDefinition().getPlural(false) + ".";
					numDelete++;
					break;
				case READ:
					name = "Read " + clone.getName();
					if (numRead > 0)
						name = name + " (" + (numRead + 1) + ")";
					description = "Service for reading "
							+ svcDefn.getEntityDefinition().getPlural(false) + ".";
					numRead++;
					break;
				case UPDATE:
					name = "Update " + clone.getName();
					if (numUpdate > 0)
						name = name + " (" + (numUpdate + 1) + ")";
					description = "Service for updating "
							+ svcDefn.getEntityDefinition().getPlural(false) + ".";
					numUpdate++;
					break;
				default:
					throw new BaseRuntimeException();
			}
			svcDefn.setName(name);
			svcDefn.setDescription(description);
		}
		clone.commit();

		return clone;
	}

	/**
	 * Builds a form or table class name for the copy. The last package segment of the base class
	 * is replaced by the new simple name in lower case. For example, base "a.b.order.OrderForm"
	 * with new class "x.Invoice" gives "a.b.invoice.InvoiceForm". A base with a package of one
	 * segment or none gives just "InvoiceForm".
	 */
	private Object createSaveAsClassName(String baseClassName, String newClassName, String suffix) {
		String basePkg = ClassUtil.getPackageName(baseClassName);
		String simpleClassName = ClassUtil.getSimpleName(newClassName);

		if ((basePkg == null) || (basePkg.lastIndexOf(".") == -1)) {
			return simpleClassName + suffix;
		} else {
			int index = basePkg.lastIndexOf(".");
			String newPkg = basePkg.substring(0, index) + "." + simpleClassName.toLowerCase() + "."
					+ simpleClassName + suffix;
			return newPkg;
		}
	}

	public Expression parseExpression(Element e) {
		return Expression.parseExpression(this, e);
	}

	/**
	 * Test whether this entity definition is a subclass, subinterface, or implements the given
	 * class.
	 * 
	 * @param c the class
	 * @return true if the entity definition represents the class specified
	 */
	public boolean isSubclassOrImplements(Class<?> c) {
		return c.isAssignableFrom(getJavaClass());
	}

	public static EntityDefinition getUserType() {
		return (EntityDefinition) MetadataManager.getInstance().getType(User.class.getName(), true);
	}

	/**
	 * These lookups return null rather than throwing when no such type is registered. getUserType
	 * does not catch, so it throws instead.
	 */
	public static EntityDefinition getTenantType() {
		try {
			return (EntityDefinition) MetadataManager.getInstance().getType(Tenant.class.getName(), true);
		} catch (Throwable t) {
			return null;
		}
	}

	public static EntityDefinition getRoleType() {
		try {
			return (EntityDefinition) MetadataManager.getInstance().getType(Role.class.getName(), true);
		} catch (Throwable t) {
			return null;
		}
	}

	public static EntityDefinition getChangeHistoryType() {
		try {
			return (EntityDefinition) MetadataManager.getInstance().getType(
					ChangeHistory.class.getName(), true);
		} catch (Throwable t) {
		}
		return null;
	}

	@Override
	public Identifier getIdentifier() {
		if (_id == null) {
			// The identifier is "entity." followed by the ID. For example, ID "Order" gives
			// "entity.Order". This is the prefix for every translation key built in this class.
			_id = new Identifier(MetadataType.ENTITY.getName().toLowerCase() + "." + getId());
		}
		return _id;
	}

	public boolean isCreateGranted() {
		return EntitySecurityManager.getPermission(this).canCreate();
	}

	public boolean isReadGranted() {
		return EntitySecurityManager.getPermission(this).canRead();
	}

	public boolean isUpdateGranted() {
		return EntitySecurityManager.getPermission(this).canUpdate();
	}

	public boolean isDeleteGranted() {
		return EntitySecurityManager.getPermission(this).canDelete();
	}

	/**
	 * Get the default query.
	 * 
	 * @return default query model
	 */
	public ObjectQuery<?> getDefaultQuery() {
		ObjectQuery<?> query = select();

		// The default query is ordered by the identifying attribute when there is one, and is
		// unordered otherwise.
		Attribute identifyingAttribute = getIdentifyingAttribute();
		if (identifyingAttribute != null)
			query = query.orderBy(identifyingAttribute);

		return query;
	}

	public Expression getRowLevelSecurity() {
		return EntitySecurityManager.getPermission(this).getRowLevelSecurity();
	}

	/**
	 * Construct an expression for searching by key, where the identity object generated is validated against the keys represented by this class. 
	 * 
	 * @param identity An identity object (such as a surrogate key generated with the non-default identifier generator)
	 * @return An expression that can be used to for locating the entity by key.
	 */
	public Expression getKeyExpression(Object identity) {
		List<AttributeDefinition> keyAttributes = getKeyAttributes();
		int numKeyAttributes = keyAttributes.size();

		// An entity without key attributes cannot build a key expression, so this throws.
		if (numKeyAttributes == 0) {
			throw new BaseRuntimeException("No key attributes defined for " + this + "!");
		}

		if (numKeyAttributes == 1) {
			return keyAttributes.get(0).isEqualTo(keyAttributes.get(0).getType().toValue(identity));
		} else {
			Expression keyExpr = null;
			// A composite key is given as one string separated by colons, in key-sequence order.
			// For example, "10:A" with two key attributes becomes key1 = 10 AND key2 = "A". Any
			// other number of parts throws.
			Object[] keyValues = identity.toString().split(":");
			if (keyValues.length != numKeyAttributes) {
				throw new BaseRuntimeException("Expected " + numKeyAttributes + " key values from "
						+ identity + " but only parsed " + keyValues.length + "!");
			}

			for (int i = 0; i < numKeyAttributes; i++) {
				Expression expr = keyAttributes.get(i).isEqualTo(
						keyAttributes.get(i).getType().toValue(keyValues[i]));
				// The first pass passes a null left side to Expression.and, so keyExpr begins as
				// the first term alone.
				keyExpr = Expression.and(keyExpr, expr);
			}

			return keyExpr;
		}
	}

	@Override
	void populate(MetadataElement parent, Element e, boolean populateChildren) {
		// An element without an explicit id gets the simple class name, so the ID exists before
		// the parent class populates the rest of the element.
		if (!e.hasAttribute(ID.getName())) {
			e.setAttribute(ID.getName(), ClassUtil.getSimpleName(
					e.getAttributeValue(CLASS_NAME.getName())));
		}

		super.populate(parent, e, populateChildren);
	}

	@Override
	protected void processChildrenForSaveAs(MetadataElement parent) {
		super.processChildrenForSaveAs(parent);
		// Since attributes get created before the entity class name field can be set, this is needed to set the declared by attribute. 
		EntityDefinition entityDefn = (EntityDefinition) parent;
		for (AttributeDefinition attribute : entityDefn.getAttributes()) {
			attribute.setDeclaredByClass(entityDefn.getClassName());
		}
	}

	@Override
	public boolean isNumeric() {
		return false;
	}

	public synchronized Class<? extends EntityManager> getEntityManagerClass() {
		if (_entityManagerClass == null) {
			String entityManagerClassName = getValue(ENTITY_MANAGER);
			if (entityManagerClassName == null) {
				// With no entity manager configured, the system default is used. A class that
				// cannot be found falls back to DefaultEntityManager without an error. The result
				// is cached.
				entityManagerClassName = com.ibm.tenx.core.System.getDefaultEntityManager();
			}

			try {
				_entityManagerClass = (Class<? extends EntityManager>) Class.forName(entityManagerClassName);
			} catch (ClassNotFoundException e) {
				_entityManagerClass = DefaultEntityManager.class;
			}
		}

		return _entityManagerClass;
	}

	public synchronized void setEntityManagerClass(Class<? extends EntityManager> entityManagerClass) {
		_entityManagerClass = entityManagerClass;
	}

	public Entity findByAttribute(Attribute attribute, Object value) throws NoSuchObjectException {
		return findByAttribute(attribute, value, false);
	}

	public Entity findByAttribute(Attribute attribute, Object value, boolean applyRowLevelSecurity)
			throws NoSuchObjectException {
		Object realValue = attribute.getType().toValue(value);
		// Lookups go through the local default read service, creating one when none is set. The
		// value is first converted by the attribute's type.
		return getDefaultReadService(false, true).findUnique(attribute, realValue, applyRowLevelSecurity);
	}

	public Entity findByKey(String key) throws NoSuchObjectException {
		return findByKey(key, false);
	}

	public Entity findByKey(String key, boolean applyRowLevelSecurity) throws NoSuchObjectException {
		Object identity = parseIdentity(key);
		return getDefaultReadService(false, true).findByKey(identity, applyRowLevelSecurity);
	}

	public static Collection<EntityDefinition> getEntityDefinitions() {
		List<EntityDefinition> entityDefinitions = new ArrayList<EntityDefinition>();

		for (Type type : MetadataManager.getInstance().getTypes()) {
			if (type instanceof EntityDefinition) {
				entityDefinitions.add((EntityDefinition) type);
			}
		}

		return entityDefinitions;
	}

	public static EntityDefinition forClass(Class<? extends Entity> c) {
		return MetadataManager.getInstance().getEntityDefinition(c.getName());
	}

	@Override
	protected synchronized <E> E getValue(MetadataProperty<E> property, Object defaultValue) {
		E value = super.getValue(property, defaultValue);
		return value;
	}

	/**
	 * Gets the expression which defines the default query for this class.
	 * 
	 * @return the default query
	 */
	public Expression getDefaultExpression() {
		for (QueryDefinition queryDefn : getQueries()) {
			if (queryDefn.isDefault()) {
				return parseExpression(queryDefn.getExpression());
			}
		}
		return null;
	}

	/**
	 * Sets the default expression on the entity definition. It creates a Query definition for
	 * managing the default expression, and sets that query as the default.
	 * 
	 * @param defaultExpr the query
	 */
	public void setDefaultExpression(Expression defaultExpr) {
		Element e = null;
		if (defaultExpr != null) {
			e = defaultExpr.toXML();
		}
		// An existing default query has its expression replaced. Otherwise a new query named
		// "Default" is added. A null expression is stored as null.
		for (QueryDefinition queryDefn : getQueries()) {
			if (queryDefn.isDefault()) {
				queryDefn.setExpression(e);
				return;
			}
		}

		QueryDefinition queryDefn = (QueryDefinition) MetadataType.QUERY.newInstance(getRepository());
		queryDefn.setDefault(true);
		queryDefn.setExpression(e);
		queryDefn.setName("Default");
		addQuery(queryDefn);
	}

	public ServiceDefinition getDefaultCreateServiceDefinition(boolean forWebServices) {
		if (forWebServices) {
			return (ServiceDefinition) getValue(DEFAULT_CREATE_WEB_SERVICE);
		} else {
			return (ServiceDefinition) getValue(DEFAULT_CREATE_SERVICE);
		}
	}

	public CreateService<? extends Entity> getDefaultCreateService(boolean forWebServices,
			boolean createDefaultIfNoneSpecified) {
		ServiceDefinition svcDefn = getDefaultCreateServiceDefinition(forWebServices);
		// With no default configured, a new default service is returned only when asked for,
		// otherwise null. A configured but disabled default throws rather than being skipped.
		if (svcDefn == null) {
			if (createDefaultIfNoneSpecified) {
				return new DefaultCreateService<Entity>(new ServiceDefinition(this, ServiceType.CREATE));
			} else {
				return null;
			}
		}
		if (!svcDefn.isEnabled()) {
			throw new BaseRuntimeException("Requested service is disabled!");
		}
		return svcDefn.newCreateService();
	}

	public ServiceDefinition getDefaultUpdateServiceDefinition(boolean forWebServices) {
		if (forWebServices) {
			return (ServiceDefinition) getValue(DEFAULT_UPDATE_WEB_SERVICE);
		} else {
			return (ServiceDefinition) getValue(DEFAULT_UPDATE_SERVICE);
		}
	}

	public UpdateService<? extends Entity> getDefaultUpdateService(boolean forWebServices,
			boolean createDefaultIfNoneSpecified) {
		ServiceDefinition svcDefn = getDefaultUpdateServiceDefinition(forWebServices);
		if (svcDefn == null) {
			if (createDefaultIfNoneSpecified) {
				return new DefaultUpdateService<Entity>(new ServiceDefinition(this, ServiceType.UPDATE));
			} else {
				return null;
			}
		}
		if (!svcDefn.isEnabled()) {
			throw new BaseRuntimeException("Requested service is disabled!");
		}
		return svcDefn.newUpdateService();
	}

	public ServiceDefinition getDefaultDeleteServiceDefinition(boolean forWebServices) {
		if (forWebServices) {
			return (ServiceDefinition) getValue(DEFAULT_DELETE_WEB_SERVICE);
		} else {
			return (ServiceDefinition) getValue(DEFAULT_DELETE_SERVICE);
		}
	}

	public DeleteService<? extends Entity> getDefaultDeleteService(boolean forWebServices,
			boolean createDefaultIfNoneSpecified) {
		ServiceDefinition svcDefn = getDefaultDeleteServiceDefinition(forWebServices);
		if (svcDefn == null) {
			if (createDefaultIfNoneSpecified) {
				return new DefaultDeleteService<Entity>(new ServiceDefinition(this, ServiceType.DELETE));
			} else {
				return null;
			}
		}
		if (!svcDefn.isEnabled()) {
			throw new BaseRuntimeException("Requested service is disabled!");
		}
		return svcDefn.newDeleteService();
	}

	public ServiceDefinition getDefaultCreateServiceDefinition() {
		ServiceDefinition svcDefn = getDefaultCreateServiceDefinition(true);
		if (svcDefn == null) {
			svcDefn = getDefaultCreateServiceDefinition(false);
		}
		if (svcDefn == null) {
			// The lookup falls back in this order: the default web service, then the default local
			// service, then the first enabled service of the type in sorted order. If none is
			// found, a new unsaved definition is built for this entity.
			for (ServiceDefinition aSvcDefn : getServices(ServiceType.CREATE, false, false)) {
				svcDefn = aSvcDefn;
				break;
			}
			if (svcDefn == null) {
				svcDefn = new ServiceDefinition(this, ServiceType.CREATE);
			}
		}
		return svcDefn;
	}

	public ServiceDefinition getDefaultReadServiceDefinition() {
		ServiceDefinition svcDefn = getDefaultReadServiceDefinition(true);
		if (svcDefn == null) {
			svcDefn = getDefaultReadServiceDefinition(false);
		}
		if (svcDefn == null) {
			for (ServiceDefinition aSvcDefn : getServices(ServiceType.READ, false, false)) {
				svcDefn = aSvcDefn;
				break;
			}
			if (svcDefn == null) {
				svcDefn = new ServiceDefinition(this, ServiceType.READ);
			}
		}
		return svcDefn;
	}

	public ServiceDefinition getDefaultUpdateServiceDefinition() {
		ServiceDefinition svcDefn = getDefaultUpdateServiceDefinition(true);
		if (svcDefn == null) {
			svcDefn = getDefaultUpdateServiceDefinition(false);
		}

		if (svcDefn == null) {
			for (ServiceDefinition aSvcDefn : getServices(ServiceType.UPDATE, false, false)) {
				svcDefn = aSvcDefn;
				break;
			}
			if (svcDefn == null) {
				svcDefn = new ServiceDefinition(this, ServiceType.UPDATE);
			}
		}

		return svcDefn;
	}

	public ServiceDefinition getDefaultReadServiceDefinition(boolean forWebServices) {
		if (forWebServices) {
			return (ServiceDefinition) getValue(DEFAULT_READ_WEB_SERVICE);
		} else {
			return (ServiceDefinition) getValue(DEFAULT_READ_SERVICE);
		}
	}

	public ReadService<? extends Entity> getDefaultReadService(boolean forWebServices,
			boolean createDefaultIfNoneSpecified) {
		ServiceDefinition svcDefn = getDefaultReadServiceDefinition(forWebServices);
		if (svcDefn == null) {
			if (createDefaultIfNoneSpecified) {
				return new DefaultReadService<Entity>(new ServiceDefinition(this, ServiceType.READ));
			} else {
				return null;
			}
		}
		if (!svcDefn.isEnabled()) {
			throw new BaseRuntimeException("Requested service is disabled!");
		}
		return svcDefn.newReadService();
	}

	public void resetFieldValidators() {
		for (AttributeDefinition attributeDefn : getAttributes()) {
			attributeDefn.resetFieldValidators();
		}
	}

	/**
	 * Sets whether to use the entity's plural name for the entity's default URI name (true) or the
	 * simple class name (false).
	 * <p>
	 * The plural name is the default setting.
	 * 
	 * @param fromPlural whether to use the entity's plural name for the entity's default URI name
	 *            (true) or the simple class name (false)
	 */
	public static void setURIFromEntityPluralName(boolean fromPlural) {
		s_uriFromPlural = fromPlural;
	}

	/**
	 * The URI expression used for turning this entity's instances into resources.
	 * <p>
	 * By default, this is generated from the plural name or simple class name. The plural name is
	 * used by default. To change this behavior, call
	 * {@linkplain #setURIFromEntityPluralName(boolean)}.
	 * 
	 * @return The URI expression used for turning this entity's instances into resources (must start
	 *         and end with slashes).
	 */
	public synchronized String getURI() {
		// The URI is built once and cached. It comes from the plural name with spaces removed, in
		// lower case, and URL-encoded; or, when the static switch is off, from the plural of the
		// simple class name. It is always wrapped in slashes. For example, plural "Sales Orders"
		// gives "/salesorders/".
		if (_uri == null) {
			if (_uri == null) {
				if (s_uriFromPlural) {
					try {
						_uri = URLEncoder.encode(getPlural(false).toLowerCase().replaceAll(" ",
								""), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// This should never happen
						throw new BaseRuntimeException(e);
					}
				} else {
					_uri = StringUtil.getPlural(getSimpleClassName()).toLowerCase();
				}
			}

			if (!_uri.startsWith("/")) {
				_uri = "/" + _uri;
			}
			if (!_uri.endsWith("/")) {
				_uri += "/";
			}
		}
		return _uri;
	}

	/**
	 * A URI set here is stored as given, and getURI returns it without adding slashes.
	 */
	public void setURI(String uri) {
		_uri = uri;
	}

	/**
	 * A URL to this entity type's root resource in a REST API.
	 * 
	 * @param context The root URL of the resource holding the resources for this entity type
	 * @return A URL to the this entity type's root resource
	 */
	public URL getURL(URL context) {
		try {
			StringBuffer url = new StringBuffer();
			url.append(context.toExternalForm());
			if (!url.toString().endsWith("/")) {
				url.append("/");
			}
			// The leading slash of the URI is dropped because the context URL has already been
			// made to end with one.
			url.append(getURI().substring(1));
			return new URL(url.toString());
		} catch (MalformedURLException e) {
			throw new BaseRuntimeException(e);
		}
	}

	/**
	 * Gets the version attribute. If no attribute has been specified with the
	 * VERSION_IDENTIFIER role, it checks for MODIFICATION_DATE and returns that. If that isn't
	 * found, it returns null.
	 * 
	 * @return The version attribute
	 */
	public Attribute getVersionAttribute() {
		// The VERSION_IDENTIFIER role is preferred, with MODIFICATION_DATE as the fallback. Both
		// searches include inherited attributes.
		Attribute version = getAttribute(AttributeRole.VERSION_IDENTIFIER);
		if (version == null) {
			version = getAttribute(AttributeRole.MODIFICATION_DATE);
		}

		return version;
	}
	
	public synchronized boolean isMappedOrHasCustomEntityManager() {
		if (_mapped == null) {
			// Both flags are computed once. updateFrom resets only the mapped flag, so the
			// entity-manager check keeps its first result.
			_mapped = getTable() != null;
		}
		if (_hasCustomEntityManager == null) {
			_hasCustomEntityManager = !getEntityManagerClass().getName().equals(
					"com.ibm.tenx.db.impl.OpenJPAEntityManager");
		}
		return _mapped || _hasCustomEntityManager;
	}

	/**
	 * Whether the engine should attempt to resolve requests using the absolute URLs of resources
	 * in the resource chain.
	 * 
	 * @return always true
	 */
	public boolean supportsResourceChaining() {
		return true;
	}

	@Override
	public synchronized void updateFrom(MetadataElement other) {
		super.updateFrom(other);

		_mapped = null;

		// Refreshes the English message cache under the same keys the translating getters build,
		// so edited names and labels show up without reloading.
		MessageManager msgMgr = Message.getMessageManager();

		String entityId = getIdentifier().getId();

		// Put all translingual attributes in the cache
		updateMessageCache(msgMgr, entityId + ".name", NAME);
		updateMessageCache(msgMgr, entityId + ".plural", PLURAL);
		updateMessageCache(msgMgr, entityId + ".description", DESCRIPTION);

		String keyPrefix = entityId + ".attributes.";
		for (AttributeDefinition attributeDefn : getAttributes()) {
			updateMessageCache(msgMgr, keyPrefix, attributeDefn);
		}

		for (ActionDefinition actionDefn : getActions()) {
			if (actionDefn.shouldDisplayOnForms()) {
				String key = actionDefn.getIdentifier().getId() + ".label";
				updateMessageCache(msgMgr, key, actionDefn.getFormLabel(false));
			}
			if (actionDefn.shouldDisplayOnTables()) {
				String key = actionDefn.getIdentifier().getId() + ".tableLabel";
				updateMessageCache(msgMgr, key, actionDefn.getTableLabel(false));
			}
		}
		
		for (ServiceDefinition serviceDefn : getServices()) {
			String key = serviceDefn.getIdentifier().getId() + ".description";
			updateMessageCache(msgMgr, key, serviceDefn.getDescription(false));
			key = serviceDefn.getIdentifier().getId() + ".preconditionDescription";
			updateMessageCache(msgMgr, key, serviceDefn.getPreconditionDescription(false));
			key = serviceDefn.getIdentifier().getId() + ".responseDescription";
			updateMessageCache(msgMgr, key, serviceDefn.getResponseDescription(false));
			key = serviceDefn.getIdentifier().getId() + ".securityDescription";
			updateMessageCache(msgMgr, key, serviceDefn.getSecurityDescription(false));

			keyPrefix = serviceDefn.getIdentifier().getId() + ".inputs.";
			for (Attribute input : serviceDefn.getInputsInOrder(false)) {
				if (input instanceof AttributeDefinition) {
					updateMessageCache(msgMgr, keyPrefix, (AttributeDefinition) input);
				}
			}
		}

	}

	private void updateMessageCache(MessageManager msgMgr, String keyPrefix,
			AttributeDefinition attributeDefn) {
		// Put all translingual attributes in the cache
		updateMessageCache(msgMgr, keyPrefix, attributeDefn, AttributeDefinition.LABEL, "label");
		updateMessageCache(msgMgr, keyPrefix, attributeDefn, AttributeDefinition.COLUMN_LABEL,
				"columnLabel");
		updateMessageCache(msgMgr, keyPrefix, attributeDefn, AttributeDefinition.DESCRIPTION,
				"description");
		updateMessageCache(msgMgr, keyPrefix, attributeDefn, AttributeDefinition.NULL_TEXT, "nullText");
		updateMessageCache(msgMgr, keyPrefix, attributeDefn, AttributeDefinition.PLACEHOLDER,
				"placeholder");
		updateMessageCache(msgMgr, keyPrefix, attributeDefn, AttributeDefinition.COLUMN_LABEL,
				"columnLabel");

		for (ConstrainedValue cv : attributeDefn.getConstrainedValues()) {
			// Constrained values use their English display text as the last segment of the key.
			String key = keyPrefix + attributeDefn.getName() + "." + cv.getDisplay(false);
			updateMessageCache(msgMgr, key, cv.getDisplay(false));
		}

		for (ValidatorDefinition validatorDefn : attributeDefn.getValidatorDefinitions()) {
			String key = validatorDefn.getIdentifier().getId() + ".errorMsg";
			updateMessageCache(msgMgr, key, validatorDefn.getErrorMessage(null, null, false));
		}
	}

	private void updateMessageCache(MessageManager msgMgr, String key, String text) {
		if (text != null) {
			msgMgr.setText(new EnglishMessage(key, text), Locale.ENGLISH, text);
		}
	}

	private void updateMessageCache(MessageManager msgMgr, String keyPrefix,
			AttributeDefinition attributeDefn, MetadataProperty<String> prop, String propName) {
		// Null property values add no message, so existing translations are left in place.
		String text = StringUtil.toString(attributeDefn.getValue(prop));
		if (text != null) {
			msgMgr.setText(new EnglishMessage(keyPrefix + attributeDefn.getName() + "." + propName,
					text), Locale.ENGLISH, text);
		}
	}

	private void updateMessageCache(MessageManager msgMgr, String key, MetadataProperty<String> prop) {
		String text = StringUtil.toString(getValue(prop));
		if (text != null) {
			msgMgr.setText(new EnglishMessage(key, text), Locale.ENGLISH, text);
		}
	}

	/**
	 * Used for storing a reference to the entity's default create service.
	 * 
	 * @param svcDefn The service definition for the default create service
	 */
	public void setDefaultCreateService(ServiceDefinition svcDefn) {
		setValue(DEFAULT_CREATE_SERVICE, svcDefn);
	}

	/**
	 * Used for storing a reference to the entity's default create web service.
	 * 
	 * @param svcDefn The service definition to be used as the default create service
	 */
	public void setDefaultCreateWebService(ServiceDefinition svcDefn) {
		setValue(DEFAULT_CREATE_WEB_SERVICE, svcDefn);
	}

	/**
	 * Used for storing a reference to the entity's default read service.
	 * 
	 * @param svcDefn The service definition to be used as the default read service
	 */
	public void setDefaultReadService(ServiceDefinition svcDefn) {
		setValue(DEFAULT_READ_SERVICE, svcDefn);
	}

	/**
	 * Used for storing a reference to the entity's default read web service.
	 * 
	 * @param svcDefn The service definition to be used as the default read service
	 */
	public void setDefaultReadWebService(ServiceDefinition svcDefn) {
		setValue(DEFAULT_READ_WEB_SERVICE, svcDefn);
	}

	/**
	 * Used for storing a reference to the entity's default update service.
	 * 
	 * @param svcDefn The service definition to be used as the default update service
	 */
	public void setDefaultUpdateService(ServiceDefinition svcDefn) {
		setValue(DEFAULT_UPDATE_SERVICE, svcDefn);
	}

	/**
	 * Used for storing a reference to the entity's default update web service.
	 * 
	 * @param svcDefn The service definition to be used as the default update service
	 */
	public void setDefaultUpdateWebService(ServiceDefinition svcDefn) {
		setValue(DEFAULT_UPDATE_WEB_SERVICE, svcDefn);
	}

	/**
	 * Used for storing a reference to the entity's default delete service.
	 * 
	 * @param svcDefn The service definition to be used as the default delete service
	 */
	public void setDefaultDeleteService(ServiceDefinition svcDefn) {
		setValue(DEFAULT_DELETE_SERVICE, svcDefn);
	}

	/**
	 * Used for storing a reference to the entity's default delete web service.
	 * 
	 * @param svcDefn The service definition to be used as the default delete service
	 */
	public void setDefaultDeleteWebService(ServiceDefinition svcDefn) {
		setValue(DEFAULT_DELETE_WEB_SERVICE, svcDefn);
	}

	public boolean isInterface() {
		return getBoolean(INTERFACE);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		EntityDefinition clone = (EntityDefinition) clone(getRepository());

		// The clone gets its own name index, so adding attributes to the clone does not change
		// this definition's lookups.
		clone._attributesByName = new HashMap<String, AttributeDefinition>(_attributesByName);

		return clone;
	}

	/**
	 * @return a type proxy if the type is registered with the metadata manager, otherwise this
	 */
	private Object writeReplace() {
		// A definition registered with the metadata manager is serialized as a proxy by class
		// name. An unregistered one is serialized whole.
		try {
			MetadataManager.getInstance().getType(getClassName());
			return new TypeProxy(getClassName());
		} catch (Throwable t) {
			// Not registered; serialize this definition itself
		}

		return this;
	}

	private final static class TenantAttributeFilter extends NonCollectionsAttributeFilter {

		@Override
		public void validate(Attribute attribute) throws ValidationException {
			super.validate(attribute);

			MetadataRepository repository = null;

			if (attribute instanceof AttributeDefinition) {
				repository = ((AttributeDefinition) attribute).getRepository();
			} else {
				// A dotted tenant attribute is checked through the repository of the first
				// attribute in its chain. The chain's resulting type must equal the repository's
				// tenant type.
				repository = ((AttributeDefinition) ((AttributeChain) attribute).getAttributes(false)
						.get(0)).getRepository();
			}

			Type tenantType = null;
			try {
				tenantType = repository.getTenantType();
			} catch (Throwable t) {
				throw new ValidationException("No entity found implementing the "
						+ Tenant.class.getName() + " interface!");
			}
			if (!attribute.getType().equals(tenantType)) {
				throw new ValidationException(
						"Tenant attribute must end with an attribute of type Tenant (an entity that implements the "
								+ Tenant.class.getName() + " interface).");
			}
		}
	}

	@Override
	public String toString() {
		return getSimpleClassName();
	}
}
