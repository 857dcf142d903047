/*
 * Concrete trade classification that inherits everything from EntityC and implements
 * TradeClassification without adding members.
 */
package com.galtaren.finance.trade;

import com.galtaren.persistence.EntityC;

public class TradeClassificationC extends EntityC implements TradeClassification {
}
