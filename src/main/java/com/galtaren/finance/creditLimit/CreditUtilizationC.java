/*
 * Concrete credit utilization entity that adds nothing to EntityC.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.persistence.EntityC;

public class CreditUtilizationC extends EntityC implements CreditUtilization {
}
