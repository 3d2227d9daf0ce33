package com.ibm.tenx.db.metadata;

import com.ibm.tenx.app.ui.action.ActionInitiator;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.i18n.EnglishMessage;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.property.BooleanProperty;
import com.ibm.tenx.db.metadata.property.JavaIdentifierFormat;
import com.ibm.tenx.db.metadata.property.StringProperty;
import com.ibm.tenx.db.metadata.property.TypeProperty;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Metadata for an action on an entity type: an operation beyond the built-in create, read, update
 * and delete services. An action is run by its implementation class, is started from forms and
 * tables through its initiator class, may return an output, and may move an entity from one state
 * of the entity's state transition diagram to another.
 */
public class ActionDefinition extends OperationDefinition {

    /** The implementation used for actions that are only described, such as upgraded ones */
    public static final String DEFAULT_IMPLEMENTATION = "com.ibm.tenx.ws.WebServiceActionAdapter";

    /** The interface used for actions that are only described, such as upgraded ones */
    public static final String DEFAULT_INTERFACE = "com.ibm.tenx.ws.WebServiceAction";

    /** Whether the action is shown on entity forms */
    public static final BooleanProperty DISPLAY_ON_FORMS = new BooleanProperty(MetadataType.OPERATION,
            "display-on-forms", MetadataMessages.DISPLAY_ON_FORMS, true);

    /** Whether the action is shown on entity tables */
    public static final BooleanProperty DISPLAY_ON_TABLES = new BooleanProperty(MetadataType.OPERATION,
            "display-on-tables", MetadataMessages.DISPLAY_ON_TABLES, true);

    /** The label of the action's button on forms */
    public static final StringProperty FORM_LABEL = new StringProperty(MetadataType.OPERATION,
            "form-label", MetadataMessages.FORM_LABEL, false);

    /** The label of the action's button on tables */
    public static final StringProperty TABLE_LABEL = new StringProperty(MetadataType.OPERATION,
            "table-label", MetadataMessages.TABLE_LABEL, false);

    /** Java class name of the UI action that starts this action */
    public static final StringProperty INITIATOR = new StringProperty(MetadataType.OPERATION,
            "initiator", MetadataMessages.INITIATOR, false, 200, new JavaIdentifierFormat(
                    MetadataMessages.INITIATOR));

    /** The type the action returns, if any */
    public static final TypeProperty OUTPUT = new TypeProperty(MetadataType.OPERATION, "output",
            MetadataMessages.OUTPUT, false, true, true, false);

    /** Whether the action is a primary action, shown ahead of the others */
    public static final BooleanProperty PRIMARY = new BooleanProperty(MetadataType.OPERATION,
            "primary", MetadataMessages.PRIMARY, false);

    static {
        // Sets the text shown when an action has no output type.
        OUTPUT.setNullText(CoreMessages.NONE);
    }

    /**
     * Constructs an empty action definition.
     * 
     * @param repository the repository for the action
     */
    public ActionDefinition(MetadataRepository repository) {
        // ACTIONS is the entity property that holds this definition; commit() checks it before
        // adding the action.
        super(MetadataType.ACTION, repository, EntityDefinition.ACTIONS);
    }

    /**
     * @return the class name of the initiator, or <code>null</code> if the action has none
     */
    public String getInitiator() {
        return StringUtil.toString(getValue(INITIATOR));
    }

    /**
     * Sets the class name of the initiator.
     */
    public void setInitiator(String className) {
        setValue(INITIATOR, className);
    }

    /**
     * Instantiates the initiator class through its no-argument constructor; the initiator finds
     * this definition again by its own class name.
     * 
     * @return a new initiator for this action
     */
    @SuppressWarnings("unchecked")
    public ActionInitiator<Entity> createInitiator() {
        String className = getInitiator();
        // Fails with a message naming the action, rather than a class-loader error on a null name.
        if (className == null) {
            throw new BaseRuntimeException("No initiator has been defined for " + this + "!");
        }
        try {
            // The context class loader is used so that initiator classes visible only to the
            // application's loader are found.
            Class<?> c = Thread.currentThread().getContextClassLoader().loadClass(className);
            // Requires an accessible no-argument constructor. A class that does not implement
            // ActionInitiator fails here with ClassCastException.
            return (ActionInitiator<Entity>) c.newInstance();
        } catch (ClassNotFoundException e) {
            // All three reflection failures are rethrown unchecked, wrapped in
            // BaseRuntimeException.
            throw new BaseRuntimeException(e);
        } catch (InstantiationException e) {
            throw new BaseRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new BaseRuntimeException(e);
        }
    }

    @Override
    public Class<?> getJavaInterface() {
        return super.getJavaInterface();
    }

    /**
     * @return the type returned by the action, or <code>null</code> if it returns nothing
     */
    public Type getOutput() {
        return getValue(OUTPUT);
    }

    /**
     * Sets the type returned by the action.
     */
    public void setOutput(Type output) {
        setValue(OUTPUT, output);
    }

    public boolean shouldDisplayOnForms() {
        return getBoolean(DISPLAY_ON_FORMS);
    }

    public boolean shouldDisplayOnTables() {
        return getBoolean(DISPLAY_ON_TABLES);
    }

    public boolean isPrimary() {
        return getBoolean(PRIMARY);
    }

    public String getFormLabel() {
        return getFormLabel(true);
    }

    /**
     * The stored label is the English text under the key "&lt;identifier&gt;.label"; without a
     * label the action name is used.
     */
    public String getFormLabel(boolean translated) {
        String label = getValue(FORM_LABEL);
        // Translation applies only once the action belongs to an entity; the stored label then
        // serves as the English default. A detached action returns the raw stored label.
        if (translated && getParent() != null) {
            label = new EnglishMessage(getIdentifier().getId() + ".label", label).translate();
        }
        // With neither a stored nor a translated label, the action's name is shown, e.g. "Approve
        // Order".
        if (label == null) {
            label = getName(translated);
        }
        return label;
    }

    public String getTableLabel() {
        return getTableLabel(true);
    }

    /**
     * The stored label is the English text under the key "&lt;identifier&gt;.tableLabel"; without
     * a label the action name is used.
     */
    public String getTableLabel(boolean translated) {
        String label = getValue(TABLE_LABEL);
        // Same rule as the form label, under the key "<identifier>.tableLabel".
        if (translated && getParent() != null) {
            label = new EnglishMessage(getIdentifier().getId() + ".tableLabel", label).translate();
        }
        if (label == null) {
            label = getName(translated);
        }
        return label;
    }

    /**
     * The transitions of the entity's state transition diagram that this action triggers.
     */
    private List<StateTransitionDefinition> getTransitions() {
        List<StateTransitionDefinition> transitions = new ArrayList<StateTransitionDefinition>();
        EntityDefinition entityDefn = getEntityDefinition();
        // An action not attached to an entity, or an entity without a diagram, triggers no
        // transitions.
        StateTransitionDiagramDefinition diagramDefn = entityDefn == null ? null : entityDefn
                .getStateTransitionDiagram();
        if (diagramDefn != null) {
            for (StateDefinition stateDefn : diagramDefn.getStates()) {
                for (StateTransitionDefinition transitionDefn : stateDefn.getTransitions()) {
                    // Matched with this definition's equals, so an equal copy of the action also
                    // counts.
                    if (equals(transitionDefn.getAction())) {
                        transitions.add(transitionDefn);
                    }
                }
            }
        }
        return transitions;
    }

    /**
     * @return the states an entity may be in for this action to run; empty when any state will do
     */
    public Collection<StateDefinition> getTransitionsFromStates() {
        Set<StateDefinition> states = new LinkedHashSet<StateDefinition>();
        for (StateTransitionDefinition transitionDefn : getTransitions()) {
            // The set drops a state reached by several transitions and keeps first-found order.
            states.add(transitionDefn.getFromState());
        }
        return states;
    }

    /**
     * @return the states this action may leave an entity in
     */
    public Collection<StateDefinition> getTransitionsToStates() {
        Set<StateDefinition> states = new LinkedHashSet<StateDefinition>();
        for (StateTransitionDefinition transitionDefn : getTransitions()) {
            // Transitions without a target state are left out.
            if (transitionDefn.getTransitionsTo() != null) {
                states.add(transitionDefn.getTransitionsTo());
            }
        }
        return states;
    }

    /**
     * Gets the precondition, optionally narrowed to the states the action may start from.
     * 
     * @param includeRbsEnablement whether to include the role-based enablement expression
     * @param includeFromStates whether to require one of the from-states' expressions
     * @return the precondition, possibly <code>null</code>
     */
    public Expression getPrecondition(boolean includeRbsEnablement, boolean includeFromStates) {
        Expression precondition = getPrecondition(includeRbsEnablement);
        if (includeFromStates) {
            Expression statesExpr = null;
            // Example: from-states A with expression X and B with expression Y give X OR Y. If any
            // from-state has no expression, there is no state restriction at all.
            for (StateDefinition fromState : getTransitionsFromStates()) {
                if (fromState.getExpression() == null) {
                    // A state without an expression admits every entity.
                    statesExpr = null;
                    break;
                }
                statesExpr = Expression.or(statesExpr, fromState.getExpression());
            }
            // statesExpr is null both when the action has no from-states and when one of them
            // admits every entity.
            precondition = Expression.and(precondition, statesExpr);
        }
        return precondition;
    }

    /**
     * For example, the action "Approve Order" is run by the method "approveOrder".
     */
    @Override
    public String getMethodName() {
        // The untranslated name is used, so the method name does not change with the locale.
        return StringUtil.createJavaIdentifier(getName(false), false);
    }

    @Override
    public boolean isDefaultImplementation() {
        return DEFAULT_IMPLEMENTATION.equals(getClassName());
    }

    @Override
    public boolean isDefaultInterface() {
        return DEFAULT_INTERFACE.equals(getInterface());
    }

    @Override
    public boolean isGranted() {
        return Context.currentContext().isGranted(this);
    }

    @Override
    public Collection<RequestMethod> getSupportedMethods() {
        List<RequestMethod> supportedMethods = new ArrayList<RequestMethod>();
        // The primary method comes first, then OPTIONS.
        supportedMethods.add(getPrimaryMethod());
        supportedMethods.add(RequestMethod.OPTIONS);
        return supportedMethods;
    }

    /**
     * Actions change entities, so they are run with POST.
     */
    @Override
    public RequestMethod getPrimaryMethod() {
        return RequestMethod.POST;
    }

    /**
     * @return the URI template of the action, e.g. "/orders/:id/actions/approve"
     */
    public String getURI() {
        // ":id" is appended directly, so the entity URI must already end with a slash, e.g.
        // "/orders/" gives "/orders/:id/actions/approve".
        return getEntityDefinition().getURI() + ":id/actions/" + getUriName();
    }

    @Override
    public URL getURL(URL context) {
        // This is the template form with the ":id" placeholder. The overload below uses a real
        // entity's URL instead.
        return toURL(getEntityDefinition().getURL(context).toExternalForm() + ":id");
    }

    /**
     * @return the URL that runs this action on the given entity
     */
    public URL getURL(URL context, Entity entity) {
        return toURL(entity.getURL(context).toExternalForm());
    }

    private URL toURL(String entityURL) {
        StringBuffer url = new StringBuffer(entityURL);
        // A slash is added only when missing, so ".../orders/7" and ".../orders/7/" give the same
        // action URL.
        if (!url.toString().endsWith("/")) {
            url.append("/");
        }
        url.append("actions/");
        url.append(getUriName());
        try {
            return new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new BaseRuntimeException(e);
        }
    }

    @Override
    public void commit() throws com.ibm.tenx.core.exception.BaseException {
        // The entity has to hold the action before super.commit runs, as for services.
        EntityDefinition entityDefn = (EntityDefinition) getParent();
        // Checked first, so committing twice does not list the action twice.
        if (!entityDefn.getValue(EntityDefinition.ACTIONS).contains(this)) {
            entityDefn.addAction(this);
        }
        super.commit();
    }

    /**
     * Serializes only the owning entity's class name and the action's key, so the action
     * resolves to the shared definition instance when read back.
     */
    private Object writeReplace() {
        try {
            // This only tests that the owning type still resolves by class name, as readResolve
            // will need that lookup.
            MetadataManager.getInstance().getType(getEntityDefinition().getClassName());
            return new ActionDefinitionProxy(getEntityDefinition().getClassName(), getKey());
        } catch (Throwable t) {
            // On any failure the full definition is serialized instead of the proxy.
            return this;
        }
    }

    private static final class ActionDefinitionProxy implements Serializable {
        private String _declaredBy;
        private String _key;

        private ActionDefinitionProxy(String declaredBy, String key) {
            _declaredBy = declaredBy;
            _key = key;
        }

        /**
         * Returns the shared instance held by the metadata manager, matched by key, so no second
         * copy of the definition comes into use.
         */
        private Object readResolve() {
            EntityDefinition entityDefn = (EntityDefinition) MetadataManager.getInstance().getType(
                    _declaredBy);
            for (ActionDefinition actionDefn : entityDefn.getActions()) {
                if (actionDefn.getKey().equals(_key)) {
                    return actionDefn;
                }
            }
            // An unknown key fails at once instead of resolving to null.
            throw new BaseRuntimeException("Unrecognized action: " + _declaredBy + "." + _key);
        }
    }
}
