/*
 * Empty public class in the date generation package, with no members.
 */
package com.galtaren.finance.dateGeneration;

public class SettlementDateRuleC {
}
