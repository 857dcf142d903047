package com.galtaren.finance.fx;

import com.galtaren.persistence.EntityC;

/**
 * A quote convention, the set of rate bases a rate basis belongs to.
 */
public class FXRateConventionC extends EntityC {
}
