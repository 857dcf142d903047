/*
 * Empty class that declares no fields or methods of its own.
 */
package com.galtaren.user;

public class OrganizationRelationshipClassificationC {
}
