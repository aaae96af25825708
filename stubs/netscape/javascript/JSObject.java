// Stand-in for the browser Java plug-in's netscape.javascript.JSObject: the plug-in is gone, so
// the program that holds the applet hands in the page's window with setWindow.
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {

	private static JSObject window;

	public abstract Object call(String methodName, Object[] args);

	public static void setWindow(JSObject page) {
		window = page;
	}

	/**
	 * Ignores applet; the plug-in returned that applet's own page window.
	 */
	public static JSObject getWindow(Applet applet) {
		return window;
	}
}
