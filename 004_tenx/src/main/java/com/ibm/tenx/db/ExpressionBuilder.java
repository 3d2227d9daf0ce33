package com.ibm.tenx.db;

/**
 * Convenience class to create {@link Expression}s without using {@code new Expression(...)} statements,
 * but rather a nicer fluent API like {@code expressionBuilder.equals(...)}.
 * 
 *
 */
public class ExpressionBuilder
{
    /**
     * @see Expression
     */
    public Expression equals(Object left, Object value) 
    {
        // Builds an EQUAL_TO relation between the left operand and the value.
        return new Expression(left, Expression.Relation.EQUAL_TO, value);
    }
}
