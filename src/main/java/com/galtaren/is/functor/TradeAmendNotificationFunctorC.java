/*
 * Empty class with no fields or methods, giving only a type name.
 */
package com.galtaren.is.functor;

public class TradeAmendNotificationFunctorC {
}
