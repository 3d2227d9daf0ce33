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

/**
 * ChangeHistory DB entity.
 */
public class ChangeHistory extends com.ibm.tenx.app.changehistory.model.generated.ChangeHistory
{
	private static final long serialVersionUID = 71535108191294681L;

	private static final Logger s_log = Logger.getLogger(ChangeHistory.class);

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
			if (changedValue.getOldValue() != null)
			{
				String oldValue = "" + attr.toDisplayValue(changedValue.getOldValue());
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

	public Expression createExpression(Entity entity)
	{
		return ENTITY.isEqualTo(entity.getDefinition().getClassName()).and(ENTITY_ID.isEqualTo(entity.getKey()));
	}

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
		String type = super.getType();
		if (type == null)
		{
			return ChangeHistory.Type.UPDATE.getCode();
		}
		return type;
	}

	@Override
	public String getComments()
	{
		String comments = super.getComments();
		if (comments == null && getTypeEnum() == ChangeHistory.Type.ACTION)
		{
			try
			{
				String operationId = getOperationId();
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
}
