/*
 * Empty public class in the credit functor package, with no members.
 */
package com.galtaren.finance.creditLimit.functor;

public class CreditUtilizationCacheSynchronizeNotificationFunctorC {
}
