/*
 * Empty public class in the credit limit package, with no methods.
 */
package com.galtaren.finance.creditLimit;

public class SingleCreditLimitRuleC {
}
