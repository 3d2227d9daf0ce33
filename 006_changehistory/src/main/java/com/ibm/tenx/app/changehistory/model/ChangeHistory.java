/*
 * Builds and reads audit rows about another entity, keyed by that entity's definition class name
 * and its key. One create overload makes an UPDATE row per changed attribute with display-form old
 * and new values. Another makes an ACTION row holding the action's id, and a third makes a CREATE
 * or DELETE row. createExpression selects an entity's rows by the same two keys, and getType and
 * getComments supply defaults when stored values are null. The remaining OpenJPA hooks add no
 * fields and hand field work to the generated superclass.
 */
package com.ibm.tenx.app.changehistory.model;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.db.ChangedValue;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;

import java.util.ArrayList;
import java.util.List;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

/**
 * ChangeHistory DB entity.
 */
public class ChangeHistory extends com.ibm.tenx.app.changehistory.model.generated.ChangeHistory implements PersistenceCapable
{
	private static final long serialVersionUID = 71535108191294681L;

	private static final Logger s_log = Logger.getLogger(ChangeHistory.class);

	/**
	 * Returns one row per entry of changedValues, in the same order, so an empty list gives an
	 * empty result. Each row's field holds the attribute's label.
	 */
	public List<com.ibm.tenx.db.ChangeHistory> create(Entity entity, List<ChangedValue> changedValues)
	{
		String className = entity.getDefinition().getClassName();
		String entityId = entity.getKey();

		List<com.ibm.tenx.db.ChangeHistory> changeHistories = new ArrayList<com.ibm.tenx.db.ChangeHistory>();

		for (ChangedValue changedValue : changedValues)
		{
			ChangeHistory changeHistory = (ChangeHistory)DEFINITION.newInstance();
			changeHistory.setEntity(className);
			changeHistory.setEntityId(entityId);
			changeHistory.setType(Type.UPDATE);
			Attribute attr = changedValue.getAttribute();
			changeHistory.setField(attr.getLabel());
			// A null old value leaves OldValue unset. A non-null value whose display form is null
			// still becomes the text "null", because concatenating null with "" yields that
			// string.
			if (changedValue.getOldValue() != null)
			{
				String oldValue = "" + attr.toDisplayValue(changedValue.getOldValue());
				// Passes the text through StringUtil.truncate with a limit of 255, so a
				// 300-character display value is shortened before it is set. The new value below
				// gets the same limit.
				oldValue = StringUtil.truncate(oldValue, 255, true);
				changeHistory.setOldValue(oldValue);
			}
			if (changedValue.getNewValue() != null)
			{
				String newValue = "" + attr.toDisplayValue(changedValue.getNewValue());
				newValue = StringUtil.truncate(newValue, 255, true);
				changeHistory.setNewValue(newValue);
			}

			changeHistories.add(changeHistory);
		}

		return changeHistories;
	}

	/**
	 * Matches exactly the rows the create methods write for this entity, since both use the
	 * definition's class name and the entity key.
	 */
	public Expression createExpression(Entity entity)
	{
		return ENTITY.isEqualTo(entity.getDefinition().getClassName()).and(ENTITY_ID.isEqualTo(entity.getKey()));
	}

	/**
	 * Records an executed action by storing only its identifier's id; getComments later turns that
	 * id back into a readable message.
	 */
	public com.ibm.tenx.db.ChangeHistory create(Entity entity, ActionDefinition action)
	{
		String className = entity.getDefinition().getClassName();
		String entityId = entity.getKey();

		ChangeHistory changeHistory = (ChangeHistory)DEFINITION.newInstance();
		changeHistory.setEntity(className);
		changeHistory.setEntityId(entityId);
		changeHistory.setType(Type.ACTION);
		changeHistory.setOperationId(action.getIdentifier().getId());

		return changeHistory;
	}

	@Override
	public String getType()
	{
		// A row with no stored type reads as UPDATE, so callers get UPDATE's code instead of null.
		String type = super.getType();
		if (type == null)
		{
			return ChangeHistory.Type.UPDATE.getCode();
		}
		return type;
	}

	/**
	 * Stored comments are returned as they are. Only an ACTION row without comments gets a
	 * message: the entity definition is looked up by the stored class name, the action by the
	 * stored operation id, and ACTION_EXECUTED is translated with the action's name. The message
	 * is not saved back.
	 */
	@Override
	public String getComments()
	{
		String comments = super.getComments();
		if (comments == null && getTypeEnum() == ChangeHistory.Type.ACTION)
		{
			try
			{
				String operationId = getOperationId();
				// An ACTION row without an operation id has nothing to look up, so the null
				// comments are returned.
				if (operationId == null)
				{
					return comments;
				}
				EntityDefinition entityDefn = MetadataManager.getInstance().getEntityDefinition(getEntity());
				ActionDefinition action = entityDefn.getActionById(operationId);
				comments = AppMessages.ACTION_EXECUTED.args(action.getName()).translate();
			}
			catch (Throwable e)
			{
				s_log.error(e);
			}
		}
		return comments;
	}

	/**
	 * Maps the framework type onto this class's Type. Only CREATE and DELETE are accepted; any
	 * other value throws IllegalArgumentException, leaving updates and actions to the other create
	 * overloads.
	 */
	public com.ibm.tenx.db.ChangeHistory create(Entity entity, com.ibm.tenx.db.ChangeHistory.Type type)
	{
		String className = entity.getDefinition().getClassName();
		String entityId = entity.getKey();

		ChangeHistory changeHistory = (ChangeHistory)DEFINITION.newInstance();
		changeHistory.setEntity(className);
		changeHistory.setEntityId(entityId);

		switch (type)
		{
			case CREATE:
				changeHistory.setType(Type.CREATE);
				break;
			case DELETE:
				changeHistory.setType(Type.DELETE);
				break;
			default:
				throw new IllegalArgumentException("Unexpected change history type: " + type);
		}

		return changeHistory;
	}

    //##### OpenJPA enhancement, in source like the other model classes (the generated superclass is enhanced) #####

    private static int pcInheritedFieldCount;
    /**
     * Field metadata for this class alone. All three arrays are empty because every persistent
     * field lives in the generated superclass.
     */
    private static String[] pcFieldNames;
    private static Class<?>[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    /**
     * The generated ChangeHistory class, handed to PCRegistry so OpenJPA links this class to its
     * persistent parent.
     */
    private static Class pcPCSuperclass;
    // cached class references, resolved lazily through class$
    static Class class$Lcom$ibm$tenx$app$changehistory$model$generated$ChangeHistory;
    static Class class$Lcom$ibm$tenx$app$changehistory$model$ChangeHistory;

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1241207;
    }

    @Override
    protected void pcClearFields() {
        // This class adds no fields, so the superclass clears everything.
        super.pcClearFields();
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        // Creates a blank instance for OpenJPA and binds it to the given state manager; when clear
        // is set, its fields are reset first.
        com.ibm.tenx.app.changehistory.model.ChangeHistory result = new com.ibm.tenx.app.changehistory.model.ChangeHistory();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        com.ibm.tenx.app.changehistory.model.ChangeHistory result = new com.ibm.tenx.app.changehistory.model.ChangeHistory();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        // Also fills the key fields from oid, so the new instance carries that object id's
        // identity.
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // Adds zero because this class declares no managed fields of its own.
        return 0 + com.ibm.tenx.app.changehistory.model.generated.ChangeHistory.pcGetManagedFieldCount();
    }

    protected void pcCopyField(com.ibm.tenx.app.changehistory.model.ChangeHistory obj, int index) {
        // Indexes count over the whole hierarchy. Indexes below pcInheritedFieldCount belong to
        // the superclass, and those at or above it belong to this class, which has none. With 10
        // inherited fields, index 9 gives i = -1 and is delegated, while index 10 gives i = 0 and
        // is rejected.
        int i = index - pcInheritedFieldCount;
        if (i >= 0) {
            throw new IllegalArgumentException();
        }
        super.pcCopyField(obj, index);
    }

    @Override
    public void pcCopyFields(Object obj, int[] indexes) {
        com.ibm.tenx.app.changehistory.model.ChangeHistory other = (com.ibm.tenx.app.changehistory.model.ChangeHistory) obj;
        // Copying is allowed only between instances held by the same, non-null state manager.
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
        // Same index split as pcCopyField: only superclass indexes are accepted.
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
        // Same index split again; fields are provided by the superclass.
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

    /**
     * Loads a class by name and rethrows a missing class as the unchecked NoClassDefFoundError, so
     * the static initialiser needs no checked-exception handling.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        Class class$ = class$Lcom$ibm$tenx$app$changehistory$model$generated$ChangeHistory;
        if (class$ == null) {
            class$ = class$("com.ibm.tenx.app.changehistory.model.generated.ChangeHistory");
            class$Lcom$ibm$tenx$app$changehistory$model$generated$ChangeHistory = class$;
        }
        // Set once at class load. Every field-index method subtracts it, so it must be in place
        // before any of them runs.
        pcInheritedFieldCount = com.ibm.tenx.app.changehistory.model.generated.ChangeHistory.pcGetManagedFieldCount();
        pcPCSuperclass = class$;
        com.ibm.tenx.app.changehistory.model.ChangeHistory.pcFieldNames = new String[] {};
        com.ibm.tenx.app.changehistory.model.ChangeHistory.pcFieldTypes = new Class[] {};
        com.ibm.tenx.app.changehistory.model.ChangeHistory.pcFieldFlags = new byte[] {};
        class$ = class$Lcom$ibm$tenx$app$changehistory$model$ChangeHistory;
        if (class$ == null) {
            class$ = class$("com.ibm.tenx.app.changehistory.model.ChangeHistory");
            class$Lcom$ibm$tenx$app$changehistory$model$ChangeHistory = class$;
        }
        // Registers this class's empty metadata and superclass with OpenJPA, together with a
        // prototype instance from which the runtime can create more instances through
        // pcNewInstance.
        PCRegistry.register(class$, com.ibm.tenx.app.changehistory.model.ChangeHistory.pcFieldNames,
                com.ibm.tenx.app.changehistory.model.ChangeHistory.pcFieldTypes,
                com.ibm.tenx.app.changehistory.model.ChangeHistory.pcFieldFlags,
                com.ibm.tenx.app.changehistory.model.ChangeHistory.pcPCSuperclass,
                "com.ibm.tenx.app.changehistory.model.ChangeHistory", new ChangeHistory());
    }

    @Override
    public Class pcGetIDOwningClass() {
        // Reports this class, not the generated superclass, as the owner of object ids.
        Class class$ = class$Lcom$ibm$tenx$app$changehistory$model$ChangeHistory;
        if (class$ == null) {
            class$ = class$("com.ibm.tenx.app.changehistory.model.ChangeHistory");
            class$Lcom$ibm$tenx$app$changehistory$model$ChangeHistory = class$;
        }
        return class$;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // pcSerializing tells whether the instance is being written in detached form. If so, the
        // detached state is cleared on this object only after defaultWriteObject has written the
        // fields.
        boolean pcDetached = pcSerializing();
        out.defaultWriteObject();
        if (pcDetached) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Marks the object as deserialized before its fields are read back.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
