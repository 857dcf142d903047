package com.galtaren.persistence;

/**
 * An external system (e.g. an STP download channel); its settings are custom fields.
 */
public class ExternalSystemC extends EntityC {
}
