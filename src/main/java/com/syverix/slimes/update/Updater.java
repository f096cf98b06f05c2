/*
 * Abstract hook with one method that performs an update and returns a boolean result.
 */
package com.syverix.slimes.update;

public abstract class Updater {
	public abstract boolean update();
}
