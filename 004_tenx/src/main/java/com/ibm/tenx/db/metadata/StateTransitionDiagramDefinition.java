package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.StateProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

import java.util.List;

/**
 * A diagram definition, which defines the configuration and state of the state
 * transition diagram.
 */
@SuppressWarnings("serial")
public class StateTransitionDiagramDefinition extends MetadataElement {

	/** The logger */
	private static final Logger s_log = Logger
			.getLogger(StateTransitionDiagramDefinition.class);

	/** The initial state */
	public static final StateProperty INITIAL_STATE = new StateProperty(
			MetadataType.STATE_TRANSITION_DIAGRAM, "initial-state");

	/** The state diagram name */
	public static final StringProperty NAME = new StringProperty(
			MetadataType.STATE_TRANSITION_DIAGRAM, "name", MetadataMessages.NAME, true);

	/** The states within this diagram */
	public static final ListProperty<StateDefinition> STATES = new ListProperty<StateDefinition>(
			MetadataType.STATE_TRANSITION_DIAGRAM, "states",
			MetadataMessages.STATES, MetadataType.STATE);

	/**
	 * Constructor.
	 * 
	 * @param repository
	 *            the repository
	 */
	public StateTransitionDiagramDefinition(MetadataRepository repository) {
		super(MetadataType.STATE_TRANSITION_DIAGRAM, repository);
	}

	/**
	 * Returns the name of this state transition diagram.
	 * 
	 * @return the name
	 */
	public String getName() {
		return getValue(NAME);
	}

	/**
	 * Returns the entity definition this diagram definition belongs to.
	 * 
	 * @return the entity definition
	 */
	public EntityDefinition getEntityDefinition() {
		return (EntityDefinition) getParent();
	}

	/*
	 * {@inheritDoc}
	 */
	@Override
	public void commit() throws BaseException {
		// Registering with the entity happens before the superclass commit, so the entity already
		// refers to this diagram when that commit runs.
		getEntityDefinition().setStateTransitionDiagram(this);
		super.commit();
	}

	/**
	 * Returns the list of states.
	 * 
	 * @return the states
	 */
	public List<StateDefinition> getStates() {
		return getValue(STATES);
	}

	/**
	 * Returns whether this diagram defines the given state.
	 * 
	 * @param name
	 *            the state name
	 * @return whether this diagram defines the given state
	 */
	public boolean definesState(String name) {
		for (StateDefinition state : getStates()) {
			// Compares translated names, so the argument must be a translated name for a match.
			if (state.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the given state defn.
	 * 
	 * @param state
	 *            the state defn
	 */
	public void addState(StateDefinition state) {
		addElement(STATES, state);
	}

	/**
	 * Returns the initial state of the entity.
	 * 
	 * @return the initial state
	 */
	public StateDefinition getInitialState() {
		return getValue(INITIAL_STATE);
	}

	/**
	 * Sets the initial state of the entity.
	 * 
	 * @param stateDefn
	 *            the state definition to set
	 */
	public void setInitialState(StateDefinition stateDefn) {
		// Null clears the initial state; a state from another diagram throws.
		if (stateDefn != null
				&& stateDefn.getStateTransitionDiagramDefinition() != this) {
			throw new BaseRuntimeException();
		}
		setValue(INITIAL_STATE, stateDefn);
	}

	@Override
	protected void finalizeReferences() {
		if (_sourceElement.hasAttribute(INITIAL_STATE.getName())) {
			String key = _sourceElement
					.getAttributeValue(INITIAL_STATE.getName());
			boolean foundIt = false;
			for (StateDefinition stateDefn : getStates()) {
				// States are matched by key, not by name; an unmatched key is logged and the
				// initial state stays unset.
				if (stateDefn.getKey().equals(key)) {
					setValue(INITIAL_STATE, stateDefn);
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
