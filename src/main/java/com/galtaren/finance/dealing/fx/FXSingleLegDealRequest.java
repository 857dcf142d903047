package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.DealRequest;

/**
 * The request side of a chief dealer deal of one FX leg.
 */
public class FXSingleLegDealRequest extends DealRequest {
}
