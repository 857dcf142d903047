/*
 * Declares the trade classification type as an Entity and adds no members of its own.
 */
package com.galtaren.finance.trade;

import com.galtaren.persistence.Entity;

public interface TradeClassification extends Entity {
}
