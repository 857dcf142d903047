/*
 * An Entity that also exposes a description text.
 */
package com.galtaren.persistence;

public interface Namespace extends Entity {

    String getDescription();
}
