/*
 * Empty class that declares no fields or methods of its own.
 */
package com.galtaren.workflow;

public class ChangeSetC {
}
