/*
 * Lazily created singleton whose isEnabled always returns true; setEnabled accepts a value and
 * keeps nothing.
 */
package com.melsabex.app.hearfun.domain.feature;

public class FeatureFlags {
	private static FeatureFlags instance;
	
	
	private FeatureFlags() {}

	public static FeatureFlags getInstance() {
		if (instance == null) {
			instance = new FeatureFlags();
		}
		return instance;
	}	
	
	public void setEnabled(boolean enabled) {}
	
	public boolean isEnabled() {
		return true;
	}
}
