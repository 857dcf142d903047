/*
 * Declares the class RuleSetC, which has no members of its own.
 */
package com.galtaren.rule;

public class RuleSetC {
}
