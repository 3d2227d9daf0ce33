/*
 * Gives the password-history entity a newest-first sort order and OpenJPA's PersistenceCapable
 * contract, while declaring no persistent fields of its own. compareTo negates the creation-date
 * comparison so that sorted collections put later entries first. The static initializer reads the
 * superclass's managed field count into pcInheritedFieldCount and registers the class with
 * PCRegistry, passing empty field tables. pcNewInstance creates instances bound to a StateManager,
 * and the index-based methods forward only indexes below the inherited count to the superclass.
 * Custom serialization hooks adjust the detached state on write and on read.
 */
package com.ibm.tenx.app.admin.user.model;

import com.ibm.tenx.db.Entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

public class PasswordHistory extends com.ibm.tenx.app.admin.user.model.generated.PasswordHistory implements PersistenceCapable {

    @Override
    public int compareTo(Entity obj)
    {
        // Only two PasswordHistory objects are actually ordered; any other Entity compares as
        // equal and returns 0.
        if(obj instanceof PasswordHistory)
        {
            // Negation reverses the date order. If this entry was created after obj, the date
            // comparison is positive and the result negative, so this entry sorts first. A null
            // creation date on this object throws NullPointerException.
            return (-1) * this.getCreationDate().compareTo(((PasswordHistory)obj).getCreationDate());
        }
        return 0;
    }
    
    /**
     * Set once from the superclass count when the class initializes; field indexes below it are
     * accepted, and all others are rejected.
     */
    private static int pcInheritedFieldCount;
    /**
     * The empty tables record that no managed fields are added here; they are handed to
     * PCRegistry.register unchanged.
     */
    private static String[] pcFieldNames;
    private static Class<?>[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    // cached class references, resolved lazily through class$
    static Class class$Lcom$ibm$tenx$app$admin$user$model$generated$PasswordHistory;
    static Class class$Lcom$ibm$tenx$app$admin$user$model$PasswordHistory;
    private static final long serialVersionUID = -2706838683569328577L;

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1241207;
    }

    @Override
    protected void pcClearFields() {
        super.pcClearFields();
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        com.ibm.tenx.app.admin.user.model.PasswordHistory result = new com.ibm.tenx.app.admin.user.model.PasswordHistory();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        com.ibm.tenx.app.admin.user.model.PasswordHistory result = new com.ibm.tenx.app.admin.user.model.PasswordHistory();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // Nothing is added to the superclass count, so an inherited count of 4 yields 4.
        return 0 + com.ibm.tenx.app.admin.user.model.generated.PasswordHistory.pcGetManagedFieldCount();
    }

    protected void pcCopyField(com.ibm.tenx.app.admin.user.model.PasswordHistory obj, int index) {
        // For an inherited count of 4, index 2 gives -2 and is copied by the superclass, while
        // index 4 gives 0 and throws IllegalArgumentException.
        int i = index - pcInheritedFieldCount;
        if (i >= 0) {
            throw new IllegalArgumentException();
        }
        super.pcCopyField(obj, index);
    }

    @Override
    public void pcCopyFields(Object obj, int[] indexes) {
        // Casting first means a foreign type fails with ClassCastException before the checks run.
        // Both objects must share the same StateManager, and it must not be null.
        com.ibm.tenx.app.admin.user.model.PasswordHistory other = (com.ibm.tenx.app.admin.user.model.PasswordHistory) obj;
        if (other.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        // The loop stops at the first bad index, and copies made for earlier indexes remain in
        // place.
        for (int i = 0; i < indexes.length; i++) {
            pcCopyField(other, indexes[i]);
        }
    }

    @Override
    public void pcReplaceField(int index) {
        // Only inherited indexes are passed up; this class has no fields of its own to replace.
        int i = index - pcInheritedFieldCount;
        if (i >= 0) {
            throw new IllegalArgumentException();
        }
        super.pcReplaceField(index);
    }

    @Override
    public void pcReplaceFields(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            pcReplaceField(indexes[i]);
        }
    }

    @Override
    public void pcProvideField(int index) {
        // Uses the same rule as pcReplaceField: an index at or above pcInheritedFieldCount throws
        // instead of reaching the superclass.
        int i = index - pcInheritedFieldCount;
        if (i >= 0) {
            throw new IllegalArgumentException();
        }
        super.pcProvideField(index);
    }

    @Override
    public void pcProvideFields(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            pcProvideField(indexes[i]);
        }
    }

    static Class class$(String className) {
        // A ClassNotFoundException becomes NoClassDefFoundError, so callers such as the static
        // initializer need no throws clause.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // The parent class is resolved before the inherited count and pcPCSuperclass are set,
        // because the registration below relies on both.
        Class class$ = class$Lcom$ibm$tenx$app$admin$user$model$generated$PasswordHistory;
        if (class$ == null) {
            class$ = class$("com.ibm.tenx.app.admin.user.model.generated.PasswordHistory");
            class$Lcom$ibm$tenx$app$admin$user$model$generated$PasswordHistory = class$;
        }
        pcInheritedFieldCount = com.ibm.tenx.app.admin.user.model.generated.PasswordHistory.pcGetManagedFieldCount();
        pcPCSuperclass = class$;
        com.ibm.tenx.app.admin.user.model.PasswordHistory.pcFieldNames = new String[] {};
        com.ibm.tenx.app.admin.user.model.PasswordHistory.pcFieldTypes = new Class[] {};
        com.ibm.tenx.app.admin.user.model.PasswordHistory.pcFieldFlags = new byte[] {};
        class$ = class$Lcom$ibm$tenx$app$admin$user$model$PasswordHistory;
        if (class$ == null) {
            class$ = class$("com.ibm.tenx.app.admin.user.model.PasswordHistory");
            class$Lcom$ibm$tenx$app$admin$user$model$PasswordHistory = class$;
        }
        // Runs when the class initializes, supplying PCRegistry with the class, its empty
        // metadata, the superclass and a prototype instance.
        PCRegistry.register(class$, com.ibm.tenx.app.admin.user.model.PasswordHistory.pcFieldNames,
                com.ibm.tenx.app.admin.user.model.PasswordHistory.pcFieldTypes,
                com.ibm.tenx.app.admin.user.model.PasswordHistory.pcFieldFlags,
                com.ibm.tenx.app.admin.user.model.PasswordHistory.pcPCSuperclass,
                "com.ibm.tenx.app.admin.user.model.PasswordHistory", new PasswordHistory());
    }

    @Override
    public Class pcGetIDOwningClass() {
        // Reports this class as the owner of identity, resolving and caching its Class the first
        // time it is needed.
        Class class$ = class$Lcom$ibm$tenx$app$admin$user$model$PasswordHistory;
        if (class$ == null) {
            class$ = class$("com.ibm.tenx.app.admin.user.model.PasswordHistory");
            class$Lcom$ibm$tenx$app$admin$user$model$PasswordHistory = class$;
        }
        return class$;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // pcSerializing is queried before defaultWriteObject. Only when it returns true is the
        // detached state reset to null, after the write completes.
        boolean pcDetached = pcSerializing();
        out.defaultWriteObject();
        if (pcDetached) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // DESERIALIZED is set before defaultReadObject, so the object is flagged even while its
        // fields are being restored.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
