/*
 * Empty base type whose protected constructor allows creation only through subclasses or
 * same-package code.
 */
package org.base;

public class BaseComponent  {

	protected BaseComponent() {
	}
}
