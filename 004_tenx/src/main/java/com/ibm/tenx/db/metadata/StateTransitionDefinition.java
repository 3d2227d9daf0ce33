package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.db.metadata.property.ActionProperty;
import com.ibm.tenx.db.metadata.property.IntegerProperty;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.property.StateProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

/**
 * A transition within a state.
 */
@SuppressWarnings("serial")
public class StateTransitionDefinition extends MetadataElement {

	/** The logger */
	private static final Logger s_log = Logger
			.getLogger(StateTransitionDefinition.class);

	/** The action property */
	public static final ActionProperty ACTION = new ActionProperty();

	/** The left connection point */
	public static final IntegerProperty CONNECTION_LEFT = new IntegerProperty(
			MetadataType.STATE_TRANSITION, "connection-left", null, true);

	/** The top connection point */
	public static final IntegerProperty CONNECTION_TOP = new IntegerProperty(
			MetadataType.STATE_TRANSITION, "connection-top", null, true);

	/** The name of the transition */
	public static final StringProperty NAME = new StringProperty(
			MetadataType.STATE_TRANSITION, "name", MetadataMessages.NAME, true);

	/** The state this transition leads to */
	public static final StateProperty TRANSITIONS_TO = new StateProperty(
			MetadataType.STATE_TRANSITION, "transitions-to");

	/**
	 * Constructor.
	 * 
	 * @param repository
	 *            the repository
	 */
	public StateTransitionDefinition(MetadataRepository repository) {
		super(MetadataType.STATE_TRANSITION, repository);
	}

	/*
	 * {@inheritDoc}
	 */
	@Override
	public void commit() throws BaseException {
		// A transition is added only when the from-state has none to the same target, so two
		// actions leading to one state keep only the first.
		if (!getFromState().definesTransitionTo(getTransitionsTo()))
			getFromState().addTransition(this);

		super.commit();
	}

	/**
	 * Returns the state that this transitions from.
	 * 
	 * @return the state
	 */
	public StateDefinition getFromState() {
		return (StateDefinition) getParent();
	}

	/**
	 * Returns the state that this transitions to.
	 * 
	 * @return the state
	 */
	public StateDefinition getTransitionsTo() {
		return getValue(TRANSITIONS_TO);
	}

	/**
	 * Returns the action which triggers this transition.
	 * 
	 * @return the action
	 */
	public ActionDefinition getAction() {
		return getValue(ACTION);
	}

	/**
	 * Returns the left connector point of this element.
	 * 
	 * @return the left connector point
	 */
	public int getConnectionLeft() {
		// Reads through getInt rather than unboxing, unlike StateDefinition's positions.
		return getInt(CONNECTION_LEFT);
	}

	/**
	 * Returns the top connector point of this element.
	 * 
	 * @return the top connector point
	 */
	public int getConnectionTop() {
		return getInt(CONNECTION_TOP);
	}

	/*
	 * {@inheritDoc}
	 */
	@Override
	protected synchronized <E> E getValue(MetadataProperty<E> property,
			Object defaultValue) {

		// The name is never read from storage; it is always derived from the action and target,
		// for example "Approve -> Approved", or "Undefined" when no action is set.
		if (property == NAME) {
			StringBuffer name = new StringBuffer();
			ActionDefinition actionDefn = getAction();
			if (actionDefn != null)
				name.append(actionDefn.getName());
			else
				name.append("Undefined");

			StateDefinition transitionsTo = getTransitionsTo();
			if (transitionsTo != null) {
				name.append(" -> ");
				// Uses the translated name of the target state.
				name.append(transitionsTo.getName());
			}

			// The cast is unchecked but holds because NAME is a StringProperty.
			return (E) name.toString();
		}

		return super.getValue(property, defaultValue);
	}

	/**
	 * Returns the name of this transition.
	 * 
	 * @return the name
	 */
	public String getName() {
		return getValue(NAME);
	}

	@Override
	protected void finalizeReferences() {
		// Actions are matched by key among the owning entity's actions; an unknown key is logged
		// and the action stays unset.
		if (_sourceElement.hasAttribute(ACTION.getName())) {
			String key = _sourceElement.getAttributeValue(ACTION.getName());

			EntityDefinition entityDefn = getFromState()
					.getStateTransitionDiagramDefinition().getEntityDefinition();
			ActionDefinition actionDefn = null;
			for (ActionDefinition anActionDefn : entityDefn.getActions()) {
				if (anActionDefn.getKey().equals(key)) {
					actionDefn = anActionDefn;
					break;
				}
			}
			if (actionDefn == null) {
				s_log.error("Unable to resolve action \"" + key + "\" for "
						+ this);
			} else {
				// Stores the name derived before the action is set, so it still reads "Undefined"
				// for the action part.
				setValue(NAME, getName());
				setValue(ACTION, actionDefn);
			}
		}
		if (_sourceElement.hasAttribute(TRANSITIONS_TO.getName())) {
			String key = _sourceElement
					.getAttributeValue(TRANSITIONS_TO.getName());
			boolean foundIt = false;
			// States are looked up through the diagram, so the target must already be in the
			// diagram's state list when this runs.
			for (StateDefinition stateDefn : getFromState()
					.getStateTransitionDiagramDefinition().getStates()) {
				if (stateDefn.getKey().equals(key)) {
					setValue(TRANSITIONS_TO, stateDefn);
					foundIt = true;
					break;
				}
			}
			if (!foundIt) {
				s_log.error("Unable to dereference state \"" + key + "\" within "
						+ this);
			}
		}
		super.finalizeReferences();
	}

}
