package com.galtaren.finance.creditLimit;

/**
 * The legacy (SQL) credit utilization event; only named as a read-only class of MIS transactions.
 */
public abstract class CreditUtilizationEventC implements CreditUtilizationEvent {
}
