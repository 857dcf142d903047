/*
 * Status values a WorkflowMessage can carry; SUCCESS is the only one.
 */
package com.galtaren.message;

public enum MessageStatus {
    SUCCESS
}
