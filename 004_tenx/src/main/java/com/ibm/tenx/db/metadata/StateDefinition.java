package com.ibm.tenx.db.metadata;

import com.ibm.tenx.app.ui.expression.ExpressionField;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.i18n.EnglishMessage;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.property.ExpressionProperty;
import com.ibm.tenx.db.metadata.property.IntegerProperty;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A state definition, which defines a state within a state transition diagram.
 */
@SuppressWarnings("serial")
public class StateDefinition extends MetadataElement {

	/** The expression holding this state's default values. */
	public static final ExpressionProperty EXPRESSION = new ExpressionProperty(
			MetadataType.STATE, "expression", MetadataMessages.STATE, false,
			ExpressionField.EditorType.INLINE);

	/** The left positioning within the diagram designer. */
	public static final IntegerProperty LEFT = new IntegerProperty(
			MetadataType.STATE, "left", null, true);

	/** The name of the state */
	public static final StringProperty NAME = new StringProperty(
			MetadataType.STATE, "name", MetadataMessages.NAME, true);

	/** The top positioning within the diagram designer. */
	public static final IntegerProperty TOP = new IntegerProperty(
			MetadataType.STATE, "top", null, true);

	/** The outgoing transitions */
	public static final ListProperty<StateTransitionDefinition> TRANSITIONS = new ListProperty<StateTransitionDefinition>(
			MetadataType.STATE, "transitions",
			MetadataMessages.STATE_TRANSITIONS, MetadataType.STATE_TRANSITION);

	/**
	 * Returns the translated state name.
	 * 
	 * @return the translated state name
	 */
	public String getName() {
		// The name returned here is translated, so comparisons against raw keys or untranslated
		// names must use getName(false).
		return getName(true);
	}

	/**
	 * Constructor.
	 * 
	 * @param repository
	 *            the repository
	 */
	public StateDefinition(MetadataRepository repository) {
		super(MetadataType.STATE, repository);
	}

	/**
	 * Returns the state transition diagram this state definition belongs to.
	 * 
	 * @return the state transition diagram
	 */
	public StateTransitionDiagramDefinition getStateTransitionDiagramDefinition() {
		// Assumes the parent is a diagram definition; any other parent fails with a
		// ClassCastException.
		return (StateTransitionDiagramDefinition) getParent();
	}

	/*
	 * {@inheritDoc}
	 */
	@Override
	public void commit() throws BaseException {
		// Checks by translated name, so a second state sharing this name is committed without
		// being added to the diagram's state list.
		if (!getStateTransitionDiagramDefinition().definesState(getName()))
			getStateTransitionDiagramDefinition().addState(this);

		super.commit();
	}

	/**
	 * Returns whether this state defines a transition to the given state.
	 * 
	 * @param toState
	 *            the state
	 * @return whether this defines a transition to the given state
	 */
	public boolean definesTransitionTo(StateDefinition toState) {
		// Compares targets by identity, so an equal but distinct StateDefinition instance does not
		// count as the same target.
		for (StateTransitionDefinition transitionDefn : getTransitions()) {
			if (transitionDefn.getTransitionsTo() == toState) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the list of transitions.
	 * 
	 * @return the transitions
	 */
	public List<StateTransitionDefinition> getTransitions() {
		return getValue(TRANSITIONS);
	}

	/**
	 * Adds the given transition.
	 * 
	 * @param transitionDefn
	 *            the transition
	 */
	public void addTransition(StateTransitionDefinition transitionDefn) {
		addElement(TRANSITIONS, transitionDefn);

	}

	/**
	 * Removes the given transition.
	 * 
	 * @param transitionDefn
	 *            the transition
	 */
	public void removeTransition(StateTransitionDefinition transitionDefn) {
		removeElement(TRANSITIONS, transitionDefn);
	}

	/**
	 * Returns the expression for this state's defaults.
	 * 
	 * @return the expression
	 */
	public Expression getExpression() {
		return getValue(EXPRESSION);
	}

	@Override
	protected void finalizeReferences() {
		// Runs during reference finalization, so the diagram and its entity definition must
		// already be reachable through the parent chain.
		if (_sourceElement.hasChild(StateDefinition.EXPRESSION.getName())) {
			Element element = _sourceElement
					.getChild(StateDefinition.EXPRESSION.getName());

			// we expect one child which is the root of the expression tree
			if (element.getChildCount() != 1)
				throw new BaseRuntimeException();

			// The single child is the root of the tree; zero or several children throw rather than
			// picking one.
			Element exprRoot = element.getChild(0);
			setValue(EXPRESSION, Expression.parseExpression(
					getStateTransitionDiagramDefinition()
							.getEntityDefinition(), exprRoot));
		}

		// The expression is set before the superclass finalizes, so later finalization sees the
		// parsed value.
		super.finalizeReferences();
	}

	/**
	 * Sets the defaults on the given entity.
	 * 
	 * @param entity
	 *            the entity
	 */
	public void setDefaults(Entity entity) {

		// walk the sub-expressions in this expression
		for (AttributeValue attributeValue : getAttributeValues()) {
			// Values are applied in sub-expression order, so a later assignment to the same
			// attribute overwrites an earlier one.
			entity.setValue(attributeValue.getAttribute(),
					attributeValue.getValue());
		}
	}

	/**
	 * Returns the attribute values for this state.
	 * 
	 * @return the attribute values for this state
	 */
	private List<AttributeValue> getAttributeValues() {

		Expression expr = getExpression();

		// A state without a defaults expression yields an empty list, so setDefaults leaves the
		// entity unchanged.
		if (expr == null)
			return new ArrayList<AttributeValue>(0);

		List<Expression> subExpressions = expr.getSubExpressions();
		List<AttributeValue> attributeValues = new ArrayList<AttributeValue>(
				subExpressions.size());
		// Each sub-expression is expected to be an assignment whose left side is an Attribute; any
		// other left side throws a ClassCastException.
		for (Expression subExpr : expr.getSubExpressions())
			attributeValues.add(new AttributeValue((Attribute) subExpr
					.getLeft(), subExpr.getRight()));

		return attributeValues;
	}

	/**
	 * Returns the left positioning of this element in the diagram designer.
	 * 
	 * @return the left
	 */
	public int getLeft() {
		// Unboxes the stored Integer, so an unset position throws a NullPointerException.
		return getValue(LEFT).intValue();
	}

	/**
	 * Returns the top positioning of this element in the diagram designer.
	 * 
	 * @return the top
	 */
	public int getTop() {
		return getValue(TOP).intValue();
	}

	/**
	 * Returns whether this is the initial state.
	 * 
	 * @return whether this is the initial state
	 */
	public boolean isInitialState() {
		// Identity comparison: only the exact instance held by the diagram counts as initial.
		return getStateTransitionDiagramDefinition().getInitialState() == this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Returns the state name. This method allows the caller to specify whether
	 * the returned name should be translatable.
	 * 
	 * @param translated
	 *            whether the returned name should be translated
	 * @return the state name
	 */
	public String getName(boolean translated) {
		String name = getValue(NAME);
		if (translated) {
			// The diagram's parent is taken to be the entity definition, the same object
			// getEntityDefinition returns.
			EntityDefinition entity = (EntityDefinition) getStateTransitionDiagramDefinition()
					.getParent();
			// Builds the message key from the entity id and the raw name, for example
			// "Order.states.Open.name", with the raw name as English fallback.
			String msgKey = entity.getIdentifier().getId() + ".states." + name
					+ ".name";
			name = new EnglishMessage(msgKey, name).translate();
		}
		return name;
	}

	/**
	 * An attribute and value tuple.
	 */
	private static final class AttributeValue {

		/** The attribute */
		private Attribute _attribute;

		/** The value */
		private Object _value;

		/**
		 * Constructor.
		 * 
		 * @param attribute
		 *            the attribute
		 * @param value
		 *            the value
		 */
		private AttributeValue(Attribute attribute, Object value) {
			_attribute = attribute;
			_value = value;
		}

		/**
		 * Returns the attribute.
		 * 
		 * @return the attribute
		 */
		private Attribute getAttribute() {
			return _attribute;
		}

		/**
		 * Returns the value.
		 * 
		 * @return the value
		 */
		private Object getValue() {
			return _value;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			return getAttribute() + " = " + getValue();
		}
	}
}
