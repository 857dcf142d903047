/*
 * Marker interface: an Entity that adds no methods of its own.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.persistence.Entity;

public interface CreditUtilization extends Entity {
}
