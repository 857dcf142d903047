/*
 * Declares an empty calendar type that holds no state and defines no behaviour.
 */
package com.galtaren.finance.fx;

public class FXBusinessCalendarC {
}
