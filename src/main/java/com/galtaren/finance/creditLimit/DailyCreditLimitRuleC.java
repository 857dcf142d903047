/*
 * Empty public class in the credit limit package, declaring nothing.
 */
package com.galtaren.finance.creditLimit;

public class DailyCreditLimitRuleC {
}
