/*
 * Adds two persistent references to an abstract change-history entity, the creating User and the
 * owning Tenant, alongside the fields of its parent change-history class, and implements the
 * OpenJPA PersistenceCapable contract by hand. The static initializer registers the two field
 * names and types with PCRegistry. OpenJPA then addresses every field by an absolute index:
 * indices below pcInheritedFieldCount go to the superclass, and the rest map to local slots 0 and
 * 1. Public getters and setters route through static pc accessors that notify the attached
 * StateManager when one is present, and the serialization hooks maintain the detached state.
 */
package com.ibm.tenx.app.admin.user.model.generated;

import com.ibm.tenx.app.admin.user.model.Tenant;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.db.metadata.Attribute;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.UserException;

/**
 * Base entity for models that wish to track creation and modification history.
 */
public abstract class ChangeHistory extends com.ibm.tenx.app.changehistory.model.ChangeHistory
        implements com.ibm.tenx.db.ChangeHistory, PersistenceCapable {

    private static final long serialVersionUID = -290480960276149939L;

    /**
     * Attribute handles resolved by name from the inherited DEFINITION when the class loads.
     */
    public static final Attribute CREATED_BY = DEFINITION.getAttribute("createdBy");

    public static final Attribute TENANT = DEFINITION.getAttribute("tenant");

    /**
     * The user that created the object.
     */
    private User _createdBy;

    /**
     * The tenant this object belongs to.
     */
    private Tenant _tenant;

    /**
     * Registration metadata filled once by the static initializer. pcInheritedFieldCount is the
     * offset that separates superclass field indices from this class's, and the name, type and
     * flag arrays list this class's two fields in local-index order.
     */
    private static int pcInheritedFieldCount;
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    /**
     * Lazily filled Class caches: each use checks for null and otherwise resolves the class by
     * name through class$ and stores it.
     */
    static Class class$Lcom$ibm$tenx$app$changehistory$model$generated$ChangeHistory;
    static Class class$Lcom$ibm$tenx$app$admin$user$model$User;
    static Class class$Lcom$ibm$tenx$app$admin$user$model$Tenant;
    static Class class$Lcom$ibm$tenx$app$admin$user$model$generated$ChangeHistory;

    // Registers this class's persistent fields with OpenJPA.
    static {
        // This offset must be set before any index mapping, since every accessor and switch below
        // adds or subtracts it. For example, if the parent manages 4 fields, _createdBy is index 4
        // and _tenant is index 5.
        pcInheritedFieldCount = com.ibm.tenx.app.changehistory.model.generated.ChangeHistory.pcGetManagedFieldCount();
        pcPCSuperclass = class$Lcom$ibm$tenx$app$changehistory$model$generated$ChangeHistory != null
                ? class$Lcom$ibm$tenx$app$changehistory$model$generated$ChangeHistory
                : (class$Lcom$ibm$tenx$app$changehistory$model$generated$ChangeHistory = class$("com.ibm.tenx.app.changehistory.model.generated.ChangeHistory"));
        // The array order defines the local indices: position 0 is _createdBy and position 1 is
        // _tenant, matching the switch cases below and the +0 and +1 offsets in the accessors.
        pcFieldNames = new String[]{"_createdBy", "_tenant"};
        pcFieldTypes = new Class[]{class$Lcom$ibm$tenx$app$admin$user$model$User != null
                ? class$Lcom$ibm$tenx$app$admin$user$model$User
                : (class$Lcom$ibm$tenx$app$admin$user$model$User = class$("com.ibm.tenx.app.admin.user.model.User")),
                class$Lcom$ibm$tenx$app$admin$user$model$Tenant != null
                ? class$Lcom$ibm$tenx$app$admin$user$model$Tenant
                : (class$Lcom$ibm$tenx$app$admin$user$model$Tenant = class$("com.ibm.tenx.app.admin.user.model.Tenant"))};
        pcFieldFlags = new byte[]{21, 21};
        // Registers the class under the alias "ChangeHistory" with pcPCSuperclass as its parent,
        // so the inherited fields come before this class's two fields.
        PCRegistry.register(class$Lcom$ibm$tenx$app$admin$user$model$generated$ChangeHistory != null
                ? class$Lcom$ibm$tenx$app$admin$user$model$generated$ChangeHistory
                : (class$Lcom$ibm$tenx$app$admin$user$model$generated$ChangeHistory = class$("com.ibm.tenx.app.admin.user.model.generated.ChangeHistory")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ChangeHistory", null);
    }

    protected ChangeHistory() {
        // Do nothing.
    }

    /**
     * Reads and writes go through the pc accessors rather than the fields directly, so an attached
     * StateManager is told of each access or change.
     */
    public User getCreatedBy() {
        return pcGet_createdBy(this);
    }

    public void setCreatedBy(User createdBy) {
        pcSet_createdBy(this, createdBy);
    }

    public Tenant getTenant() {
        return pcGet_tenant(this);
    }

    public void setTenant(Tenant tenant) {
        pcSet_tenant(this, tenant);
    }

    public int pcGetEnhancementContractVersion() {
        return 1241207;
    }

    /**
     * Resolves a class by name for the caches above. A ClassNotFoundException becomes a
     * NoClassDefFoundError, which is unchecked and so can be thrown from the static initializer.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Resets the inherited fields first, then nulls both local references.
     */
    @Override
    protected void pcClearFields() {
        super.pcClearFields();
        _createdBy = null;
        _tenant = null;
    }

    /**
     * Both pcNewInstance overloads throw UserException because the class is abstract and has no
     * instance of its own to create.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        throw new UserException();
    }

    /**
     * The total is this class's 2 fields plus whatever the parent reports. For example, a parent
     * count of 4 gives 6.
     */
    protected static int pcGetManagedFieldCount() {
        return 2 + com.ibm.tenx.app.changehistory.model.generated.ChangeHistory.pcGetManagedFieldCount();
    }

    /**
     * Takes a new value for one field from the StateManager. An index below the offset is
     * delegated up the hierarchy, local index 0 or 1 sets the matching reference, and any larger
     * index throws IllegalArgumentException. With an offset of 4, index 5 sets _tenant and index 6
     * throws.
     */
    @Override
    public void pcReplaceField(int fieldIndex) {
        int localIndex = fieldIndex - pcInheritedFieldCount;
        if (localIndex < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }
        switch (localIndex) {
            case 0:
                _createdBy = (User) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 1:
                _tenant = (Tenant) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Replaces each index in array order. An index that throws stops the loop, and the fields
     * before it stay replaced.
     */
    public void pcReplaceFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcReplaceField(fieldIndices[i]);
        }
    }

    /**
     * Works like pcReplaceField in the other direction: it hands the current value of the selected
     * field to the StateManager, with the same index split and the same exception for out-of-range
     * indices.
     */
    @Override
    public void pcProvideField(int fieldIndex) {
        int localIndex = fieldIndex - pcInheritedFieldCount;
        if (localIndex < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }
        switch (localIndex) {
            case 0:
                pcStateManager.providedObjectField(this, fieldIndex, _createdBy);
                return;
            case 1:
                pcStateManager.providedObjectField(this, fieldIndex, _tenant);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcProvideField(fieldIndices[i]);
        }
    }

    /**
     * Copies one field from another instance by reference, using the same index split. Afterwards
     * both instances point to the same User or Tenant object.
     */
    protected void pcCopyField(ChangeHistory other, int fieldIndex) {
        int localIndex = fieldIndex - pcInheritedFieldCount;
        if (localIndex < 0) {
            super.pcCopyField(other, fieldIndex);
            return;
        }
        switch (localIndex) {
            case 0:
                _createdBy = other._createdBy;
                return;
            case 1:
                _tenant = other._tenant;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share the same StateManager, and it must not be null. A mismatch throws
     * IllegalArgumentException and a missing manager throws IllegalStateException, both before any
     * field is copied. A source of another type fails the cast with ClassCastException.
     */
    public void pcCopyFields(Object source, int[] fieldIndices) {
        ChangeHistory other = (ChangeHistory) source;
        if (other.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; i++) {
            pcCopyField(other, fieldIndices[i]);
        }
    }

    /**
     * Reports this class as the owner of the object identity.
     */
    public Class pcGetIDOwningClass() {
        return class$Lcom$ibm$tenx$app$admin$user$model$generated$ChangeHistory != null
                ? class$Lcom$ibm$tenx$app$admin$user$model$generated$ChangeHistory
                : (class$Lcom$ibm$tenx$app$admin$user$model$generated$ChangeHistory = class$("com.ibm.tenx.app.admin.user.model.generated.ChangeHistory"));
    }

    /**
     * Without a StateManager the field is read directly. Otherwise accessingField is called with
     * the absolute index before the field is returned.
     */
    private static final User pcGet_createdBy(ChangeHistory history) {
        if (history.pcStateManager == null) {
            return history._createdBy;
        }
        int fieldIndex = pcInheritedFieldCount + 0;
        history.pcStateManager.accessingField(fieldIndex);
        return history._createdBy;
    }

    /**
     * Without a StateManager the field is assigned directly. Otherwise nothing is assigned here,
     * and the old and new values are passed to settingObjectField, which decides how the value is
     * stored.
     */
    private static final void pcSet_createdBy(ChangeHistory history, User user) {
        if (history.pcStateManager == null) {
            history._createdBy = user;
            return;
        }
        history.pcStateManager.settingObjectField(history, pcInheritedFieldCount + 0, history._createdBy, user, 0);
    }

    /**
     * Follows the same pattern as the created-by accessors, at local index 1.
     */
    private static final Tenant pcGet_tenant(ChangeHistory history) {
        if (history.pcStateManager == null) {
            return history._tenant;
        }
        int fieldIndex = pcInheritedFieldCount + 1;
        history.pcStateManager.accessingField(fieldIndex);
        return history._tenant;
    }

    private static final void pcSet_tenant(ChangeHistory history, Tenant tenant) {
        if (history.pcStateManager == null) {
            history._tenant = tenant;
            return;
        }
        history.pcStateManager.settingObjectField(history, pcInheritedFieldCount + 1, history._tenant, tenant, 0);
    }

    /**
     * pcSerializing() is read before defaultWriteObject, so the stream is written first and the
     * detached state is reset only afterwards, and only when that call returned true.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        boolean pcSerializing = pcSerializing();
        stream.defaultWriteObject();
        if (pcSerializing) {
            pcSetDetachedState(null);
        }
    }

    /**
     * Marks the object as deserialized before its fields are read back.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
    }

}
