/*
 * Runs CommSerialPortApplet end to end over a virtual serial line: socat links a pty pair to
 * /dev/ttyT0 and /dev/ttyT1, the applet opens ttyT0, and the tests write to ttyT1 or hold ttyT0
 * themselves. Each test installs a fake page window that returns the settings string and sorts the
 * applet's calls into status messages and data. A test starts the applet on its own thread and
 * checks its first message, and close stops it and waits for that thread. Settings take the form
 * port_baud_databits_stopbits_parity, as in ttyT0_9600_8_1_None.
 */
package com.zalnovia.comm;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fazecast.jSerialComm.SerialPort;

import netscape.javascript.JSObject;

// The applet opens ttyT0 of a virtual serial line from socat; the tests write to ttyT1.
public class CommSerialPortAppletTest {

	/**
	 * One socat process serves every test in the class; unplug kills it.
	 */
	private static Process socat;
	/**
	 * Filled from the window's call, possibly on other threads, so tests block on poll rather than
	 * read it directly.
	 */
	private final BlockingQueue<String> msgs = new LinkedBlockingQueue<>();
	private final BlockingQueue<String> data = new LinkedBlockingQueue<>();
	private String settings;
	private CommSerialPortApplet applet;
	private Thread starter;

	@BeforeClass
	public static void line() throws Exception {
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/ttyT0",
				"pty,raw,echo=0,link=/dev/ttyT1").start();
		// socat creates the links in the background, so no test may run until the link exists.
		while (!new File("/dev/ttyT1").exists()) {
			Thread.sleep(50);
		}
	}

	@AfterClass
	public static void unplug() {
		socat.destroy();
	}

	@Before
	public void page() {
		JSObject.setWindow(new JSObject() {
			public Object call(String methodName, Object[] args) {
				if (methodName.equals("initSerialInfo")) {
					return settings;
				}
				(methodName.equals("showMsg") ? msgs : data).add((String) args[0]);
				return null;
			}
		});
		applet = new CommSerialPortApplet();
	}

	@After
	public void close() throws Exception {
		applet.stop();
		// The timeout keeps a stuck applet from hanging the whole run.
		starter.join(5000);
	}

	// Starts the applet on a thread of its own, as the plug-in does, and returns its first message.
	private String start(String info) throws Exception {
		settings = info;
		starter = new Thread(applet::start);
		// An exception escaping start becomes its message, so the poll below returns its text
		// instead of waiting out the timeout.
		starter.setUncaughtExceptionHandler((t, e) -> msgs.add(e.toString()));
		starter.start();
		// Gives null after 10 seconds without a message, which then fails the caller's assertion.
		return msgs.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void opensNamedPort() throws Exception {
		assertEquals("串口开启成功!!", start("ttyT0_9600_8_1_Odd"));
	}

	@Test
	public void passesDataInPieces() throws Exception {
		start("ttyT0_9600_8_1_None");
		String sent = "0123456789abcdefghijklmnopqrstuvwxyz";
		try (FileOutputStream out = new FileOutputStream("/dev/ttyT1")) {
			out.write(sent.getBytes("US-ASCII"));
		}
		StringBuilder got = new StringBuilder();
		while (got.length() < sent.length()) {
			// A null from a timed-out poll fails the test at length().
			String piece = data.poll(10, TimeUnit.SECONDS);
			// The 36 characters sent must arrive as pieces of at most 12 characters each, so at
			// least three pieces.
			assertTrue(piece.length() <= 12);
			got.append(piece);
		}
		assertEquals(sent, got.toString());
	}

	@Test
	public void stopClosesPortAndStartOpensItAgain() throws Exception {
		start("ttyT0_9600_8_1_None");
		// After stop, the start thread must end and ttyT0 must be free for another opener; after a
		// second start the thread stays alive and holds the port again.
		applet.stop();
		starter.join(5000);
		assertFalse(starter.isAlive());
		SerialPort other = SerialPort.getCommPort("/dev/ttyT0");
		assertTrue(other.openPort());
		other.closePort();
		assertEquals("串口开启成功!!", start("ttyT0_9600_8_1_None"));
		starter.join(500);
		assertTrue(starter.isAlive());
		assertFalse(other.openPort());
	}

	@Test
	public void reportsPortErrors() throws Exception {
		// Each bad setting yields its own first message: no settings, a non-numeric baud, an
		// unknown port, a port already held, and 9 data bits.
		assertEquals("获取初始化串口信息失败!", start(null));
		assertEquals("初始化串口参数格式错误!!", start("ttyT0_x_8_1_None"));
		// Lets the thread of the failed start end before starter is replaced by the next one.
		starter.join(5000);
		assertEquals("没有找到串口!", start("ttyT9_9600_8_1_None"));
		SerialPort holder = SerialPort.getCommPort("/dev/ttyT0");
		assertTrue(holder.openPort());
		assertEquals("ttyT0串口已经被占用!", start("ttyT0_9600_8_1_None"));
		holder.closePort();
		assertEquals("不支持串口操作!", start("ttyT0_9600_9_1_None"));
	}
}
