/*
 * Gives the role entity a stored id made of a role identifier and a tenant id joined by "::", plus
 * a translated display name, on top of OpenJPA's PersistenceCapable contract with no persistent
 * fields of its own. setIdentifier builds the composite id, and getIdentifier strips the tenant
 * suffix again, so isSystemAdministratorRole compares only the identifier part. toString returns
 * getTranslatedName, which looks up a message keyed from the role name. The static initializer
 * registers the class with PCRegistry, and the index-based methods pass inherited indexes up to
 * the superclass.
 */
package com.ibm.tenx.app.admin.user.model;

import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.i18n.EnglishMessage;
import com.ibm.tenx.app.admin.user.UserManagementServices;
import com.ibm.tenx.app.admin.user.ui.RoleIdentifier;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.util.StringUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

public class Role extends com.ibm.tenx.app.admin.user.model.generated.Role implements PersistenceCapable {

    /**
     * Retrieves the role's identifier.
     *
     * @return the role's identifier
     */
    public Identifier getIdentifier() {
        // A null id throws NullPointerException here. Only the last "::" counts: "ADMIN::42"
        // becomes "ADMIN", and "a::b::7" becomes "a::b". An id without "::" is kept whole.
        String id = getId();
        int index = id.lastIndexOf("::");
        if (index != -1) {
            id = id.substring(0, index);
        }
        return new Identifier(id);
    }

    /**
     * Sets the role's identifier.
     *
     * @param identifier The role's identifier
     */
    public void setIdentifier(Identifier identifier) {
        // For identifier "ADMIN" and tenant id 42, the stored id is "ADMIN::42". With no tenant on
        // the role and none in the current Context, the id is just "ADMIN".
        StringBuffer sb = new StringBuffer();
        sb.append(identifier.getId());
        // The role's own tenant takes precedence, and the current Context's tenant is only a
        // fallback. That value is cast to Tenant, so any other type throws ClassCastException.
        Tenant tenant = getTenant();
        if (tenant == null) {
            tenant = (Tenant) Context.currentContext().getTenant();
        }
        if (tenant != null) {
            sb.append("::");
            sb.append(tenant.getId());
        }
        setId(sb.toString());
    }

    /**
     * Checks if the role is a system administrator role.
     *
     * @return true if the role is a system administrator role, false otherwise
     */
    public boolean isSystemAdministratorRole() {
        // Because getIdentifier drops the tenant suffix, a system administrator role matches
        // whichever tenant it belongs to.
        return getIdentifier().equals(RoleIdentifier.SYSTEM_ADMINISTRATOR);
    }
    
    /**
     * Retrieves the system administrator role for the given tenant.
     *
     * @param tenant The tenant
     * @return The system administrator role
     */
    public static Role getSystemAdministratorRole(Tenant tenant) {
        // Delegates the tenant-specific lookup to the shared UserManagementServices instance.
        return UserManagementServices.getInstance().getSystemAdministratorRole(tenant);
    }
    
    @Override
    public String getTranslatedName() {
        String name = getName();
        // The key is "role." followed by the identifier that StringUtil derives from the name. The
        // raw name is passed alongside the key with an empty argument array.
        String messageKey = "role." + StringUtil.createMessageIdentifier(name);
        return new EnglishMessage(messageKey, name, new Object[0]).translate();
    }

    @Override
    public String toString() {
        // Display code that relies on toString receives the translated name instead of the raw
        // one.
        return getTranslatedName();
    }

    /**
     * Fixed in the static initializer at the superclass's managed field count; field indexes are
     * accepted only when they fall below it.
     */
    private static int pcInheritedFieldCount;
    /**
     * These tables are empty because Role adds no managed fields; they are passed directly to
     * PCRegistry.register.
     */
    private static String[] pcFieldNames;
    private static Class<?>[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    // cached class references, resolved lazily through class$
    static Class class$Lcom$ibm$tenx$app$admin$user$model$generated$Role;
    static Class class$Lcom$ibm$tenx$app$admin$user$model$Role;
    private static final long serialVersionUID = 8146857509969453945L;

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
        com.ibm.tenx.app.admin.user.model.Role result = new com.ibm.tenx.app.admin.user.model.Role();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }
    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        com.ibm.tenx.app.admin.user.model.Role result = new com.ibm.tenx.app.admin.user.model.Role();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }
    protected static int pcGetManagedFieldCount() {
        // The count equals the superclass count, since Role contributes zero fields.
        return 0 + com.ibm.tenx.app.admin.user.model.generated.Role.pcGetManagedFieldCount();
    }
    protected void pcCopyField(com.ibm.tenx.app.admin.user.model.Role obj, int index) {
        // If the inherited count is 6, index 1 gives -5 and is copied by the superclass, while
        // index 6 gives 0 and throws.
        int i = index - pcInheritedFieldCount;
        if (i >= 0) {
            throw new IllegalArgumentException();
        }
        super.pcCopyField(obj, index);
    }
    @Override
    public void pcCopyFields(Object obj, int[] indexes) {
        // The argument is cast before validation, and copying needs both Roles to share one
        // non-null StateManager. Indexes are processed in array order, and the first invalid one
        // aborts the rest.
        com.ibm.tenx.app.admin.user.model.Role other = (com.ibm.tenx.app.admin.user.model.Role) obj;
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
        // Only an index below pcInheritedFieldCount reaches the superclass; any other index throws
        // IllegalArgumentException.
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
        // Uses the same boundary check before the superclass provides the field.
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
        // Turns a missing class into the unchecked NoClassDefFoundError, so the static initializer
        // and pcGetIDOwningClass need no checked exception.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static {
        // The superclass is resolved before the inherited count and pcPCSuperclass are read,
        // because registration needs both.
        Class class$ = class$Lcom$ibm$tenx$app$admin$user$model$generated$Role;
        if (class$ == null) {
            class$ = class$("com.ibm.tenx.app.admin.user.model.generated.Role");
            class$Lcom$ibm$tenx$app$admin$user$model$generated$Role = class$;
        }
        pcInheritedFieldCount = com.ibm.tenx.app.admin.user.model.generated.Role.pcGetManagedFieldCount();
        pcPCSuperclass = class$;
        com.ibm.tenx.app.admin.user.model.Role.pcFieldNames = (new String[] { });
        com.ibm.tenx.app.admin.user.model.Role.pcFieldTypes = (new Class[] { });
        com.ibm.tenx.app.admin.user.model.Role.pcFieldFlags = (new byte[] { });
        class$ = class$Lcom$ibm$tenx$app$admin$user$model$Role;
        if (class$ == null) {
            class$ = class$("com.ibm.tenx.app.admin.user.model.Role");
            class$Lcom$ibm$tenx$app$admin$user$model$Role = class$;
        }
        // Registers metadata and a prototype Role during class initialization, before the provider
        // needs to create any instance.
        PCRegistry.register(class$, com.ibm.tenx.app.admin.user.model.Role.pcFieldNames, com.ibm.tenx.app.admin.user.model.Role.pcFieldTypes, com.ibm.tenx.app.admin.user.model.Role.pcFieldFlags, com.ibm.tenx.app.admin.user.model.Role.pcPCSuperclass, "com.ibm.tenx.app.admin.user.model.Role", new Role());
    }
    @Override
    public Class pcGetIDOwningClass() {
        // Role itself owns object identity; its Class is resolved lazily and cached in the static
        // field.
        Class class$ = class$Lcom$ibm$tenx$app$admin$user$model$Role;
        if (class$ == null) {
            class$ = class$("com.ibm.tenx.app.admin.user.model.Role");
            class$Lcom$ibm$tenx$app$admin$user$model$Role = class$;
        }
        return class$;
    }
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The pcSerializing result is captured before writing, and the detached state is cleared
        // only after defaultWriteObject returns, and only if that result was true.
        boolean pcDetached = pcSerializing();
        out.defaultWriteObject();
        if (pcDetached) {
            pcSetDetachedState(null);
        }
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The object is marked DESERIALIZED before its fields are restored from the stream.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
