// Example host doing the page's part: the argument gives the settings; ends with its input.
package com.zalnovia.comm;

import java.io.IOException;

import netscape.javascript.JSObject;

public class PageExample {

	public static void main(final String[] args) throws InterruptedException {
		// Stands in for the page: initSerialInfo returns the settings from the first argument, and
		// any other call prints its name and first argument.
		JSObject.setWindow(new JSObject() {
			public Object call(String methodName, Object[] callArgs) {
				if (methodName.equals("initSerialInfo")) {
					return args[0];
				}
				System.out.println(methodName + ": " + callArgs[0]);
				return null;
			}
		});
		final CommSerialPortApplet applet = new CommSerialPortApplet();
		Thread starter = new Thread(applet::start);
		starter.start();
		Thread stopper = new Thread(() -> {
			try {
				// Input is drained until end of stream (read returns -1), so the applet runs until
				// then and applet.stop is called only afterwards.
				while (System.in.read() >= 0) {
				}
			} catch (IOException e) {
				System.err.println(e);
			}
			applet.stop();
		});
		stopper.setDaemon(true);
		stopper.start();
		// main waits for start to return, then exit ends the process even if other non-daemon
		// threads remain.
		starter.join();
		System.exit(0);
	}
}
