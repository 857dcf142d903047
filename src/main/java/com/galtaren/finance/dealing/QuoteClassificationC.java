/*
 * Declares an empty quote classification class with no fields or methods.
 */
package com.galtaren.finance.dealing;

public class QuoteClassificationC {
}
