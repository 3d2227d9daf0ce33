package com.ibm.tenx.db.metadata;

import com.ibm.tenx.app.security.EntityPermission;
import com.ibm.tenx.app.security.EntitySecurityManager;
import com.ibm.tenx.app.ui.expression.ExpressionField;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.Grantable;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.i18n.EnglishMessage;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.EntityOperation;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.action.EntityAction;
import com.ibm.tenx.db.metadata.property.BooleanProperty;
import com.ibm.tenx.db.metadata.property.ExpressionProperty;
import com.ibm.tenx.db.metadata.property.JavaIdentifierFormat;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;
import com.ibm.tenx.db.metadata.property.UndeclaredInputsProperty;
import com.ibm.tenx.db.svc.impl.DefaultCreateService;
import com.ibm.tenx.db.svc.impl.DefaultDeleteService;
import com.ibm.tenx.db.svc.impl.DefaultReadService;
import com.ibm.tenx.db.svc.impl.DefaultUpdateService;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.StringField;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract parent for all operations defined on an entity, such as services and actions.
 */
public abstract class OperationDefinition extends MetadataElement implements Grantable {

    /** Java class name to implement this service */
    public static final StringProperty CLASS_NAME = new StringProperty(MetadataType.OPERATION,
            "class-name", MetadataMessages.IMPLEMENTATION, true, 200,
            new JavaIdentifierFormat(MetadataMessages.CLASS_NAME));

    /** Operation description */
    public static final StringProperty DESCRIPTION = new StringProperty(MetadataType.OPERATION,
            "description", null, MetadataMessages.DESCRIPTION, false, Short.MAX_VALUE, null,
            StringField.EditorType.RICH_TEXT_AREA, null);

    /** Whether operation is enabled */
    public static final BooleanProperty ENABLED = new BooleanProperty(MetadataType.OPERATION,
            "enabled", MetadataMessages.ENABLED, false);

    /** Whether operation is exposed as a web service */
    public static final BooleanProperty EXPOSE_AS_A_WEB_SERVICE = new BooleanProperty(
            MetadataType.OPERATION, "expose-as-a-web-service",
            MetadataMessages.EXPOSE_AS_A_WEB_SERVICE);

    /** Whether operation is exposed through a parent entity */
    public static final BooleanProperty EXPOSE_THROUGH_PARENT = new BooleanProperty(
            MetadataType.OPERATION, "expose-through-parent",
            MetadataMessages.EXPOSE_THROUGH_PARENT, false);

    /** Whether operation's media type should include versioning */
    public static final BooleanProperty INCLUDE_VERSION = new BooleanProperty(MetadataType.OPERATION,
            "include-version", MetadataMessages.INCLUDE_VERSION);

    /** Operation inputs */
    public static final ListProperty<AttributeDefinition> INPUTS = new ListProperty<AttributeDefinition>(
            MetadataType.OPERATION, "inputs", MetadataMessages.INPUTS, MetadataType.ATTRIBUTE);

    /** Operation input sequence */
    public static final StringProperty INPUT_SEQUENCE = new StringProperty(MetadataType.OPERATION,
            "input-sequence", MetadataMessages.SEQUENCE, false);

    /** Whether or not to allow expressions in the input fields */
    public static final BooleanProperty INPUT_EXPRESSION_ENABLED = new BooleanProperty(
            MetadataType.OPERATION, "input-expression-enabled",
            MetadataMessages.INPUT_EXPRESSION_ENABLED);

    /** Java interface name to implement this service */
    public static final StringProperty INTERFACE = new StringProperty(MetadataType.OPERATION,
            "interface", MetadataMessages.INTERFACE, true, 200, new JavaIdentifierFormat(
                    MetadataMessages.INTERFACE));

    /** The media type for this operation */
    public static final StringProperty MEDIA_TYPE = new StringProperty(MetadataType.OPERATION,
            "media-type", MetadataMessages.MEDIA_TYPE, true);

    /** Operation name */
    public static final StringProperty NAME = new StringProperty(MetadataType.OPERATION, "name",
            MetadataMessages.NAME, true);

    /** Operation precondition */
    public static final ExpressionProperty PRECONDITION = new ExpressionProperty(
            MetadataType.OPERATION, "precondition", MetadataMessages.PRECONDITION, false,
            ExpressionField.EditorType.POPUP);

    /** Operation precondition description */
    public static final StringProperty PRECONDITION_DESCRIPTION = new StringProperty(
            MetadataType.OPERATION, "precondition-description", null,
            MetadataMessages.PRECONDITION_DESCRIPTION, false, Short.MAX_VALUE, null,
            StringField.EditorType.RICH_TEXT_AREA, null);

    /** Operation response description */
    public static final StringProperty RESPONSE_DESCRIPTION = new StringProperty(
            MetadataType.OPERATION, "response-description", null,
            MetadataMessages.RESPONSE_DESCRIPTION, false, Short.MAX_VALUE, null,
            StringField.EditorType.RICH_TEXT_AREA, null);

    /** Whether operation's media type should require versioning */
    public static final BooleanProperty REQUIRE_VERSION = new BooleanProperty(
            MetadataType.OPERATION, "require-version", MetadataMessages.REQUIRE_VERSION);

    /** Operation security description */
    public static final StringProperty SECURITY_DESCRIPTION = new StringProperty(
            MetadataType.OPERATION, "security-description", null,
            MetadataMessages.SECURITY_DESCRIPTION, false, Short.MAX_VALUE, null,
            StringField.EditorType.RICH_TEXT_AREA, null);

    /** Description for use in SDKs generated for this operation */
    public static final StringProperty SDK_DESCRIPTION = new StringProperty(MetadataType.OPERATION,
            "sdk-description", null, MetadataMessages.SDK_DESCRIPTION, false, Short.MAX_VALUE, null,
            StringField.EditorType.RICH_TEXT_AREA, null);

    /** Determines how unspecified inputs are validated */
    public static final UndeclaredInputsProperty UNDECLARED_INPUTS = new UndeclaredInputsProperty();

    /** Java class name the generated operation class extends, instead of the default one */
    public static final StringProperty SUPERCLASS = new StringProperty(MetadataType.OPERATION,
            "superclass", MetadataMessages.SUPERCLASS, false, 200, new JavaIdentifierFormat(
                    MetadataMessages.SUPERCLASS));

    /** The name to use for this operation */
    public static final StringProperty URI_NAME = new StringProperty(MetadataType.OPERATION,
            "uri-name", MetadataMessages.URI_NAME, true, 100, new JavaIdentifierFormat(
                    MetadataMessages.URI_NAME));


    static {
        CLASS_NAME.setEditorType(StringField.EditorType.TEXT_BOX);

        DESCRIPTION.setNullText(CoreMessages.NONE);

        INTERFACE.setEditorType(StringField.EditorType.TEXT_BOX);

        SUPERCLASS.setEditorType(StringField.EditorType.TEXT_BOX);

        PRECONDITION_DESCRIPTION.setNullText(MetadataMessages.AUTO_GENERATED);
        PRECONDITION_DESCRIPTION.setPlaceholder(MetadataMessages.TYPE_DESCRIPTION_TO_OVERRIDE);

        RESPONSE_DESCRIPTION.setNullText(MetadataMessages.AUTO_GENERATED);
        RESPONSE_DESCRIPTION.setPlaceholder(MetadataMessages.TYPE_DESCRIPTION_TO_OVERRIDE);

        SECURITY_DESCRIPTION.setNullText(MetadataMessages.AUTO_GENERATED);
        SECURITY_DESCRIPTION.setPlaceholder(MetadataMessages.TYPE_DESCRIPTION_TO_OVERRIDE);
    }


    private ListProperty<? extends OperationDefinition> _listProperty;
    private Identifier _id;


    /**
     * Constructs an empty operation definition
     * 
     * @param type the type of the operation definition
     * @param repository the repository for the operation
     * @param listProperty the list property for the operation
     */
    protected OperationDefinition(MetadataType type, MetadataRepository repository,
            ListProperty<? extends OperationDefinition> listProperty) {
        super(type, repository);

        _listProperty = listProperty;
    }


    @Override
    public Identifier getIdentifier() {
        // The identifier is cached and built as "<entity id>.<list property name>.<untranslated
        // name>". For example, entity "app.Order", list "actions" and name "ship" give
        // "app.Order.actions.ship". The untranslated name must be used here because translation in
        // getName itself needs this identifier.
        if (_id == null) {
            _id = new Identifier(getEntityDefinition().getIdentifier().getId() + "."
                    + _listProperty.getName() + "." + getName(false));
        }

        return _id;
    }


    @Override
    public void setValue(MetadataProperty<?> property, Object value) {
        super.setValue(property, value);

        // Any property change clears the cached identifier, since a change to NAME alters it; it
        // is rebuilt on the next call to getIdentifier.
        _id = null;
    }


    /**
     * Determines if this operation is exposed through the parent entity
     * 
     * @return <code>true</code> if this operation is exposed through the parent entity
     */
    public boolean isExposedThroughParent() {
        return getValue(EXPOSE_THROUGH_PARENT);
    }


    @Override
    public void setDefaults() {
        super.setDefaults();

        setEnabled(true);
    }


    /**
     * Gets the name for this operation
     * 
     * @return name the name for this operation
     */
    public String getName() {
        return getName(true);
    }


    /**
     * Gets the name for this operation
     * 
     * @param translated whether to return a translated name, if it exists
     * @return the operation name
     */
    public String getName(boolean translated) {
        String name = getValue(NAME);

        // Translation needs the identifier, which needs a parent entity, so a detached operation
        // always returns its raw NAME value.
        if (getParent() != null && translated) {
            String msgKey = getIdentifier().getId() + ".name";

            // The stored name is the English fallback under the key "<identifier>.name" when no
            // translation exists.
            name = new EnglishMessage(msgKey, name).translate();
        }

        return name;
    }


    /**
     * Gets the description for generated SDKs.
     */
    public String getSDKDescription() {
        return getValue(SDK_DESCRIPTION);
    }


    /**
     * Sets the name for this operation
     * 
     * @param name the operation name
     */
    public void setName(String name) {
        setValue(NAME, name);
    }


    /**
     * Gets the description for this operation
     * 
     * @return the description for this operation
     */
    public String getDescription() {
        return getDescription(true);
    }


    /**
     * Gets the description for this operation
     * 
     * @param translated whether to return currently translated description
     * @return the description for this operation
     */
    public String getDescription(boolean translated) {
        String description = getValue(DESCRIPTION);

        // Unlike getName, this does not check for a parent, so asking for a translated description
        // on an operation with no parent entity fails while the identifier is built.
        if (translated) {
            String msgKey = getIdentifier().getId() + ".description";

            description = new EnglishMessage(msgKey, description).translate();
        }

        return description;
    }


    /**
     * Sets the description for this
     * 
     * @param description the description for this operation
     */
    public void setDescription(String description) {
        setValue(DESCRIPTION, description);
    }


    /**
     * Gets the description for this operation's precondition
     * 
     * @return the operation's precondition description
     */
    public String getPreconditionDescription() {
        return getPreconditionDescription(true);
    }


    /**
     * Gets the description for this operation's precondition
     * 
     * @param translated whether to return currently translated description
     * @return the operation's precondition description
     */
    public String getPreconditionDescription(boolean translated) {
        String description = getValue(PRECONDITION_DESCRIPTION);

        if (translated) {
            // The key ends in ".preconditionDescription"; the stored value, possibly null, is the
            // English fallback.
            String msgKey = getIdentifier().getId() + ".preconditionDescription";

            description = new EnglishMessage(msgKey, description).translate();
        }

        return description;
    }


    /**
     * Gets the description for the operation's response
     * 
     * @return the operation's response description
     */
    public String getResponseDescription() {
        return getResponseDescription(true);
    }


    /**
     * Gets the description for the operation's response
     * 
     * @param translated whether to return currently translated description
     * @return the operation's response description
     */
    public String getResponseDescription(boolean translated) {
        String description = getValue(RESPONSE_DESCRIPTION);

        if (translated) {
            // The key ends in ".responseDescription"; the stored value is the English fallback.
            String msgKey = getIdentifier().getId() + ".responseDescription";

            description = new EnglishMessage(msgKey, description).translate();
        }

        return description;
    }


    /**
     * Gets the security description for the operation.
     */
    public String getSecurityDescription() {
        return getSecurityDescription(true);
    }


    /**
     * Gets the security description for the operation.
     */
    public String getSecurityDescription(boolean translated) {
        String description = getValue(SECURITY_DESCRIPTION);

        if (translated) {
            // The key ends in ".securityDescription"; the stored value is the English fallback.
            String msgKey = getIdentifier().getId() + ".securityDescription";

            description = new EnglishMessage(msgKey, description).translate();
        }

        return description;
    }


    /**
     * Gets the name of the implementing class
     * 
     * @return the name of the implementing class
     */
    public String getClassName() {
        return getValue(CLASS_NAME);
    }


    /**
     * Sets the name of the implementing class
     * 
     * @param className the new class name
     */
    public void setClassName(String className) {
        setValue(CLASS_NAME, className);
    }


    /**
     * Gets the name of the class the generated operation class extends
     * 
     * @return the superclass name, or <code>null</code> for the default one
     */
    public String getSuperclass() {
        return getValue(SUPERCLASS);
    }


    /**
     * Gets the name of the implementing interface
     * 
     * @return the name of the implementing interface
     */
    public String getInterface() {
        return (String) getValue(INTERFACE);
    }


    /**
     * Set the name of the implementing interface
     * 
     * @param interfaceName the name of the implementing interface
     */
    public void setInterface(String interfaceName) {
        setValue(INTERFACE, interfaceName);
    }


    Class<?> getJavaInterface() {
        try {
            String interfaceName = getInterface();
            // The interface is loaded through the thread context class loader, so it resolves
            // against the calling thread's loader rather than this class's loader.
            // ClassNotFoundException is rethrown unchecked.
            return Thread.currentThread().getContextClassLoader().loadClass(interfaceName);
        } catch (ClassNotFoundException e) {
            throw new BaseRuntimeException(e);
        }
    }


    Class<?> getJavaClass() {
        try {
            String className = getClassName();
            // The class is loaded through the thread context class loader; an unknown class name
            // surfaces as a BaseRuntimeException.
            return Thread.currentThread().getContextClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            throw new BaseRuntimeException(e);
        }
    }


    /**
     * Determines whether this operation is enabled
     * 
     * @return <code>true</code> if the operation is enabled
     */
    public boolean isEnabled() {
        return getValue(ENABLED);
    }


    /**
     * Sets whether this operation is enabled
     * 
     * @param enabled <code>true</code> if this operation is enabled
     */
    public void setEnabled(boolean enabled) {
        setValue(ENABLED, enabled);
    }


    /**
     * Gets the way that unspecified inputs should be validated.
     * 
     * @return Settings that determine how unspecified inputs are validated
     */
    public UndeclaredInputs getUndeclaredInputs() {
        return getValue(UNDECLARED_INPUTS);
    }


    /**
     * Sets how unspecified service inputs are validated.
     * 
     * @param undeclaredInputs Settings that determine how unspecified inputs are validated
     */
    public void setUndeclaredInputs(UndeclaredInputs undeclaredInputs) {
        setValue(UNDECLARED_INPUTS, undeclaredInputs);
    }


    /**
     * Determines whether operation's media type should include versioning.
     * 
     * @return whether operation's media type should include versioning
     */
    public boolean includesVersion() {
        return getValue(INCLUDE_VERSION);
    }


    /**
     * Sets whether operation's media type should include versioning.
     * 
     * @param includeVersion whether operation's media type should include versioning
     */
    public void setIncludeVersion(boolean includeVersion) {
        setValue(INCLUDE_VERSION, includeVersion);
    }


    /**
     * Determines whether operation's media type should require versioning.
     * 
     * @return whether operation's media type should require versioning
     */
    public boolean requiresVersion() {
        return getValue(REQUIRE_VERSION);
    }


    /**
     * Sets whether operation's media type should require versioning.
     * 
     * @param requireVersion whether operation's media type should require versioning
     */
    public void setRequireVersion(boolean requireVersion) {
        setValue(REQUIRE_VERSION, requireVersion);
    }


    /**
     * Determines whether this operation is exposed as a web service
     * 
     * @return <code>true</code> if this operation is exposed as a web service
     */
    public boolean isExposedAsWebService() {
        return getValue(EXPOSE_AS_A_WEB_SERVICE);
    }


    /**
     * Sets whether this operation is exposed as a web service
     * 
     * @param exposeAsWebService <code>true</code> if this operation is exposed as a web service
     */
    public void setExposeAsWebService(boolean exposeAsWebService) {
        setValue(EXPOSE_AS_A_WEB_SERVICE, exposeAsWebService);
    }


    /**
     * Gets the inputs for this operation
     * 
     * @return the inputs for this operation
     */
    protected List<AttributeDefinition> getInputs() {
        return getValue(INPUTS);
    }


    /**
     * Get an input by name
     * 
     * @param name the input name
     * @param resolveDerived Whether or not to return the attribute upon which this one is derived
     *            (if this one proxies another)
     * 
     * @return the input
     * @throws BaseRuntimeException if no input with the given name exists
     */
    public Attribute getInput(String name, boolean resolveDerived) {
        // Matching on the exact, case-sensitive name returns the first match; an unknown name
        // throws instead of returning null.
        for (Attribute input : getInputs()) {
            if (input.getName().equals(name)) {

                // If proxying, use the attribute this one proxies to
                if (resolveDerived && input.isDerived()) {
                    // A derived input is wrapped so that it takes its metadata from the attribute
                    // it derives from, while keeping its own name and any values it overrides.
                    input = new OperationInput((AttributeDefinition) input);
                }

                return input;
            }
        }

        throw new BaseRuntimeException("Unrecognized input: " + name);
    }


    /**
     * Determines if an input is explicitly declared for this operation
     * 
     * @param name the input name
     */
    public boolean declaresInput(String name) {
        for (AttributeDefinition attrDef : getInputs()) {
            if (attrDef.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Determines whether expressions are enabled for this operation's input properties
     * 
     * @return whether expressions are enabled for this operation's input properties
     */
    public Boolean isInputExpressionEnabled() {
        return (Boolean) getValue(INPUT_EXPRESSION_ENABLED);
    }


    /**
     * Sets whether expressions are enabled for this operation's input properties
     * 
     * @param inputExpressionEnabled whether expressions are enabled for this operation's input
     *            properties
     */
    public void setInputExpressionEnabled(Boolean inputExpressionEnabled) {
        setValue(INPUT_EXPRESSION_ENABLED, inputExpressionEnabled);
    }


    /**
     * Gets the operation input sequence
     * 
     * @return the operation input sequence
     */
    public String getInputSequence() {
        return (String) getValue(INPUT_SEQUENCE);
    }


    /**
     * Sets the operation input sequence
     * 
     * @param inputSequence the operation input sequence
     */
    protected void setInputSequence(String inputSequence) {
        setValue(INPUT_SEQUENCE, inputSequence);
    }


    /**
     * Gets all of the operation inputs using the currently stored sequence.
     * 
     * @param resolveDerivedInputs Whether or not to resolve derived inputs to the attribute from
     *            which they are derived
     * 
     * @return the operation inputs in the correct sequence
     */
    public List<Attribute> getInputsInOrder(boolean resolveDerivedInputs) {
        // If two inputs share a name, only the last one is kept here, so duplicates appear once in
        // the result.
        Map<String, AttributeDefinition> inputsByName = new HashMap<String, AttributeDefinition>();
        for (AttributeDefinition attrDefn : getInputs()) {
            inputsByName.put(attrDefn.getName(), attrDefn);
        }

        List<Attribute> inputsInOrder = new ArrayList<Attribute>();
        String inputSequence = getInputSequence();
        if (inputSequence != null) {
            // The sequence is a comma-separated list of names with no trimming, so "a, b" does not
            // match an input named "b". Removing each entry as it is used means a name listed
            // twice is added only once, and unknown names are skipped.
            for (String inputName : inputSequence.split(",")) {
                Attribute input = inputsByName.remove(inputName);

                if (input != null) {

                    // If proxying, use the attribute this one proxies to
                    if (resolveDerivedInputs && input.isDerived()) {
                        input = new OperationInput((AttributeDefinition) input);
                    }

                    inputsInOrder.add(input);
                }
            }
        }

        // Inputs missing from the sequence are appended after the ordered ones in HashMap order,
        // which is not stable. With inputs a, b, c and sequence "c,a", the result is c, a and then
        // b.
        for (Attribute input : inputsByName.values()) {

            // If proxying, use the attribute this one proxies to
            if (resolveDerivedInputs && input.isDerived()) {
                input = new OperationInput((AttributeDefinition) input);
            }

            inputsInOrder.add(input);
        }

        return inputsInOrder;
    }


    /**
     * Sets the inputs for this operation.
     * 
     * @param inputs the inputs for this operation
     */
    public void setInputs(List<AttributeDefinition> inputs) {

        // Remove all of the current input definitions
        removeAllElements(INPUTS);

        // The sequence is rebuilt from the given list so that getInputsInOrder returns it in the
        // same order. A null or empty list clears every input and stores an empty sequence, not
        // null.
        StringBuffer inputSequence = new StringBuffer();
        if (inputs != null) {

            // Add the given input definitions
            for (AttributeDefinition attributeDefn : inputs) {
                addElement(INPUTS, attributeDefn);

                if (inputSequence.length() > 0) {
                    inputSequence.append(',');
                }
                inputSequence.append(attributeDefn.getName());
            }
        }

        // Reset the input sequence for the added input fields
        setInputSequence(inputSequence.toString());
    }


    /**
     * Gets the entity that contains the operation definition
     * 
     * @return the entity that contains the operation definition
     */
    public EntityDefinition getEntityDefinition() {
        return (EntityDefinition) getParent();
    }


    /**
     * Add a new input attribute to the operation.
     * 
     * @param input the operation input
     */
    public void addInput(AttributeDefinition input) {
        addInput(input, false);
    }


    /**
     * Add a new input attribute to the operation.
     * 
     * @param input the operation input
     * @param link whether to link the inputs
     */
    public void addInput(AttributeDefinition input, boolean link) {
        // Link to the incoming input through a derived attribute
        if (link) {
            // Linking adds a new DERIVED attribute instead of the given one. Its mapping is
            // "<declaring entity id>.<input name>", it has the same name and type, and its parent
            // is this operation.
            AttributeDefinition linked = new AttributeDefinition(getRepository());
            linked.setMappingType(MappingType.DERIVED);
            linked.setName(input.getName());
            linked.setType(input.getType());
            linked.setMapping(input.getDeclaredBy().getIdentifier().getId() + "."
                    + input.getName());
            linked.setParent(this);
            input = linked;
        }

        // Add to the inputs list
        addElement(INPUTS, input);
    }


    /**
     * Gets the operations execution precondition.
     * 
     * @param includeRbsEnablement Whether or not to include row-based security enablement checks
     *            for any target instance
     * @return The operations execution precondition, possibly <code>null</code>
     */
    public Expression getPrecondition(boolean includeRbsEnablement) {
        Expression precondition = getValue(PRECONDITION);
        // Row-based permission expressions are ANDed with the declared precondition. The declared
        // precondition may be null, and the result may still be null depending on what
        // Expression.and does with null operands.
        if (includeRbsEnablement) {
            EntityPermission entityPerm = EntitySecurityManager.getPermission(getEntityDefinition());
    
            if (this instanceof ServiceDefinition) {
                switch (((ServiceDefinition) this).getType()) {
                // Only delete and update services act on an existing target instance, so only they
                // get the entity's delete or update expression.
                case DELETE:
                    precondition = Expression.and(precondition, entityPerm.getDeleteExpression());
                    break;
                case UPDATE:
                    precondition = Expression.and(precondition, entityPerm.getUpdateExpression());
                    break;
                default:
                    // All other services do not require target instance checks
                }
            } else if (this instanceof ActionDefinition) {
                precondition = Expression.and(precondition,
                        entityPerm.getEnablementExpression((ActionDefinition) this));
            } else {
                // Only services and actions are supported here; any other subclass fails when
                // enablement checks are requested.
                throw new BaseRuntimeException();
            }
        }

        return precondition;
    }


    /**
     * Get the media type for this operation.
     * 
     * @return the media type for this operation
     */
    public String getMediaType() {
        return getValue(MEDIA_TYPE);
    }


    /**
     * Set the media type for this operation.
     * 
     * @param mediaType the media type for this operation
     */
    public void setMediaType(String mediaType) {
        setValue(MEDIA_TYPE, mediaType);
    }


    /**
     * Get the name to use for this operation.
     * 
     * @return the name to use for this operation
     */
    public String getUriName() {
        return getValue(URI_NAME);
    }


    /**
     * Set the name to use for this operation.
     * 
     * @param uriName the name to use for this operation
     */
    public void setUriName(String uriName) {
        setValue(URI_NAME, uriName);
    }


    @Override
    protected void finalizeReferences() {
        // The precondition is parsed from the source XML only at this point, because parsing needs
        // the entity definition, which must already be resolved. The element must have exactly one
        // child, the expression root; otherwise this throws.
        if (_sourceElement.hasChild(PRECONDITION.getName())) {
            Element element = (Element) _sourceElement.getChild(PRECONDITION.getName());
            if (element.getChildCount() != 1) {
                throw new BaseRuntimeException();
            }

            Element exprRoot = element.getChild(0);

            setValue(PRECONDITION, Expression.parseExpression(getEntityDefinition(), exprRoot));
        }

        // The superclass finalization runs after the precondition has been set.
        super.finalizeReferences();
    }


    /**
     * Gets the HTTP request methods that are supported by this operation.
     * 
     * @return the HTTP request methods that are supported by this operation
     */
    public abstract Collection<RequestMethod> getSupportedMethods();


    /**
     * Gets the primary HTTP request method for this operation.
     * 
     * @return the primary HTTP request method for this operation
     */
    public abstract RequestMethod getPrimaryMethod();


    /**
     * Determine if the current interface is the default one for the superclass.
     */
    public abstract boolean isDefaultInterface();


    /**
     * Determine if the current implementation is the superclass's default implementation.
     */
    public abstract boolean isDefaultImplementation();


    /**
     * Gets the URL for this operation.
     * 
     * @param baseURL the base URL to use for the application
     * @return the URL for this operation
     */
    public abstract URL getURL(URL baseURL);


    /**
     * {@inheritDoc}
     */
    public abstract boolean isGranted();


    /**
     * Gets the name of the method for this EntityOperation.
     * 
     * @return The name of the method for this entity operation
     */
    public abstract String getMethodName();


    @Override
    public String toString() {
        return getName();
    }

    /**
     * A proxy attribute that changes the display name of the input to what the current operation
     * defined.
     */
    public static final class OperationInput extends AttributeProxy {
        private AttributeDefinition _input;


        /**
         * Construct a proxy to attribute
         * 
         * @param input an attribute whose info to proxy
         */
        public OperationInput(AttributeDefinition input) {
            // The proxy is declared by the entity that owns the fully resolved source attribute,
            // but it keeps the input's own name.
            super(input.getDerivedFromAttribute(true).getDeclaredBy(), input.getName());
            _input = input;
            setRealAttribute(input.getDerivedFromAttribute(true));
        }


        /*
         * (non-Javadoc)
         * @see com.ibm.tenx.db.metadata.AttributeProxy#getValue(com.ibm.tenx.db.metadata.MetadataProperty)
         */
        @SuppressWarnings("unchecked")
        @Override
        public synchronized <E> E getValue(MetadataProperty<E> property) {
            // Properties the input sets explicitly take precedence; all others fall through to the
            // resolved attribute.
            if (_input.isOverridden(property)) {
                return _input.getValue(property);
            }

            return super.getValue(property);
        }


        /*
         * (non-Javadoc)
         * @see com.ibm.tenx.db.metadata.Attribute#isRequired()
         */
        @Override
        public boolean isRequired() {
            // A REQUIRED value overridden on the input wins; this is the one property listed by
            // getOverridableInputProperties.
            if (_input.isOverridden(AttributeDefinition.REQUIRED)) {
                return _input.isRequired();
            }

            return super.isRequired();
        }


        /*
         * (non-Javadoc)
         * @see com.ibm.tenx.db.metadata.AttributeProxy#createField(com.ibm.tenx.db.metadata.
         * FieldType)
         */
        @Override
        public Field<?> createField(FieldType fieldType) {
            Field<?> field = super.createField(fieldType);
            // Fields built by the proxy are forced to use the input-aware required flag rather
            // than the one on the real attribute.
            field.setRequired(isRequired());
            return field;
        }


        /*
         * (non-Javadoc)
         * @see com.ibm.tenx.db.metadata.Attribute#getLabel()
         */
        @Override
        public String getLabel() {
            // Labels come from the attribute one derivation step back (false), not from the fully
            // resolved one used for the other metadata.
            return _input.getDerivedFromAttribute(false).getLabel();
        }


        /*
         * (non-Javadoc)
         * @see com.ibm.tenx.db.metadata.AttributeProxy#getColumnLabel()
         */
        @Override
        public String getColumnLabel() {
            return _input.getDerivedFromAttribute(false).getColumnLabel();
        }
    }


    /**
     * Gets the input properties, defined on {@link AttributeDefinition}, that may be overridden by
     * an input proxying an attribute.
     * 
     * @return The overridable input properties
     */
    public static List<MetadataProperty<?>> getOverridableInputProperties() {
        // The list is newly allocated on every call, so callers may change it; it currently holds
        // only REQUIRED.
        List<MetadataProperty<?>> overridableProperties = new ArrayList<MetadataProperty<?>>(1);

        overridableProperties.add(AttributeDefinition.REQUIRED);

        return overridableProperties;
    }


    /**
     * Returns the name of the client-side Java package to which this operation's classes should be
     * generated.
     */
    public String getClientPackage() {
        String defaultEntityPkg = null;
        try {
            defaultEntityPkg = getRepository().getDefaultProperties().getDefaultEntityPackage();
        } catch (BaseException e) {
            throw new BaseRuntimeException(e);
        }
        // The client package replaces the last segment of the default entity package with
        // "client.<entity simple name, lowercase>". For example, "com.acme.entity" and entity
        // Order give "com.acme.client.order". A package with no dot is rejected.
        int index = defaultEntityPkg.lastIndexOf(".");

        if (index == -1) {
            throw new BaseRuntimeException("Invalid entity package: " + defaultEntityPkg);
        }

        return defaultEntityPkg.substring(0, index) + ".client."
                + getEntityDefinition().getSimpleClassName().toLowerCase();
    }


    /**
     * Returns the name of the client-side Java class which sends requests to the server to perform
     * this operation.
     */
    public String getClientClassName() {
        String simpleInterfaceClassName = ClassUtil.getSimpleName(getInterface());
        String simpleClassName = simpleInterfaceClassName + "Request";

        // Try to clean up default service requests
        if (this instanceof ServiceDefinition) {
            // The trailing "Service" is dropped: "OrderServiceRequest" becomes "OrderRequest".
            // After that, bare CRUD names get the entity name added, so "ReadServiceRequest" for
            // Order becomes "ReadOrdersRequest", which uses the plural for reads.
            int index = simpleClassName.lastIndexOf("ServiceRequest");
            if (index != -1) {
                simpleClassName = simpleClassName.substring(0, index) + "Request";
            }

            if (simpleClassName.equals("CreateRequest")) {
                simpleClassName = "Create" + getEntityDefinition().getSimpleClassName() + "Request";
            } else if (simpleClassName.equals("ReadRequest")) {
                simpleClassName = "Read"
                        + StringUtil.getPlural(getEntityDefinition().getSimpleClassName())
                        + "Request";
            } else if (simpleClassName.equals("UpdateRequest")) {
                simpleClassName = "Update" + getEntityDefinition().getSimpleClassName() + "Request";
            } else if (simpleClassName.equals("DeleteRequest")) {
                simpleClassName = "Delete" + getEntityDefinition().getSimpleClassName() + "Request";
            }
        } else {
            // For actions, the trailing "Action" is dropped: "ShipActionRequest" becomes
            // "ShipRequest".
            int index = simpleClassName.lastIndexOf("ActionRequest");
            if (index != -1) {
                simpleClassName = simpleClassName.substring(0, index) + "Request";
            }
        }

        return getClientPackage() + "." + simpleClassName;
    }


    /**
     * Returns the fully qualified name of the client-side example class for this operation.
     */
    public String getClientExampleClassName() {
        String simpleClassName = getExampleClassName();
        return getClientPackage() + "." + simpleClassName;
    }


    /**
     * Returns the simple name of the example class for this operation.
     */
    public String getExampleClassName() {
        String simpleInterfaceClassName = ClassUtil.getSimpleName(getInterface());
        String simpleClassName = simpleInterfaceClassName + "Example";

        // Try to clean up default service examples
        if (this instanceof ServiceDefinition) {
            // These are the same renaming rules as getClientClassName, with the suffix "Example"
            // instead of "Request".
            int index = simpleClassName.lastIndexOf("ServiceExample");
            if (index != -1) {
                simpleClassName = simpleClassName.substring(0, index) + "Example";
            }

            if (simpleClassName.equals("CreateExample")) {
                simpleClassName = "Create" + getEntityDefinition().getSimpleClassName() + "Example";
            } else if (simpleClassName.equals("ReadExample")) {
                simpleClassName = "Read"
                        + StringUtil.getPlural(getEntityDefinition().getSimpleClassName())
                        + "Example";
            } else if (simpleClassName.equals("UpdateExample")) {
                simpleClassName = "Update" + getEntityDefinition().getSimpleClassName() + "Example";
            } else if (simpleClassName.equals("DeleteExample")) {
                simpleClassName = "Delete" + getEntityDefinition().getSimpleClassName() + "Example";
            }
        } else {
            int index = simpleClassName.lastIndexOf("ActionExample");
            if (index != -1) {
                simpleClassName = simpleClassName.substring(0, index) + "Example";
            }
        }

        return simpleClassName;
    }

    /**
     * Instantiates the class implementing this operation.
     */
    public EntityOperation newInstance() {
        try {
            Class<?> javaClass = getJavaClass();

            // The adapter is matched by name, not by class literal, so this class needs no
            // compile-time dependency on it; it must expose a public constructor taking an
            // ActionDefinition, or getConstructor throws NoSuchMethodException, which is wrapped
            // in a BaseRuntimeException.
            if (javaClass.getName().equals("com.ibm.tenx.ws.WebServiceActionAdapter")) {
                Constructor<EntityAction> constructor = (Constructor<EntityAction>) javaClass
                        .getConstructor(ActionDefinition.class);
                return constructor.newInstance(this);
            } else if (javaClass == DefaultCreateService.class) {
                return new DefaultCreateService((ServiceDefinition) this);
            } else if (javaClass == DefaultReadService.class) {
                return new DefaultReadService((ServiceDefinition) this);
            } else if (javaClass == DefaultUpdateService.class) {
                return new DefaultUpdateService((ServiceDefinition) this);
            } else if (javaClass == DefaultDeleteService.class) {
                return new DefaultDeleteService((ServiceDefinition) this);
            }

            // Any other implementation needs an accessible no-argument constructor.
            // Class.newInstance rethrows checked exceptions from that constructor without wrapping
            // them, so they are not caught by the handlers below.
            EntityOperation op = (EntityOperation) javaClass.newInstance();
            // init runs only when the new instance has no definition yet, so an implementation
            // that binds its own definition in its constructor keeps it and is not re-initialized.
            if (op.getDefinition() == null) {
                op.init(this);
            }
            return op;
        } catch (InstantiationException e) {
            throw new BaseRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new BaseRuntimeException(e);
        } catch (SecurityException e) {
            throw new BaseRuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new BaseRuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new BaseRuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new BaseRuntimeException(e);
        }
    }

}
