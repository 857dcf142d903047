/*
 * Declares the class SetPropertyActionC, which has no members of its own.
 */
package com.galtaren.rule;

public class SetPropertyActionC {
}
