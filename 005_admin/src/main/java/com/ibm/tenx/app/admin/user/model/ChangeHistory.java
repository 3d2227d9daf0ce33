/*
 * Gives the change-history entity OpenJPA's PersistenceCapable contract without declaring any
 * persistent fields of its own, so every valid field index belongs to the superclass in the
 * generated package. The static initializer runs first. It reads the superclass's managed field
 * count into pcInheritedFieldCount and registers this class with PCRegistry, passing empty field
 * tables and a prototype instance. The provider then creates bound instances through
 * pcNewInstance, and each per-index method checks the index against pcInheritedFieldCount before
 * handing it up. The writeObject and readObject hooks adjust the detached state around Java
 * serialization.
 */
package com.ibm.tenx.app.admin.user.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

public class ChangeHistory extends com.ibm.tenx.app.admin.user.model.generated.ChangeHistory implements PersistenceCapable {

    /**
     * Boundary for field indexes, set once in the static initializer: indexes below it are
     * inherited and accepted, and indexes at or above it are rejected.
     */
    private static int pcInheritedFieldCount;
    /**
     * The name, type and flag tables stay empty because this class adds no managed fields; they
     * are passed as they are to PCRegistry.register.
     */
    private static String[] pcFieldNames;
    private static Class<?>[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    // cached class references, resolved lazily through class$
    static Class class$Lcom$ibm$tenx$app$admin$user$model$generated$ChangeHistory;
    static Class class$Lcom$ibm$tenx$app$admin$user$model$ChangeHistory;
    private static final long serialVersionUID = -6237918953427027946L;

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
        com.ibm.tenx.app.admin.user.model.ChangeHistory result = new com.ibm.tenx.app.admin.user.model.ChangeHistory();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }
    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        com.ibm.tenx.app.admin.user.model.ChangeHistory result = new com.ibm.tenx.app.admin.user.model.ChangeHistory();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }
    protected static int pcGetManagedFieldCount() {
        // Adding zero reflects that no fields are declared here, so a superclass count of 5 also
        // gives 5.
        return 0 + com.ibm.tenx.app.admin.user.model.generated.ChangeHistory.pcGetManagedFieldCount();
    }
    protected void pcCopyField(com.ibm.tenx.app.admin.user.model.ChangeHistory obj, int index) {
        // With pcInheritedFieldCount at 5, index 3 gives -2 and goes to the superclass, while
        // index 5 gives 0 and throws.
        int i = index - pcInheritedFieldCount;
        if (i >= 0) {
            throw new IllegalArgumentException();
        }
        super.pcCopyField(obj, index);
    }
    @Override
    public void pcCopyFields(Object obj, int[] indexes) {
        // The cast comes before the checks, so an argument of another type fails with
        // ClassCastException. Copying needs both objects to share one non-null StateManager.
        com.ibm.tenx.app.admin.user.model.ChangeHistory other = (com.ibm.tenx.app.admin.user.model.ChangeHistory) obj;
        if (other.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        // An out-of-range index stops the loop with IllegalArgumentException, and any indexes
        // earlier in the array have already been copied.
        for (int i = 0; i < indexes.length; i++) {
            pcCopyField(other, indexes[i]);
        }
    }
    @Override
    public void pcReplaceField(int index) {
        // The same boundary rule as pcCopyField applies: only inherited indexes reach the
        // superclass.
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
        // Inherited indexes are forwarded to the superclass; any index at or above the inherited
        // count throws IllegalArgumentException.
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
        // Rethrows a missing class as NoClassDefFoundError, an unchecked Error, so the static
        // initializer needs no checked-exception handling.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static {
        // The superclass must be resolved first, because both pcInheritedFieldCount and
        // pcPCSuperclass describe it in the registration below.
        Class class$ = class$Lcom$ibm$tenx$app$admin$user$model$generated$ChangeHistory;
        if (class$ == null) {
            class$ = class$("com.ibm.tenx.app.admin.user.model.generated.ChangeHistory");
            class$Lcom$ibm$tenx$app$admin$user$model$generated$ChangeHistory = class$;
        }
        pcInheritedFieldCount = com.ibm.tenx.app.admin.user.model.generated.ChangeHistory.pcGetManagedFieldCount();
        pcPCSuperclass = class$;
        com.ibm.tenx.app.admin.user.model.ChangeHistory.pcFieldNames = (new String[] { });
        com.ibm.tenx.app.admin.user.model.ChangeHistory.pcFieldTypes = (new Class[] { });
        com.ibm.tenx.app.admin.user.model.ChangeHistory.pcFieldFlags = (new byte[] { });
        class$ = class$Lcom$ibm$tenx$app$admin$user$model$ChangeHistory;
        if (class$ == null) {
            class$ = class$("com.ibm.tenx.app.admin.user.model.ChangeHistory");
            class$Lcom$ibm$tenx$app$admin$user$model$ChangeHistory = class$;
        }
        // Registration runs during class initialization, so PCRegistry holds this class's metadata
        // and prototype before any instance is requested.
        PCRegistry.register(class$, com.ibm.tenx.app.admin.user.model.ChangeHistory.pcFieldNames, com.ibm.tenx.app.admin.user.model.ChangeHistory.pcFieldTypes, com.ibm.tenx.app.admin.user.model.ChangeHistory.pcFieldFlags, com.ibm.tenx.app.admin.user.model.ChangeHistory.pcPCSuperclass, "com.ibm.tenx.app.admin.user.model.ChangeHistory", new ChangeHistory());
    }
    @Override
    public Class pcGetIDOwningClass() {
        // This concrete class is reported as the owner of object identity; its Class is resolved
        // on first use and cached.
        Class class$ = class$Lcom$ibm$tenx$app$admin$user$model$ChangeHistory;
        if (class$ == null) {
            class$ = class$("com.ibm.tenx.app.admin.user.model.ChangeHistory");
            class$Lcom$ibm$tenx$app$admin$user$model$ChangeHistory = class$;
        }
        return class$;
    }
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The pcSerializing result is captured before writing. If it is true,
        // pcSetDetachedState(null) runs only after defaultWriteObject has finished.
        boolean pcDetached = pcSerializing();
        out.defaultWriteObject();
        if (pcDetached) {
            pcSetDetachedState(null);
        }
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The object is marked DESERIALIZED before its fields are read back from the stream.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
