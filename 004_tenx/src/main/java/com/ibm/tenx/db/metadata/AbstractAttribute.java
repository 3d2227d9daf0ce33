/*
 * Every comparison method wraps this attribute, a relation and an operand into a new Expression,
 * so building a condition never changes the attribute. Negated forms either put the positive
 * expression under a NOT relation or call its not method, and between joins two bounds with AND.
 * Ordering, equality and hashing depend only on toString, getDeclaredBy and getName. As a result,
 * any subclass that supplies those can be compared, sorted and used as a map key alongside
 * definitions.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.db.Expression;

import java.util.Collection;

/**
 * Base of the attributes that are not definitions themselves (chains, proxies and stand-ins). It
 * builds the query expressions the same way AttributeDefinition does, with this attribute on the
 * left-hand side, so a chain such as order.customer can be compared like a plain attribute.
 */
public abstract class AbstractAttribute implements Attribute {

    @Override
    public Attribute append(Attribute attribute) {
        // This attribute becomes the head of the chain and the argument its tail. The result is
        // again an Attribute, so appends can be repeated to build longer paths.
        return new AttributeChain(this, attribute);
    }

    @Override
    public Expression isEqualTo(Object value) {
        return new Expression(this, Expression.Relation.EQUAL_TO, value);
    }

    @Override
    public Expression isEqualToIgnoreCase(Object value) {
        return new Expression(this, Expression.Relation.EQUAL_TO_IGNORE_CASE, value);
    }

    @Override
    public Expression isNotEqualTo(Object value) {
        // The positive equality becomes the left operand of a NOT relation, with no value, so both
        // comparisons share one EQUAL_TO form.
        return new Expression(isEqualTo(value), Expression.Relation.NOT, null);
    }

    @Override
    public Expression isNotEqualToIgnoreCase(Object value) {
        return new Expression(isEqualToIgnoreCase(value), Expression.Relation.NOT, null);
    }

    @Override
    public Expression isNull() {
        return new Expression(this, Expression.Relation.NULL, null);
    }

    @Override
    public Expression isNotNull() {
        return new Expression(this, Expression.Relation.NOT_NULL, null);
    }

    @Override
    public Expression isGreaterThan(Object value) {
        return new Expression(this, Expression.Relation.GREATER_THAN, value);
    }

    @Override
    public Expression isGreaterThanOrEqualTo(Object value) {
        return new Expression(this, Expression.Relation.GREATER_THAN_OR_EQUAL_TO, value);
    }

    @Override
    public Expression isLessThan(Object value) {
        return new Expression(this, Expression.Relation.LESS_THAN, value);
    }

    @Override
    public Expression isLessThanOrEqualTo(Object value) {
        return new Expression(this, Expression.Relation.LESS_THAN_OR_EQUAL_TO, value);
    }

    @Override
    public Expression isIn(Object value) {
        return new Expression(this, Expression.Relation.IN, value);
    }

    @Override
    public Expression isNotIn(Object value) {
        return new Expression(this, Expression.Relation.NOT_IN, value);
    }

    @Override
    public Expression anyAreEqualTo(Object value) {
        return new Expression(this, Expression.Relation.ANY_ARE_EQUAL_TO, value);
    }

    @Override
    public Expression anyAreIn(Collection<?> values) {
        return new Expression(this, Expression.Relation.ANY_ARE_IN, values);
    }

    @Override
    public Expression isTrue() {
        // The boolean is autoboxed, so isTrue is an ordinary EQUAL_TO against Boolean.TRUE rather
        // than a relation of its own.
        return isEqualTo(true);
    }

    @Override
    public Expression isFalse() {
        return isEqualTo(false);
    }

    @Override
    public Expression startsWith(String value) {
        return new Expression(this, Expression.Relation.STARTS_WITH, value);
    }

    @Override
    public Expression startsWithIgnoreCase(String value) {
        return new Expression(this, Expression.Relation.STARTS_WITH_IGNORE_CASE, value);
    }

    @Override
    public Expression endsWith(String value) {
        return new Expression(this, Expression.Relation.ENDS_WITH, value);
    }

    @Override
    public Expression endsWithIgnoreCase(String value) {
        return new Expression(this, Expression.Relation.ENDS_WITH_IGNORE_CASE, value);
    }

    @Override
    public Expression between(Object fromInclusive, Object toInclusive) {
        // Both bounds are inclusive. For example, between(1, 5) becomes (this >= 1) AND (this <=
        // 5), and each side is built by the methods above.
        return new Expression(isGreaterThanOrEqualTo(fromInclusive), Expression.Relation.AND,
                isLessThanOrEqualTo(toInclusive));
    }

    @Override
    public Expression isLike(String value) {
        // Like-matching is expressed with the CONTAINS relation, and its negation is built by
        // calling not on the resulting expression.
        return new Expression(this, Expression.Relation.CONTAINS, value);
    }

    @Override
    public Expression isLikeIgnoreCase(String value) {
        return new Expression(this, Expression.Relation.CONTAINS_IGNORE_CASE, value);
    }

    @Override
    public Expression isNotLike(String value) {
        return isLike(value).not();
    }

    @Override
    public Expression isNotLikeIgnoreCase(String value) {
        return isLikeIgnoreCase(value).not();
    }

    /**
     * Orders by toString, as AttributeDefinition does; non-attributes compare as equal.
     */
    @Override
    public int compareTo(Object that) {
        if (that != null && that instanceof Attribute) {
            // The comparison is lexical on the string forms, so the order follows toString rather
            // than any declaration order.
            return String.valueOf(this).compareTo(String.valueOf(that));
        }
        return 0;
    }

    /**
     * Equal to any attribute with the same declaring entity and name, matching
     * AttributeDefinition.equals, so a proxy equals the attribute it stands for.
     */
    @Override
    public boolean equals(Object that) {
        if (that instanceof Attribute) {
            Attribute thatAttribute = (Attribute) that;
            // Equality by entity and name applies only when both sides know their declaring
            // entity.
            if (getDeclaredBy() != null && thatAttribute.getDeclaredBy() != null) {
                // String.valueOf keeps a null name from throwing. Such a name never equals a null
                // name on the other side, because "null".equals(null) is false.
                return getDeclaredBy().equals(thatAttribute.getDeclaredBy())
                        && String.valueOf(getName()).equals(thatAttribute.getName());
            }
            // Without a declaring entity on either side, only the same instance counts as equal.
            return this == that;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the string "<entity class name>.<name>", or just the name when there is no
        // declaring entity. For example, status on com.x.Order hashes "com.x.Order.status".
        StringBuffer sb = new StringBuffer();
        if (getDeclaredBy() != null) {
            sb.append(getDeclaredBy().getClassName());
            sb.append('.');
        }
        sb.append(getName());
        return sb.toString().hashCode();
    }
}
