/*
 * Declares the class NamespaceGroupC, which has no members of its own.
 */
package com.galtaren.persistence;

public class NamespaceGroupC {
}
