/*
 * Empty public class in the business center package; it declares no members.
 */
package com.galtaren.businessCenter;

public class BusinessCenterC {
}
