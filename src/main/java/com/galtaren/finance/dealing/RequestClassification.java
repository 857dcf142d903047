/*
 * Types a request classification as a persistence entity, adding no methods.
 */
package com.galtaren.finance.dealing;

import com.galtaren.persistence.Entity;

public interface RequestClassification extends Entity {
}
