/*
 * Gives persistent records a common base: attribute reads and writes go to the EntityDefinition
 * returned by getDefinition, and subclasses supply that definition, the identity and the display
 * text. Setters feed a change map (_snapshotValues) holding old scalar values and a
 * CollectionTracker per changed collection. preUpdate drains this map through getChangedValues
 * into ChangeHistory records saved in the current PersistenceSession, and prePersist and preRemove
 * write creation and deletion records. Lifecycle hooks are reached through transition, storage
 * calls go through PersistenceSession.currentSession(), and permission checks go through
 * EntitySecurityManager. Equality, hashing, keys and URLs all derive from getIdentity, and clone
 * copies attributes according to CloneSetting.
 */
package com.ibm.tenx.db;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.security.EntityPermission;
import com.ibm.tenx.app.security.EntitySecurityManager;
import com.ibm.tenx.app.security.PasswordManager;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.AuthorizationException;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.CurrencyValue;
import com.ibm.tenx.core.util.DateUtil;
import com.ibm.tenx.core.util.HasKey;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.SortUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.Transactional;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.AttributeProxy;
import com.ibm.tenx.db.metadata.AttributeRole;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.RelationshipType;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.StateDefinition;
import com.ibm.tenx.db.metadata.StateTransitionDiagramDefinition;
import com.ibm.tenx.db.metadata.validator.Validator;
import com.ibm.tenx.ui.SuggestBox;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormDataState;
import com.ibm.tenx.ui.table.UpdatableTableRow;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Base class for entity objects. This class provides the default behaviors for all
 * entities. See {@link EntityDefinition}.
 */
public abstract class Entity implements FormData, UpdatableTableRow, Comparable<Entity>, Cloneable,
                           HasNamedValues, HasKey, SuggestBox.Suggestion, Transactional<Entity> {
    /**
     * Cached result of hashCode. Only hashCode sets it and it is never reset, so the value
     * computed on the first call stays even if the identity is assigned or changed later.
     */
    private Integer _hashCode;

    /**
     * Persistent state of the entity.
     */
    private PersistentState _state;

    /**
     * Snapshot of attribute values.
     */
    private Map<Attribute, Object> _snapshotValues;

    /**
     * Whether to track changes.
     */
    private boolean _trackChanges;

    /**
     * Constructs a new entity.
     */
    protected Entity() {
    }

    /**
     * Resolves AttributeProxy instances to the real attribute's name, so proxied attributes format
     * the underlying value.
     */
    public Object getFormattedValue(Attribute attribute) {
        return getFormattedValue(getAttributeName(attribute));
    }

    /**
     * Uses the same proxy resolution as getFormattedValue, then does a by-name lookup.
     */
    public Object getValue(Attribute attribute) {
        return getValue(getAttributeName(attribute));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue(String name) {
        return getDefinition().getValue(this, name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<String> nameSet() {
        return getDefinition().getAttributeNames();
    }

    /**
     * Gets the value of the specified relationship as a List of matching entities.
     * @param attribute The definition of the attribute whose value will be retrieved.
     * @return The value, as a list.
     */
    @SuppressWarnings("unchecked")
    public List<? extends Entity> getList(Attribute attribute) {
        // The cast to a list of entities is unchecked; the element type comes from whatever the
        // definition returns for the relationship.
        return getDefinition().getList(this, attribute);
    }

    /**
     * Gets the list of entities relative to the supplied relationship. This method calls {@link #getList(Attribute)} and
     * descends whatever relationship is supplied.  The list that is returned is guaranteed to have no duplicates.
     * @param attribute A descending relationship such as "subEntity".
     * @param inclusive Whether or not to include this Entity.
     * @return A list of entities.
     */
    public List<? extends Entity> getRecursive(Attribute attribute,
            boolean inclusive) {
        // Builds a depth-first list: this entity first when inclusive, then each child followed by
        // its own descendants. Example: A has children B and C, and B also has child C;
        // getRecursive(attr, true) on A gives [A, B, C], because the second C is rejected by
        // contains.
        List<Entity> list = new ArrayList<Entity>();

        if (inclusive) {
            list.add(this);
        }

        // Each child is descended with inclusive set to true, so the child itself is placed before
        // its descendants.
        for (Entity child : this.getList(attribute)) {
            for (Entity grandChild : child.getRecursive(attribute, true)) {
                // contains relies on equals, so two distinct instances with the same definition
                // and identity count as one. The lookup is linear, so large trees cost quadratic
                // time.
                if (!list.contains(grandChild)) {
                    list.add(grandChild);
                }
            }
        }

        return list;
    }

    /**
     * Returns the formatted value of the specified attribute.
     * @param name The name of the attribute that is to be formatted.
     * @return The formatted value.
     */
    public Object getFormattedValue(String name) {
        // Formatting is done entirely by the definition for the given name.
        return getDefinition().getFormattedValue(this, name);
    }

    /**
     * Sets the value of the specified attribute.
     * @param attribute The definition of the attribute to set the value of.
     * @param value The value.
     */
    public void setValue(Attribute attribute, Object value) {
        // Goes through the proxy-resolving name, so a proxied attribute writes to the real
        // attribute.
        setValue(getAttributeName(attribute), value);
    }

    /**
     * Sets the value of the specified attribute.
     * @param name The name of the attribute to set the value of.
     * @param value The value.
     */
    @SuppressWarnings("unchecked")
    public void setValue(String name, Object value) {
        // Dotted names, such as a path through a reference, go straight to the definition in the
        // else branch, with no collection check and no snapshot. Only simple names are tracked.
        int index = name.indexOf(".");
        if (index == -1) {
            Attribute attribute = getDefinition().getAttribute(name);
            // Collection attributes are not assigned directly; setCollection diffs the new
            // elements against the current ones. A non-collection value is rejected with a message
            // naming the definition, the attribute and the class actually given. Null is allowed
            // and clears the collection.
            if (attribute.isCollection()) {
                if (value != null && !(value instanceof Collection<?>)) {
                    throw new BaseRuntimeException(
                            "Values set on "
                                    + this.getDefinition()
                                    + "."
                                    + name
                                    + " must be a collection!  (Got a "
                                    + value.getClass()
                                            .getName()
                                    + ", instead).");
                }
                setCollection(attribute, (Collection<Entity>) value);
            } else {
                // The old value is captured before the write, but only for entities with a
                // non-transient state and only while change history is enabled globally.
                if (_state != null && _state != PersistentState.TRANSIENT && MetadataManager.getInstance()
                        .isChangeHistoryEnabled()) {
                    // takeSnapshot(attribute) keeps only the first captured value per attribute,
                    // so repeated sets still compare against the value held before the first one.
                    takeSnapshot(attribute);
                }

                getDefinition().setValue(this, name, value);
            }
        } else {
            getDefinition().setValue(this, name, value);
        }
    }

    /**
     * Calls addElement for each entity in newElements that is not currently in the sub-element
     * attribute. And calls removeElement for each entity in sub-element attribute that is not
     * in newElements. So sub-element will have what is in newElements after this method
     * is called. If newElements is empty or null, all elements are removed from the sub-element.
     */
    protected void setCollection(Attribute relationship, Collection<?> newElements) {
        // Remove the elements that are known and are not in newElements
        // See if kids are removed from the collection
        if (newElements != null && !newElements.isEmpty()) {
            // Removals run before additions. Example: existing [a, b] and new [b, c] removes a and
            // then adds c, leaving b untouched, so tracking records only real changes.
            Collection<?> existingElements = (Collection<?>) getValue(relationship);
            if (existingElements != null) {
                // Iterates over a copy, because removeElement changes the live collection while
                // the loop is running.
                existingElements = new ArrayList<Object>(existingElements);
                for (Object existing : existingElements) {
                    if (!newElements.contains(existing)) {
                        removeElement(relationship, (Entity) existing);
                    }
                }
            }

            // Re-reads the collection so the add pass checks membership against its state after
            // the removals.
            existingElements = (Collection<?>) getValue(relationship);
            for (Object newElement : newElements) {
                if (existingElements == null || !existingElements.contains(newElement)) {
                    addElement(relationship, (Entity) newElement);
                }
            }
        } else {
            // A null or empty argument removes every element one at a time, so each removal is
            // tracked like an individual removeElement.
            removeAllElements(relationship);
        }
    }

    /**
     * Deletes the entity from the database.
     */
    public void delete() {
        // The checked PersistenceException is wrapped in BaseRuntimeException, so callers of
        // delete need no throws clause.
        try {
            PersistenceSession.currentSession()
                    .delete(this);
        } catch (PersistenceException e) {
            throw new BaseRuntimeException(e);
        }
    }

    public FormDataState getFormDataState() {
        // Maps each persistent state to the form state of the same name. getPersistentState never
        // returns null, so only a state outside these four cases reaches the throwing default.
        switch (this.getPersistentState()) {
        case DELETED:
            return FormDataState.DELETED;
        case TO_BE_DELETED:
            return FormDataState.TO_BE_DELETED;
        case SAVED:
            return FormDataState.SAVED;
        case TRANSIENT:
            return FormDataState.TRANSIENT;
        default:
            throw new BaseRuntimeException();
        }
    }

    /**
     * Transient entities are returned unchanged, since the session has nothing stored to reload.
     */
    @Override
    public Entity refetch(boolean refresh) throws NoSuchObjectException {
        if (this.isTransient()) {
            return this;
        }

        // The session may hand back a different instance. Only the track-changes flag is copied to
        // it, and only when true; the snapshot map is not carried over.
        Entity entity = PersistenceSession.currentSession()
                .refetch(this, refresh);
        if (_trackChanges) {
            entity.setTrackChanges(_trackChanges);
        }
        return entity;
    }

    /**
     * Method to be implemented by apps to validate that there isn't already an object with the same "natural" key.
     * @throws ValidationException Indicates that an existing object has the same key.
     */
    public void validateUniqueness() throws ValidationException {
        // Nothing to do by default.  This will be overridden by apps that need it.
    }

    /**
     * Validates all attributes of the entity.
     * 
     * @throws ValidationException
     */
    public void validate() throws ValidationException {
        // Validates every attribute, collections included, and stops at the first
        // ValidationException.
        for (Iterator<AttributeDefinition> iterator = getDefinition().getAttributes()
                .iterator(); iterator.hasNext();) {
            Attribute attribute = iterator.next();
            validate(attribute, getValue(attribute));
        }
    }

    /**
     * Validates an attribute value.
     * 
     * @param attribute
     * @param value
     * @throws ValidationException
     */
    public void validate(Attribute attribute, Object value) throws ValidationException {
        validate(this, attribute, value);
    }

    /**
     * Validates an attribute value.
     * 
     * @param entity
     * @param attribute
     * @param value
     * @throws ValidationException
     */
    public static void validate(Entity entity, Attribute attribute, Object value) throws ValidationException {
        // Rules for null: a required key attribute fails only when the entity is saved, so a
        // transient or null entity passes; any other required attribute fails unless its role is
        // VERSION_IDENTIFIER. Any null that gets past these checks returns at once, so type checks
        // and validators never see null.
        if (value == null) {
            if (attribute.isRequired()) {
                if (attribute.isPartOfKey()) {
                    if (entity != null && entity.isSaved()) {
                        throw new ValidationException(AppMessages.YOU_MUST_SUPPLY_A_VALUE_FOR_X.args(getAttributeName(attribute)));
                    }
                } else {
                    if (attribute.getRole() != AttributeRole.VERSION_IDENTIFIER) {
                        throw new ValidationException(AppMessages.YOU_MUST_SUPPLY_A_VALUE_FOR_X.args(getAttributeName(attribute)));
                    }
                }
            }
            return;
        }

        // Booleans must be real Boolean instances. For constrained attributes the value is turned
        // into a string and compared case-insensitively with each allowed code, so "open" matches
        // a code of "OPEN".
        if (attribute.isBoolean()) {
            if (!(value instanceof Boolean)) {
                throw new ValidationException(CoreMessages.INVALID_VALUE_SPECIFIED_FOR_X_WITH_VALUE_Y.args(attribute, value)
                        .translate());
            }
        } else if (attribute.isConstrained()) {
            String stringValue = StringUtil.toString(value, false, true, false, false);
            boolean valid = false;
            for (ConstrainedValue cv : attribute.getConstrainedValues()) {
                if (stringValue.equalsIgnoreCase(cv.getCode())) {
                    valid = true;
                    break;
                }
            }

            if (!valid) {
                throw new ValidationException(CoreMessages.INVALID_VALUE_SPECIFIED_FOR_X_WITH_VALUE_Y.args(attribute, value)
                        .translate());
            }
        }

        // Type checks run in this order: CurrencyValue is allowed only on currency attributes; a
        // collection attribute needs a Collection, which must be non-empty when required; anything
        // else must be an instance of the attribute type's Java class, so a Long given to an
        // Integer-typed attribute fails.
        if (value instanceof CurrencyValue) {
            if (!attribute.isCurrencyValue()) {
                throw new ValidationException(CoreMessages.INVALID_DATATYPE_SPECIFIED_FOR_X_OF_TYPE_A_WITH_VALUE_Y_OF_TYPE_B
                        .args(attribute,
                                attribute.getType().getJavaClass().getName(),
                                value, value.getClass().getName())
                        .translate());
            }
        } else if (attribute.isCollection()) {
            if (!(value instanceof Collection<?>)) {
                throw new ValidationException(CoreMessages.INVALID_DATATYPE_SPECIFIED_FOR_X_OF_TYPE_A_WITH_VALUE_Y_OF_TYPE_B
                        .args(attribute,
                                attribute.getType().getJavaClass().getName(),
                                value, value.getClass().getName())
                        .translate());
            } else if (attribute.isRequired() && ((Collection<?>) value).isEmpty()) {
                throw new ValidationException(CoreMessages.REQUIRED_VALUE_MISSING_FOR_X.args(
                        getAttributeName(attribute)).translate());
            }
        } else if (!attribute.getType()
                .getJavaClass()
                .isAssignableFrom(value.getClass())) {
            throw new ValidationException(CoreMessages.INVALID_DATATYPE_SPECIFIED_FOR_X_OF_TYPE_A_WITH_VALUE_Y_OF_TYPE_B
                    .args(attribute, attribute.getType().getJavaClass().getName(), value, value.getClass()
                            .getName()).translate());
        }

        // A length of zero or less means no limit. With a length of 10, an 11-character string
        // fails.
        if (attribute.getType() == SimpleType.STRING) {
            int length = attribute.getLength();
            if (length > 0) {
                if (((String) value).length() > length) {
                    throw new ValidationException(CoreMessages.LENGTH_TOO_LONG_FOR_X_MAX_LENGTH_IS_Y.args(attribute, length)
                            .translate());
                }
            }
        }

        // Custom validators run last, in the order the attribute lists them, and only on non-null
        // values that passed every built-in check.
        for (Validator validator : attribute.getValidators()) {
            validator.validate(value, getAttributeName(attribute));
        }
    }

    /**
     * Validates that the entity can be updated.
     * 
     * @throws ValidationException
     */
    public void validateUpdate() throws ValidationException {
        // Throws AuthorizationException when the security manager denies the update. If the
        // permission has a role-based update expression, the message names the expression and the
        // current user's role ids, which requires a current context with a user.
        if (!isUpdatable()) {
            EntityPermission perm = EntitySecurityManager.getPermission(getDefinition());
            if (perm.getUpdateExpression() != null) {
                StringBuffer msg = new StringBuffer();
                msg.append("Forbidden.  While UPDATE permission has been granted, the specified " + this.getDefinition()
                        .getSimpleClassName() + " does not pass the role-based security update rule" + " ("
                        + perm.getUpdateExpression() + ").");
                List<Identifier> roleIds = Context.currentContext().getUser().getRoleIds();
                if (roleIds != null && !roleIds.isEmpty()) {
                    msg.append("  The following roles were considered: " + roleIds);
                }
                throw new AuthorizationException(msg);
            } else {
                throw new AuthorizationException("This " + getDefinition().getName() + " cannot be updated.");
            }
        }
    }

    /**
     * Validates that the entity can be deleted.
     * 
     * @throws ValidationException
     */
    public void validateDelete() throws ValidationException {
        // Same structure as validateUpdate, but the message is built from translated CoreMessages
        // texts. A second text is appended after the first one: the variant listing role ids when
        // the user has roles.
        if (!isDeletable()) {
            EntityPermission perm = EntitySecurityManager.getPermission(getDefinition());
            if (perm.getDeleteExpression() != null) {
                StringBuffer msg = new StringBuffer();
                msg.append(CoreMessages.DELETE_FORBIDDEN_SPECIFIED_X_DOES_NOT_PASS_ROLE_BASED_SECURITY_Y
                        .args(this.getDefinition().getSimpleClassName(), perm.getDeleteExpression())
                        .translate());
                List<Identifier> roleIds = Context.currentContext().getUser().getRoleIds();
                if (roleIds != null && !roleIds.isEmpty()) {
                    msg.append(CoreMessages.DELETE_FORBIDDEN_SPECIFIED_X_DOES_NOT_PASS_ROLE_BASED_SECURITY_Y_WITH_ROLES_Z_CONSIDERED
                            .args(this.getDefinition().getSimpleClassName(), perm.getDeleteExpression(), roleIds)
                            .translate());
                } else {
                    msg.append(CoreMessages.DELETE_FORBIDDEN_SPECIFIED_X_DOES_NOT_PASS_ROLE_BASED_SECURITY_Y
                            .args(this.getDefinition().getSimpleClassName(), perm.getDeleteExpression())
                            .translate());
                }
                throw new AuthorizationException(msg);
            } else {
                // The last case is a denial with no delete expression on the permission; only the
                // type name is reported.
                throw new AuthorizationException(CoreMessages.THIS_X_CANNOT_BE_DELETED.args(getDefinition().getName())
                        .translate());
            }
        }
    }

    /**
     * Gets the name of the entity's type.
     * 
     * @return The name.
     */
    public String getTypeName() {
        // Returns the definition's name.
        return getDefinition().getName();
    }

    @Override
    public String getKey() {
        // With no identity yet, the identity hash code is used, so each unsaved instance gets its
        // own key. Dates are written in ISO-8601 form in the current context's time zone; any
        // other identity uses toString.
        Object key = getIdentity();
        if (key == null) {
            return "" + System.identityHashCode(this);
        } else if (key instanceof Date) {
            return DateUtil.toISO8601((Date) key, Context.currentContext()
                    .getTimeZone());
        } else if (key instanceof Timestamp) {
            return DateUtil.toISO8601(new Date(((Timestamp) key).getTime()), Context.currentContext()
                    .getTimeZone());
        } else {
            return key.toString();
        }
    }

    /**
     * Gets the persistent state of the entity.
     * 
     * @return The state.
     */
    public PersistentState getPersistentState() {
        // Unset state counts as TRANSIENT, so a freshly constructed entity reports as transient.
        if (_state == null) {
            return PersistentState.TRANSIENT;
        } else {
            return _state;
        }
    }

    /**
     * Returns true if the entity is in the SAVED state.
     * 
     * @return Whether the entity is saved.
     */
    public boolean isSaved() {
        return getPersistentState() == PersistentState.SAVED;
    }

    /**
     * Returns true if the entity is in the DELETED state.
     * 
     * @return Whether the entity is deleted.
     */
    public boolean isDeleted() {
        return getPersistentState() == PersistentState.DELETED;
    }

    public boolean isToBeDeleted() {
        return getPersistentState() == PersistentState.TO_BE_DELETED;
    }

    /**
     * Returns true if the entity is in the TRANSIENT state.
     * 
     * @return Whether the entity is transient.
     */
    public boolean isTransient() {
        return getPersistentState() == PersistentState.TRANSIENT;
    }

    /**
     * Sets the persistent state of the entity.
     * 
     * @param state The new state.
     */
    public void setPersistentState(PersistentState state) {
        _state = state;
    }

    /**
     * Lifecycle hook run before the entity is saved for the first time.
     */
    protected void prePersist() {
        // Runs the session's hook first, then writes the creation history record.
        PersistenceSession.currentSession()
                .prePersist(this);
        recordCreation();
    }

    /**
     * Lifecycle hook run after the entity is saved for the first time.
     */
    protected void postPersist() {
        PersistenceSession.currentSession()
                .postPersist(this);
    }

    /**
     * Lifecycle hook run after the entity is loaded.
     */
    protected void postLoad() {
        PersistenceSession.currentSession()
                .postLoad(this);
    }

    /**
     * Lifecycle hook run before the entity is updated.
     */
    protected void preUpdate() {
        PersistenceSession.currentSession()
                .preUpdate(this);

        // Stamps audit fields before changes are recorded. MODIFIED_BY gets the current user, but
        // only when that user is itself an Entity; MODIFICATION_DATE gets the current time; the
        // creation fields are left alone.
        for (AttributeDefinition attribute : this.getDefinition()
                .getAttributes()) {
            if (!attribute.isCollection()) {
                switch (attribute.getRole()) {
                case CREATED_BY:
                case CREATION_DATE:
                    break;
                case MODIFIED_BY:
                    User currentUser = Context.currentContext()
                            .getUser();
                    if (currentUser != null && currentUser instanceof Entity) {
                        // The user is obtained through refetch, so the stored reference comes from
                        // the current session.
                        this.setValue(attribute, ((Entity) currentUser).refetch(false));
                    }
                    break;
                case MODIFICATION_DATE:
                    this.setValue(attribute, new Timestamp(System.currentTimeMillis()));
                    break;
                default:
                    break;
                }
            }
        }

        // Must run after the audit stamping above. recordChanges consumes and clears the snapshot,
        // and getChangedValues ignores the modified-by and modification-date roles anyway.
        recordChanges();
    }

    /**
     * Creates and persists change records from the entity's recorded changes.
     */
    protected void recordChanges() {
        try {
            // Null means either no snapshot was taken or no value differs from it.
            List<ChangedValue> changedValues = getChangedValues();

            if (changedValues == null) {
                return;
            }

            // Without a configured history type nothing is recorded, but the finally block still
            // clears the snapshot.
            EntityDefinition changeHistoryType = EntityDefinition.getChangeHistoryType();
            if (changeHistoryType == null) {
                return;
            }

            // A fresh instance of the history type acts as a factory. create can return several
            // records, one set per change, and each is saved in the current session.
            ChangeHistory changeHistory = (ChangeHistory) changeHistoryType.newInstance();

            PersistenceSession ps = PersistenceSession.currentSession();
            List<ChangeHistory> changeRecords = changeHistory.create(this, changedValues);
            if (changeRecords != null) {
                for (ChangeHistory ch : changeRecords) {
                    ps.saveOrUpdate((Entity) ch);
                }
            }
        } finally {
            // Clearing in finally makes sure a failed save does not leave old values behind for
            // the next update's comparison.
            clearSnapshot();
        }
    }

    /**
     * Records creation only when a history type is configured and a context with a user exists.
     * Entities of the history type itself are skipped, so saving a history record does not produce
     * another creation record.
     */
    protected void recordCreation() {
        EntityDefinition changeHistoryType = EntityDefinition.getChangeHistoryType();
        if (changeHistoryType == null) {
            return;
        }

        if (Context.currentContext() == null || Context.currentContext().getUser() == null) {
            return;
        }

        if (!changeHistoryType.getJavaClass().isAssignableFrom(this.getClass())) {
            ChangeHistory changeHistory = (ChangeHistory) changeHistoryType.newInstance();

            PersistenceSession ps = PersistenceSession.currentSession();
            Entity ch = (Entity) changeHistory.create(this, ChangeHistory.Type.CREATE);
            if (ch != null) {
                ps.saveOrUpdate(ch);
            }
        }
    }

    /**
     * Unlike recordCreation, there is no user or own-type check here; preRemove calls it for every
     * deletion.
     */
    protected void recordDeletion() {
        EntityDefinition changeHistoryType = EntityDefinition.getChangeHistoryType();
        if (changeHistoryType == null) {
            return;
        }

        ChangeHistory changeHistory = (ChangeHistory) changeHistoryType.newInstance();

        PersistenceSession ps = PersistenceSession.currentSession();
        Entity ch = (Entity) changeHistory.create(this, ChangeHistory.Type.DELETE);
        if (ch != null) {
            ps.saveOrUpdate(ch);
        }
    }

    /**
     * Lifecycle hook run after the entity is updated.
     */
    protected void postUpdate() {
        PersistenceSession.currentSession()
                .postUpdate(this);
    }

    /**
     * Lifecycle hook run before the entity is deleted.
     */
    protected void preRemove() {
        PersistenceSession.currentSession()
                .preRemove(this);
        recordDeletion();
    }

    /**
     * Lifecycle hook run after the entity is deleted.
     */
    protected void postRemove() {
        PersistenceSession.currentSession()
                .postRemove(this);
    }

    /**
     * Checks equality. Two entities are equal if they are of the same type
     * and have the same non-null primary key.
     * 
     * @param that
     *            The entity to test against.
     * @return Whether the objects are equal.
     */
    @Override
    public boolean equals(Object that) {
        // Equal means the same instance, or the same definition object (compared with ==) with
        // both identities non-null and equal. Two unsaved entities with null identities are equal
        // only if they are the same instance.
        if (that == null || !(that instanceof Entity)) {
            return false;
        }

        Entity thatEntity = (Entity) that;
        if (this == thatEntity) {
            return true;
        }

        boolean sameDefinition = this.getDefinition() == thatEntity.getDefinition();

        return sameDefinition && this.getIdentity() != null && thatEntity.getIdentity() != null && ObjectUtil.equals(
                this.getIdentity(), thatEntity.getIdentity());
    }

    /**
     * Returns a hash code based on primary key.
     * 
     * @return The hash code.
     */
    @Override
    public int hashCode() {
        // Built from the Java class name, a dot and the key, so identity 42 on class pkg.Order
        // hashes the string "pkg.Order.42". A null identity falls back to the identity hash, and
        // either result is cached for good.
        if (_hashCode == null) {
            Object primaryKey = getIdentity();

            if (primaryKey == null) {
                _hashCode = System.identityHashCode(this);
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append(getDefinition().getJavaClass()
                        .getName());
                sb.append('.');
                sb.append(primaryKey);
                _hashCode = sb.toString()
                        .hashCode();
            }
        }

        return _hashCode;
    }

    public void commit() throws PersistenceException {
        // SAVED and TRANSIENT entities are saved or updated and then fall through to the break.
        // Deleted or to-be-deleted entities skip the save. The session commit runs in every case.
        switch (getPersistentState()) {
        case SAVED:
        case TRANSIENT:
            PersistenceSession.currentSession()
                    .saveOrUpdate(this);
        default:
            break;
        }
        PersistenceSession.currentSession()
                .commit();
    }

    /**
     * Assigns a new identifier to the entity.
     */
    protected void generateIdentity() {
        // The definition's identity generator assigns the identity; its checked BaseException is
        // rethrown unchecked.
        try {
            this.getDefinition()
                    .getIdentityGenerator()
                    .assignIdentity(this);
        } catch (BaseException e) {
            throw new BaseRuntimeException(e);
        }
    }

    /**
     *  Sets default values on the entity.
     */
    public void setDefaults() {
        // Steps run in a fixed order. First the tenant attribute is set to the current tenant,
        // refetched into the session. Next come non-null attribute defaults, which can overwrite
        // the tenant. Last, the initial state's defaults are applied, so they win over both.
        Attribute tenantAttribute = getDefinition().getTenantAttribute();
        if (tenantAttribute != null) {
            Tenant currentTenant = Context.currentContext().getTenant();
            if (currentTenant != null && currentTenant instanceof Entity) {
                currentTenant = (Tenant) ((Entity) currentTenant).refetch(false);
                setValue(tenantAttribute, currentTenant);
            }
        }

        for (AttributeDefinition attribute : this.getDefinition().getAttributes()) {
            if (!attribute.isCollection()) {
                Object defaultValue = attribute.getDefault();
                if (defaultValue != null) {
                    this.setValue(attribute, defaultValue);
                }
            }
        }

        StateTransitionDiagramDefinition stateTransition = getDefinition().getStateTransitionDiagram();
        if (stateTransition != null && stateTransition.getInitialState() != null) {
            stateTransition.getInitialState().setDefaults(this);
        }
    }

    public Form createDefaultForm() {
        return getDefinition().createDefaultForm();
    }

    @Override
    public int compareTo(Entity that) {
        // Orders entities by display text through SortUtil, so sorting follows toDisplay. A null
        // argument compares as equal.
        if (that == null) {
            return 0;
        }

        return SortUtil.compare(toString(), that.toString());
    }

    public Collection<String> getKeys() {
        // Returns the same attribute names as nameSet.
        return getDefinition().getAttributeNames();
    }

    public Element toXML() {
        // The root element is named after the simple class name and declares the xlink prefix that
        // the child links use.
        Element root = new Element(getDefinition().getSimpleClassName());
        root.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");

        for (Iterator<AttributeDefinition> iterator = getDefinition().getAttributes()
                .iterator(); iterator.hasNext();) {
            Attribute attribute = iterator.next();
            // Collections are written as empty elements that only link to their own web-service
            // URL. Scalar values are written as text, with an extra link when the value is an
            // entity, and null values are left out. Both paths need a current web request.
            if (attribute.isCollection()) {
                URL url = getWebServiceURL(attribute);
                if (url != null) {
                    Element child = root.addChild(getAttributeName(attribute));
                    child.setAttribute("xlink:href", url.toString());
                    child.setAttribute("xlink:type", "simple");
                    child.setAttribute("xlink:show", "new");
                }
            } else {
                Object value = getValue(attribute);
                if (value != null) {
                    Element child = root.addChild(getAttributeName(attribute), value.toString());
                    if (value instanceof Entity) {
                        URL url = ((Entity) value).getWebServiceURL();
                        if (url != null) {
                            child.setAttribute("xlink:href", url.toString());
                            child.setAttribute("xlink:type", "simple");
                            child.setAttribute("xlink:show", "new");
                        }
                    }
                }
            }
        }

        return root;
    }

    public URL getWebServiceURL() {
        return getWebServiceURL(null);
    }

    public URL getWebServiceURL(Attribute attribute) {
        // Expects a current WebAppContext with a request. The URL is built from the scheme,
        // server, port, context path and servlet path, followed by the simple class name, the
        // identifying value and, optionally, the attribute path.
        WebAppContext ctx = WebAppContext.currentWebAppContext();
        HttpServletRequest request = ctx.getRequest();

        StringBuffer url = new StringBuffer();
        url.append(request.getScheme());
        url.append("://");
        url.append(request.getServerName());
        url.append(":");
        url.append(request.getServerPort());
        url.append(ctx.getServlet()
                .getServletConfig()
                .getServletContext()
                .getContextPath());
        url.append(request.getServletPath());
        url.append("/");
        url.append(getDefinition().getSimpleClassName());
        url.append("/");

        String identifyingValue = null;
        // Uses the definition's identifying attribute when it has one, and the identity otherwise;
        // a null value becomes the text "null".
        if (getDefinition().getIdentifyingAttribute() == null) {
            identifyingValue = "" + getIdentity();
        } else {
            identifyingValue = "" + getValue(getDefinition().getIdentifyingAttribute());
        }

        // Strips a trailing ".0", so a numeric identity printed as "42.0" becomes "42".
        if (identifyingValue.endsWith(".0")) {
            identifyingValue = identifyingValue.substring(0, identifyingValue.length() - 2);
        }

        try {
            // Encoded as UTF-8 with URLEncoder, which turns spaces into "+" and reserved
            // characters into percent escapes.
            url.append(URLEncoder.encode(identifyingValue, "UTF-8"));
        } catch (UnsupportedEncodingException encodingException) {
            throw new BaseRuntimeException(encodingException);
        }

        if (attribute != null) {
            url.append("/");
            // Dotted attribute paths become path segments, so "customer.address" becomes
            // "customer/address".
            url.append(getAttributeName(attribute).replace('.', '/'));
        }

        try {
            return new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new BaseRuntimeException(e);
        }
    }

    public boolean matches(Expression expr) {
        // A null expression matches every entity, so actions or filters without a condition always
        // apply.
        if (expr == null) {
            return true;
        } else {
            return expr.evaluate(this);
        }
    }

    // Sub-Entity Management Methods

    public void addElement(String relationship, Entity element) {
        // Additions are tracked only for non-transient entities while change history is enabled,
        // and the element is registered before the definition applies the change.
        if (_state != null && _state != PersistentState.TRANSIENT && MetadataManager.getInstance()
                .isChangeHistoryEnabled()) {
            trackElementAdded(relationship, element);
        }

        this.getDefinition().addElement(this, relationship, element);
    }

    public void trackElementAdded(Attribute relationship, Entity added) {
        trackElementAdded(relationship.getName(), added);
    }

    public void trackElementAdded(String relationship, Entity added) {
        // Adds the element to the relationship's tracker, creating the tracker if needed.
        getCollectionTracker(relationship).registerAdded(added);
    }

    public void trackElementRemoved(Attribute relationship, Entity removed) {
        trackElementRemoved(relationship.getName(), removed);
    }

    public void trackElementRemoved(String relationship, Entity removed) {
        getCollectionTracker(relationship).registerRemoved(removed);
    }

    /**
     * Creates the map and one CollectionTracker per relationship on demand. The cast is valid
     * because takeSnapshot never stores collection attributes, so collection keys only ever hold
     * trackers.
     */
    private CollectionTracker getCollectionTracker(String relationship) {
        if (_snapshotValues == null) {
            _snapshotValues = new HashMap<Attribute, Object>();
        }

        Attribute attribute = getDefinition().getAttribute(relationship);
        CollectionTracker tracker = (CollectionTracker) _snapshotValues.get(attribute);
        if (tracker == null) {
            tracker = new CollectionTracker(getDefinition().getAttribute(relationship));
            _snapshotValues.put(attribute, tracker);
        }

        return tracker;
    }

    public void addElement(Attribute relationship, Entity element) {
        addElement(relationship.getName(), element);
    }

    public void removeElement(Attribute relationship, Entity element) {
        removeElement(relationship.getName(), element);
    }

    public void removeElement(String relationship, Entity element) {
        // Uses the same tracker lookup as getCollectionTracker, written inline, and then registers
        // the removal before the definition removes the element.
        if (_state != null && _state != PersistentState.TRANSIENT && MetadataManager.getInstance()
                .isChangeHistoryEnabled()) {
            if (_snapshotValues == null) {
                _snapshotValues = new HashMap<Attribute, Object>();
            }

            Attribute attribute = getDefinition().getAttribute(relationship);
            CollectionTracker tracker = (CollectionTracker) _snapshotValues.get(attribute);
            if (tracker == null) {
                tracker = new CollectionTracker(getDefinition().getAttribute(relationship));
                _snapshotValues.put(attribute, tracker);
            }

            tracker.registerRemoved(element);
        }

        this.getDefinition().removeElement(this, relationship, element);
    }

    public void removeAllElements(String relationship) {
        Attribute attribute = getDefinition().getAttribute(relationship);
        // A non-collection value, including null, means there is nothing to remove.
        Object existing = getValue(attribute);
        if (existing instanceof Collection<?>) {
            // Copies the elements first, because each removeElement call changes the live
            // collection.
            List<?> elements = new ArrayList<Object>((Collection<?>) existing);
            for (Object element : elements) {
                this.removeElement(relationship, (Entity) element);
            }
        }
    }

    public void removeAllElements(Attribute relationship) {
        this.removeAllElements(relationship.getName());
    }

    // Change Tracking Methods

    public void setTrackChanges(boolean trackChanges) {
        // Flipping the flag discards any recorded changes; setting the value it already has keeps
        // them.
        if (trackChanges != _trackChanges) {
            _trackChanges = trackChanges;
            _snapshotValues = null;
        }
    }

    /**
     * Replaces the whole map, so any existing collection trackers are discarded. Only scalar
     * attributes are captured.
     */
    public void takeSnapshot() {
        _trackChanges = true;
        _snapshotValues = new HashMap<Attribute, Object>();
        for (Iterator<AttributeDefinition> iterator = getDefinition().getAttributes()
                .iterator(); iterator.hasNext();) {
            Attribute attribute = iterator.next();
            if (!attribute.isCollection()) {
                _snapshotValues.put(attribute, getValue(attribute));
            }
        }
    }

    public void takeSnapshot(Attribute attribute) {
        _trackChanges = true;

        if (_snapshotValues == null) {
            _snapshotValues = new HashMap<Attribute, Object>();
        }

        // The first capture wins. If status goes A to B to C between snapshots, the map still
        // holds A and getChangedValues reports A to C; going back to A reports nothing.
        if (!_snapshotValues.containsKey(attribute) && !attribute.isCollection()) {
            _snapshotValues.put(attribute, getValue(attribute));
        }
    }

    public void clearSnapshot() {
        _snapshotValues = null;
    }

    /**
     * Consumes the snapshot: the map is cleared, so a second call returns null. Modification audit
     * roles are skipped, trackers contribute their own changes, and scalars are compared with
     * ObjectUtil.equals. The result is null rather than an empty list when no scalar change or
     * tracker exists.
     */
    public List<ChangedValue> getChangedValues() {
        List<ChangedValue> changedValues = null;
        if (_snapshotValues != null) {
            for (Attribute attribute : _snapshotValues.keySet()) {
                switch (attribute.getRole()) {
                case MODIFIED_BY:
                case MODIFICATION_DATE:
                    break;
                default:
                    Object oldValue = _snapshotValues.get(attribute);
                    if (oldValue instanceof CollectionTracker) {
                        if (changedValues == null) {
                            changedValues = new ArrayList<ChangedValue>();
                        }

                        changedValues.addAll(((CollectionTracker) oldValue).getChangedValues());
                    } else {
                        Object newValue = getValue(attribute);
                        if (!ObjectUtil.equals(oldValue, newValue)) {
                            if (changedValues == null) {
                                changedValues = new ArrayList<ChangedValue>();
                            }
                            changedValues.add(new ChangedValue(attribute, oldValue, newValue));
                        }
                    }
                    break;
                }
            }

            _snapshotValues = null;
        }

        return changedValues;
    }

    public boolean isReadable() {
        // Readable, updatable and deletable are each decided by EntitySecurityManager for this
        // instance.
        return EntitySecurityManager.isReadable(this);
    }

    public boolean isUpdatable() {
        return EntitySecurityManager.isUpdatable(this);
    }

    public boolean isDeletable() {
        return EntitySecurityManager.isDeletable(this);
    }

    @Override
    public Object clone() {
        // The copy is a new instance from the definition, not Object.clone, so the state fields
        // start empty and the clone is transient. Setting values on it is therefore never tracked.
        Entity clone = this.getDefinition()
                .newInstance();
        for (Iterator<AttributeDefinition> iterator = this.getDefinition()
                .getAttributes()
                .iterator(); iterator.hasNext();) {
            Attribute attr = iterator.next();
            CloneSetting cloneSetting = getCloneSetting(attr);
            // DONT_COPY is checked before the role switch, so it also suppresses the audit
            // stamping below.
            if (cloneSetting == CloneSetting.DONT_COPY) {
                continue;
            }
            switch (attr.getRole()) {
            // Audit dates are set to the current time and creator or modifier to the current
            // context's user, rather than copied from the source.
            case MODIFICATION_DATE:
            case CREATION_DATE:
                clone.setValue(attr, new Timestamp(System.currentTimeMillis()));
                break;
            case MODIFIED_BY:
            case CREATED_BY:
                clone.setValue(attr, Context.currentContext()
                        .getUser());
                break;
            default:
                Object value = this.getValue(attr);
                if (value != null) {
                    switch (cloneSetting) {
                    case COPY_BY_CLONING:
                        // COPY_BY_CLONING is accepted only for collection or entity values; any
                        // other value type throws.
                        if (value instanceof Collection<?> || value instanceof Entity) {
                            // Do nothing
                        } else {
                            throw new BaseRuntimeException("Invalid CloneSetting returned for " + attr + ": "
                                    + cloneSetting);
                        }
                        if (value instanceof Collection<?>) {
                            @SuppressWarnings("unchecked")
                            Collection<Entity> c = (Collection<Entity>) value;
                            // A copy of the source collection is passed, so the clone's additions
                            // cannot disturb this iteration.
                            this.cloneCollection(clone, attr, new ArrayList<Entity>(c));
                        } else if (value instanceof Entity) {
                            // A single referenced entity is deep-copied through the overridable
                            // clone(attribute, entity) hook.
                            value = this.clone(attr, (Entity) value);
                            clone.setValue(attr, value);
                        } else {
                            throw new BaseRuntimeException();
                        }
                        break;
                    case COPY_BY_REFERENCE:
                        // Shares the same object. For a collection attribute this goes through
                        // setCollection, so each element is added to the clone one by one.
                        clone.setValue(attr, value);
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        return clone;
    }

    protected Entity clone(Attribute attribute, Entity value) {
        // By default deep-copies the value with its own clone; subclasses can override this per
        // attribute.
        return (Entity) value.clone();
    }

    protected void cloneCollection(Entity clone, Attribute attr, Collection<Entity> collection) {
        // Each element is cloned recursively and added to the clone's relationship. Elements for
        // which isLogicallyDeleted is true are skipped.
        for (Entity element : collection) {
            if (!element.isLogicallyDeleted()) {
                Entity related = (Entity) element.clone();
                clone.addElement(attr, related);
            }
        }
    }

    protected CloneSetting getCloneSetting(Attribute attribute) {
        // Key attributes are never copied. Privately owned collections, such as an order's lines,
        // are deep-cloned; every other attribute, such as the order's customer reference, is
        // shared by reference.
        if (attribute.isPartOfKey()) {
            return CloneSetting.DONT_COPY;
        }

        if (attribute.isCollection() && AttributeDefinition.getEffectiveRelationshipType(attribute) == RelationshipType.PRIVATELY_OWNED) {
            return CloneSetting.COPY_BY_CLONING;
        }

        return CloneSetting.COPY_BY_REFERENCE;
    }

    private boolean isLogicallyDeleted() {
        // TODO add an attribute for logical delete, return value here
        return false;
    }

    public String getPopupPanelText() {
        // Both suggestion texts reuse toString, which is the display text.
        return toString();
    }

    public String getTextBoxText() {
        return toString();
    }

    public URL getURL(URL context) {
        try {
            StringBuffer url = new StringBuffer();

            // The definition supplies the base URL, and the encoded key is appended directly after
            // it.
            url.append(getDefinition().getURL(context));

            // getKey is encoded first, but the default read service's unique attribute value
            // replaces it when that attribute exists.
            String encodedKey = URLEncoder.encode(getKey(), "UTF-8");
            Attribute idAttribute = getDefinition().getDefaultReadServiceDefinition().getUniqueAttribute();
            if (idAttribute != null) {
                encodedKey = URLEncoder.encode(StringUtil.toString(getValue(idAttribute)), "UTF-8");
            }
            // Slashes are unescaped so keys containing "/" form path segments, but a leading or
            // trailing slash is escaped again. Example: key "a/b/" encodes to "a%2Fb%2F", becomes
            // "a/b/", and ends as "a/b%2F".
            encodedKey = StringUtil.replace(encodedKey, "%2F", "/");
            if (encodedKey.startsWith("/")) {
                encodedKey = encodedKey.replaceFirst("/", "%2F");
            }
            
            if (encodedKey.endsWith("/")) {
                encodedKey = encodedKey.substring(0, encodedKey.length() - 1) + "%2F";
            }
            
            url.append(encodedKey);

            return new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new BaseRuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new BaseRuntimeException(e);
        }
    }

    public List<ActionDefinition> getAvailableActions(boolean includeOnlyExposedAsWebService) {
        // Keeps the definition's actions in their original order, dropping those whose
        // precondition this entity fails; a null precondition always passes through matches.
        List<ActionDefinition> allActions = getDefinition().getActions(includeOnlyExposedAsWebService, false);
        List<ActionDefinition> availableActions = new ArrayList<ActionDefinition>();
        for (ActionDefinition actionDefn : allActions) {
            if (this.matches(actionDefn.getPrecondition(true, true))) {
                availableActions.add(actionDefn);
            }
        }

        return availableActions;
    }

    public static AttributeQuery<? extends Entity> select(Attribute attribute) {
        // These builders query the attribute's declaring definition. selectOldest and selectNewest
        // are aliases for MIN and MAX, which fits dates or ascending values.
        return new AttributeQuery<Entity>(attribute.getDeclaredBy(), attribute);
    }

    public static AttributeQuery<? extends Entity> selectAvg(Attribute attribute) {
        return new AttributeQuery<Entity>(attribute.getDeclaredBy(), attribute, Operator.AVG);
    }

    public static AttributeQuery<? extends Entity> selectMax(Attribute attribute) {
        return new AttributeQuery<Entity>(attribute.getDeclaredBy(), attribute, Operator.MAX);
    }

    public static AttributeQuery<? extends Entity> selectOldest(Attribute attribute) {
        return selectMin(attribute);
    }

    public static AttributeQuery<? extends Entity> selectNewest(Attribute attribute) {
        return selectMax(attribute);
    }

    public static AttributeQuery<? extends Entity> selectMin(Attribute attribute) {
        return new AttributeQuery<Entity>(attribute.getDeclaredBy(), attribute, Operator.MIN);
    }

    public static AttributeQuery<? extends Entity> selectSum(Attribute attribute) {
        return new AttributeQuery<Entity>(attribute.getDeclaredBy(), attribute, Operator.SUM);
    }

    /**
     * Returns the entity's version identifier.
     * 
     * The version identifier will be determined by the following:
     * If the entity definition declares an attribute of role <code>AttributeRole.VERSION_IDENTIFIER</code>
     * return the value of that attribute.  If there is no such attribute but there
     * is a modification date attribute, this method will return the number of milliseconds since January 1, 1970, 00:00:00 GMT.
     * If createHashFromAllAttributesIfNecessary is true and neither of the aforementioned conditions are met, 
     * this method will create a hash from the values of all basic type attributes in the entity.  If createHashFromAllAttributesIfNecessary
     * is false and the conditions are not met, null will be returned.
     * @param createHashFromAllAttributesIfNecessary whether or not to create a value based on all of the entity attributes
     * @return a string indicating the entity's version identifier, or null.
     */
    public String getVersion(boolean createHashFromAllAttributesIfNecessary) {

        // Checks three sources in priority order: the first VERSION_IDENTIFIER attribute, then the
        // first MODIFICATION_DATE attribute, then an optional hash of all scalar values.
        Attribute attribute;

        // see if there is a VERSION_IDENTIFIER attribute return its value where appropriate
        for (Iterator<AttributeDefinition> iterator = getDefinition().getAttributes()
                .iterator(); iterator.hasNext();) {
            attribute = iterator.next();
            if (attribute.getRole() == AttributeRole.VERSION_IDENTIFIER) {
                String versionIdentifier = StringUtil.toString(getValue(attribute), true, true, false, false);
                return versionIdentifier;
            }
        }

        // see if there is a MODIFICATION_DATE attribute return its value where appropriate
        for (Iterator<AttributeDefinition> iterator = getDefinition().getAttributes()
                .iterator(); iterator.hasNext();) {
            attribute = iterator.next();
            if (attribute.getRole() == AttributeRole.MODIFICATION_DATE) {
                Date lastModified = (Date) getValue(attribute);
                // A missing modification date gives an empty string, not null; a set one gives
                // milliseconds, such as "1000" for one second after the epoch.
                if (lastModified == null) {
                    return "";
                }
                return "" + lastModified.getTime();
            }
        }

        // if there is no VERSION_IDENTIFIER or MODIFICATION_DATE attribute, then we will compute a hash from all basic attributes
        if (createHashFromAllAttributesIfNecessary) {
            StringBuffer sb = new StringBuffer();

            for (Iterator<AttributeDefinition> iterator = getDefinition().getAttributes()
                    .iterator(); iterator.hasNext();) {
                attribute = iterator.next();
                // Concatenates ":" plus each scalar, non-entity value in definition order, null
                // showing as "null", for example ":42:open:null". The result is hashed with
                // PasswordManager, so reordering attributes changes the version.
                if (!attribute.isCollection() && !(attribute.getType() instanceof EntityDefinition)) {
                    sb.append(":");
                    sb.append(getValue(attribute));
                }
            }
            return PasswordManager.getInstance()
                    .getHashedPassword(sb.toString());
        }

        // without a VERSION_IDENTIFIER. MODIFICATION_DATE or a createHashFromAllAttributesIfNecessary being true, we simply return null 
        return null;
    }

    public void lock(LockMode lockMode) {
        // Locking, unlocking and querying the lock mode all go through the current session for
        // this entity.
        PersistenceSession.currentSession()
                .lock(this, lockMode);
    }

    public void unlock() {
        PersistenceSession.currentSession()
                .unlock(this);
    }

    public LockMode getLockMode() {
        return PersistenceSession.currentSession()
                .getLockMode(this);
    }

    public Collection<StateDefinition> getCurrentStates() {
        // Every state whose expression matches is returned in diagram order, so several states can
        // be current at once. The result is an empty set, never null, when nothing matches or
        // there is no diagram.
        Set<StateDefinition> states = null;

        StateTransitionDiagramDefinition diagram = this.getDefinition().getStateTransitionDiagram();
        if (diagram != null) {
            for (StateDefinition stateDefn : diagram.getStates()) {
                Expression expr = stateDefn.getExpression();
                if (expr != null && expr.matches(this)) {
                    if (states == null) {
                        states = new LinkedHashSet<StateDefinition>();
                    }
                    states.add(stateDefn);
                }
            }
        }

        if (states == null) {
            states = new LinkedHashSet<StateDefinition>(0);
        }
        return states;
    }

    public void updateFrom(Entity saved) {
        // Each value is copied by name through setValue, so collections are diffed and scalar
        // changes are tracked under the same conditions as ordinary sets.
        for (String name : saved.nameSet()) {
            setValue(name, saved.getValue(name));
        }
    }

    public void transition(Lifecycle lifecycle) {
        // Maps each lifecycle constant to its protected hook, so code outside the class can drive
        // the hooks through this method.
        switch (lifecycle) {
        case POST_LOAD:
            postLoad();
            break;
        case POST_PERSIST:
            postPersist();
            break;
        case POST_REMOVE:
            postRemove();
            break;
        case POST_UPDATE:
            postUpdate();
            break;
        case PRE_PERSIST:
            prePersist();
            break;
        case PRE_REMOVE:
            preRemove();
            break;
        case PRE_UPDATE:
            preUpdate();
            break;
        }
    }

    private static String getAttributeName(Attribute attribute) {
        // Proxies resolve to the real attribute's name. getValue, setValue, getFormattedValue,
        // validation messages, XML element names and URL paths all use this method.
        if (attribute instanceof AttributeProxy) {
            return ((AttributeProxy) attribute).getRealAttribute().getName();
        } else {
            return attribute.getName();
        }
    }

    /**
     * Nearly every method depends on this. equals compares definitions with ==, so entities of one
     * type must share a single definition instance to be equal.
     */
    public abstract EntityDefinition getDefinition();

    /**
     * Null means no identity has been assigned yet; equals, hashCode, getKey and the URL methods
     * all handle that case.
     */
    public abstract Object getIdentity();

    public abstract String toDisplay();

    /**
     * Gets the string representation of the entity. This method currently calls {@link #toDisplay()}.
     * 
     * @return The string.
     */
    @Override
    public String toString() {
        // compareTo and the suggestion texts depend on this, so sorting and display follow
        // toDisplay.
        return toDisplay();
    }

    /**
     * Each constant is dispatched by transition to the hook of the same name.
     */
    public enum Lifecycle {
        PRE_UPDATE, PRE_PERSIST, PRE_REMOVE, POST_LOAD, POST_REMOVE, POST_PERSIST, POST_UPDATE
    }

    /**
     * Returned by getCloneSetting and read by clone: skip the attribute, share the value, or
     * deep-copy it.
     */
    public enum CloneSetting {
        DONT_COPY, COPY_BY_REFERENCE, COPY_BY_CLONING;
    }
}
