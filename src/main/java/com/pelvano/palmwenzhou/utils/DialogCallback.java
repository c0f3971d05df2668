/*
 * A single no-argument callback that callers pass in and later invoke.
 */
package com.pelvano.palmwenzhou.utils;

public interface DialogCallback {
	void callback();
}
