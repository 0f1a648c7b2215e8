package backend;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app's tests in Robolectric against one server replacement on this machine, started before any
 * application is created; the app is pointed at it by the business.server setting. The server's classes stay
 * outside the sandbox, so the tests see the state the app's requests made.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public static BackendServer server;

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		synchronized (AppTestRunner.class) {
			if (server == null) {
				server = BackendServer.start(0);
				System.setProperty("business.server", server.baseUrl());
			}
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend.").build();
	}
}
