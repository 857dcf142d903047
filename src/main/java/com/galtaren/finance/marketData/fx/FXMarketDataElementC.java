/*
 * Declares an empty market data element type with no fields or methods.
 */
package com.galtaren.finance.marketData.fx;

public class FXMarketDataElementC {
}
