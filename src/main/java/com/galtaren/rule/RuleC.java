/*
 * Declares the class RuleC, which has no members of its own.
 */
package com.galtaren.rule;

public class RuleC {
}
