/*
 * Gives the request classification type its entity base and adds nothing more.
 */
package com.galtaren.finance.dealing;

import com.galtaren.persistence.EntityC;

public class RequestClassificationC extends EntityC implements RequestClassification {
}
