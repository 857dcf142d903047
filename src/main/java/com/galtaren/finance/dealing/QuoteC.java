/*
 * Declares an empty dealing quote class with no fields or methods.
 */
package com.galtaren.finance.dealing;

public class QuoteC {
}
