/*
 * Trade leg classification entity, an EntityC with no members of its own.
 */
package com.galtaren.finance.trade;

import com.galtaren.persistence.EntityC;

public class TradeLegClassificationC extends EntityC {
}
