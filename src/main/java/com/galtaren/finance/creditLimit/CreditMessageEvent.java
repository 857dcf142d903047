package com.galtaren.finance.creditLimit;

/**
 * Credit events carried by the cache synchronize remote functor.
 */
public enum CreditMessageEvent {
    USE, REMOVE, UPDATE;

    /**
     * Returns the constant's name, so renaming a constant changes the carried value.
     */
    public String getName() {
        return name();
    }
}
