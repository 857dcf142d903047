/*
 * Implements the cover rate as a mutable holder of a namespace, a customer rate, an optional
 * market rate and a list of named spreads.
 */
package com.galtaren.finance.fx;

import com.galtaren.persistence.Namespace;

import java.util.ArrayList;
import java.util.List;

public class FXCoverRateC implements FXCoverRate {

    private Namespace namespace;
    /**
     * Created with the object and never replaced in this class, so getFXRate does not return null
     * here.
     */
    private FXRate fxRate = new FXRateC();
    private FXRate marketFxRate;
    /**
     * addSpread appends in call order and keeps duplicates and nulls, as ArrayList accepts both.
     */
    private List<SpreadElementC> spreads = new ArrayList<SpreadElementC>();

    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    public FXRate getFXRate() {
        return fxRate;
    }

    public void setMarketFxRate(FXRate marketFxRate) {
        this.marketFxRate = marketFxRate;
    }

    public void addSpread(SpreadElementC spread) {
        spreads.add(spread);
    }
}
