/*
 * Serializable model with no fields of its own; it carries only the inherited id and the empty
 * JSON hook.
 */
package com.pelvano.palmwenzhou.model;

public class Forum extends BaseItem {
	private static final long serialVersionUID = 2210254670791135055L;
}
