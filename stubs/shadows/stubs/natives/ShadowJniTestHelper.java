package stubs.natives;

import org.cocos2dx.cpp.JniTestHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the cocos2d-x runtime's side of JniTestHelper: setPackageName, which each game
 * screen calls as it starts the engine, brings the engine stand-in (ShadowNativeInterfaceHelper)
 * up and has it report On2dxInitFinish on the main looper; exitApp leaves the engine with nothing
 * to do here.
 */
@Implements(JniTestHelper.class)
public class ShadowJniTestHelper {

	@Implementation
	protected static void setPackageName(String name) {
		ShadowNativeInterfaceHelper.initFinished();
	}

	@Implementation
	protected static void exitApp() {
	}
}
