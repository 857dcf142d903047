/*
 * Entity implementation of Namespace whose description is held in a private field.
 */
package com.galtaren.persistence;

public class NamespaceC extends EntityC implements Namespace {
    private String description;

    public String getDescription() {
        return description;
    }
}
