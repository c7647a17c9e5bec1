package wj.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Plays the game (C++) side: records every callback WJUtils sends to the native code. */
@Implements(WJUtils.class)
public class ShadowWJUtils {

	/**
	 * The list is static and not synchronized, and tests clear it themselves. Typed entries read
	 * "msgType:type:param".
	 */
	public static final List<String> callbacks = new ArrayList<>();

	@Implementation
	protected static void nativeCallCppBack(String param) {
		callbacks.add(param);
	}

	@Implementation
	protected static void nativeCallCppBackWithType(int type, String param, int msgType) {
		callbacks.add(msgType + ":" + type + ":" + param);
	}
}
