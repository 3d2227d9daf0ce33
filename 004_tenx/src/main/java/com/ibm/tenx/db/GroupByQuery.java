package com.ibm.tenx.db;

import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Query which can find and group objects.
 * 
 * All objects that satisfy the where clause(s) will be grouped by the given
 * group by attributes, and this query will find the output aggregate
 * information for each group.
 * 
 */
public class GroupByQuery<E extends Entity> extends ObjectQuery<E> {

	private Attribute[] _groupByAttributes;

	/**
	 * Each group-by attribute becomes an ascending order-by in the same order, so results come
	 * back sorted by group.
	 */
	public GroupByQuery(EntityDefinition from, Attribute... groupByAttributes) {
		super(from);
		_groupByAttributes = groupByAttributes;

		// default the order by based on the group by attributes
		List<OrderBy> orderBy = new ArrayList<OrderBy>();
		for (Attribute groupByAttribute : groupByAttributes) {
			orderBy.add(new OrderBy(groupByAttribute));
		}
		setOrderBy(orderBy);
	}

	/**
	 * Shortcut for a single aggregation; a null attribute means the operator applies to all rows,
	 * such as COUNT(*).
	 */
	public List<GroupByResult> execute(Operator operator, Attribute attribute) {
		Aggregation[] aggregations = new Aggregation[1];
		aggregations[0] = new Aggregation(operator, attribute);
		return execute(aggregations);
	}

	/**
	 * Execute the query, potentially returning multiple groups and multiple
	 * aggregate values for each group.
	 */
	public List<GroupByResult> execute(Aggregation... aggregations) {
		return PersistenceSession.currentSession().getGroupByResults(this, aggregations);
	}

	public Attribute[] getGroupByAttributes() {
		return _groupByAttributes;
	}

}
