/*
 * Mutable holder of one EclipseLink expression, null until setExpression is called.
 */
package com.galtaren.query;

import org.eclipse.persistence.expressions.Expression;

/**
 * Selection criteria carrying an EclipseLink expression.
 */
public class QueryCriteria {
    private Expression expression;

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        this.expression = expression;
    }
}
