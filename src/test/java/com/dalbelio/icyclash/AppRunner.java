/*
 * Runs the tests under Robolectric with one change to each test's class loader configuration. It
 * keeps the configuration Robolectric builds and only marks the gameserver package as not to be
 * acquired. As a result, GameServer's served list and running server are the same objects in every
 * test.
 */
package com.dalbelio.icyclash;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric, with the game-server stand-in kept outside the sandboxes so that they share it. */
public class AppRunner extends RobolectricTestRunner {
	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("gameserver").build();
	}
}
