package com.galtaren.finance.fx;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.galtaren.persistence.Namespace;

/**
 * The cover rate of a trade: the rate given to the customer, the market rate it covers and the
 * spreads between them.
 */
@JsonDeserialize(as = FXCoverRateC.class)
public interface FXCoverRate {

    void setNamespace(Namespace namespace);

    FXRate getFXRate();

    void setMarketFxRate(FXRate marketFxRate);

    /**
     * In FXCoverRateC spreads are appended in call order; a repeated name is kept twice.
     */
    void addSpread(SpreadElementC spread);
}
