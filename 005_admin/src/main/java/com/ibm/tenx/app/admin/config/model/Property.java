/*
 * Represents a stored property entity that, after each insert or update, passes its name and value
 * to PropertyDefinition.propertyUpdated. The rest of the class is OpenJPA PersistenceCapable
 * plumbing. It declares no persistent fields of its own, so every field index is routed to the
 * superclass. The static initializer records the superclass field count and registers the class
 * with PCRegistry before any instance is managed.
 */
package com.ibm.tenx.app.admin.config.model;

import com.ibm.tenx.app.admin.user.PropertyDefinition;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

public class Property extends com.ibm.tenx.app.admin.config.model.generated.Property implements PersistenceCapable {
  private static final long serialVersionUID = 5404122161860507530L;
  
  @Override
  protected void postPersist() {
    // The superclass hook runs first, so its persist handling completes before PropertyDefinition
    // hears about the new name and value.
    super.postPersist();
    PropertyDefinition.propertyUpdated(getName(), getValue());
  }

  @Override
  protected void postUpdate() {
    super.postUpdate();
    // The same notice is sent on update, so a changed value reaches PropertyDefinition on every
    // save and not only on the first insert.
    PropertyDefinition.propertyUpdated(getName(), getValue());
  }


    //##### OpenJPA enhancement, in source like the other model classes (the generated superclass is enhanced) #####

    private static int pcInheritedFieldCount;
    /**
     * These arrays stay empty because the class adds no persistent fields; the static initializer
     * assigns them and hands them to PCRegistry.register.
     */
    private static String[] pcFieldNames;
    private static Class<?>[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    // cached class references, resolved lazily through class$
    static Class class$Lcom$ibm$tenx$app$admin$config$model$generated$Property;
    static Class class$Lcom$ibm$tenx$app$admin$config$model$Property;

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
        com.ibm.tenx.app.admin.config.model.Property result = new com.ibm.tenx.app.admin.config.model.Property();
        if (clear) {
            result.pcClearFields();
        }
        // The state manager is set directly on the new instance. When clear is true, pcClearFields
        // only resets superclass fields, because the override adds nothing.
        result.pcStateManager = sm;
        return result;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        com.ibm.tenx.app.admin.config.model.Property result = new com.ibm.tenx.app.admin.config.model.Property();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        // Key fields are filled from the object id only after the state manager is attached.
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // The own field count is zero, so the managed count always equals the superclass count.
        return 0 + com.ibm.tenx.app.admin.config.model.generated.Property.pcGetManagedFieldCount();
    }

    protected void pcCopyField(com.ibm.tenx.app.admin.config.model.Property obj, int index) {
        // Indexes below pcInheritedFieldCount belong to the superclass. If the superclass manages
        // 5 fields, index 3 gives i = -2 and is delegated, while index 5 gives i = 0 and is
        // rejected.
        int i = index - pcInheritedFieldCount;
        if (i >= 0) {
            throw new IllegalArgumentException();
        }
        super.pcCopyField(obj, index);
    }

    @Override
    public void pcCopyFields(Object obj, int[] indexes) {
        com.ibm.tenx.app.admin.config.model.Property other = (com.ibm.tenx.app.admin.config.model.Property) obj;
        // Both objects must share one non-null state manager. These checks run even when indexes
        // is empty, although an empty array then copies nothing.
        if (other.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indexes.length; i++) {
            pcCopyField(other, indexes[i]);
        }
    }

    @Override
    public void pcReplaceField(int index) {
        int i = index - pcInheritedFieldCount;
        if (i >= 0) {
            throw new IllegalArgumentException();
        }
        // As with copy, any index at or past the inherited count is rejected and the rest go to
        // the superclass.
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
        int i = index - pcInheritedFieldCount;
        if (i >= 0) {
            throw new IllegalArgumentException();
        }
        // Providing a field follows the same split: superclass indexes are delegated and the rest
        // are rejected.
        super.pcProvideField(index);
    }

    @Override
    public void pcProvideFields(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            pcProvideField(indexes[i]);
        }
    }

    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an Error rather than a checked exception, which lets the
            // static initializer use this helper.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        Class class$ = class$Lcom$ibm$tenx$app$admin$config$model$generated$Property;
        if (class$ == null) {
            class$ = class$("com.ibm.tenx.app.admin.config.model.generated.Property");
            class$Lcom$ibm$tenx$app$admin$config$model$generated$Property = class$;
        }
        // The inherited count must be read here, before registration, because every per-field
        // method offsets indexes against it.
        pcInheritedFieldCount = com.ibm.tenx.app.admin.config.model.generated.Property.pcGetManagedFieldCount();
        pcPCSuperclass = class$;
        com.ibm.tenx.app.admin.config.model.Property.pcFieldNames = new String[] {};
        com.ibm.tenx.app.admin.config.model.Property.pcFieldTypes = new Class[] {};
        com.ibm.tenx.app.admin.config.model.Property.pcFieldFlags = new byte[] {};
        class$ = class$Lcom$ibm$tenx$app$admin$config$model$Property;
        if (class$ == null) {
            class$ = class$("com.ibm.tenx.app.admin.config.model.Property");
            class$Lcom$ibm$tenx$app$admin$config$model$Property = class$;
        }
        // Registration passes a new Property as a prototype, so the constructor runs during class
        // initialization.
        PCRegistry.register(class$, com.ibm.tenx.app.admin.config.model.Property.pcFieldNames,
                com.ibm.tenx.app.admin.config.model.Property.pcFieldTypes,
                com.ibm.tenx.app.admin.config.model.Property.pcFieldFlags,
                com.ibm.tenx.app.admin.config.model.Property.pcPCSuperclass,
                "com.ibm.tenx.app.admin.config.model.Property", new Property());
    }

    @Override
    public Class pcGetIDOwningClass() {
        // The Class object is loaded by name on first use and then reused from the static cache.
        Class class$ = class$Lcom$ibm$tenx$app$admin$config$model$Property;
        if (class$ == null) {
            class$ = class$("com.ibm.tenx.app.admin.config.model.Property");
            class$Lcom$ibm$tenx$app$admin$config$model$Property = class$;
        }
        return class$;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The pcSerializing result is captured before the default write. When it is true, the
        // detached state is reset to null after the fields are written.
        boolean pcDetached = pcSerializing();
        out.defaultWriteObject();
        if (pcDetached) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The object is marked as deserialized before its fields are read back.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
