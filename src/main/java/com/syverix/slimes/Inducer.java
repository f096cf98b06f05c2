/*
 * Hook for MainActivity.getFullVersion: a true result from induce() makes it finish the activity.
 */
package com.syverix.slimes;

public abstract class Inducer
{
	public abstract boolean induce();
}
