/*
 * Opens one serial port chosen by the hosting page and forwards its incoming bytes to page
 * JavaScript as ASCII text. The applet's start asks the page's initSerialInfo for the settings,
 * opens the port and registers this applet as its listener. serialEvent then pushes each chunk
 * read into setSerialData. A polling thread waits on the over flag, which stop or destroy sets,
 * before it closes the stream and port; showMsg reports progress and errors to the page.
 */
package com.zalnovia.comm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.JApplet;

import netscape.javascript.JSObject;

public class CommSerialPortApplet extends JApplet implements Runnable,
		SerialPortEventListener {

	private CommPortIdentifier portId;
	/**
	 * Static, so the stream and port are shared across instances in one JVM; start closes any left
	 * open before reopening.
	 */
	private static InputStream inputStream;
	/**
	 * Volatile because destroy writes it on the applet's thread while run polls it on another.
	 */
	private volatile boolean over = false;
	private static SerialPort serialPort;
	/**
	 * Each read takes at most 12 bytes, so larger arrivals reach the page in several chunks.
	 */
	private byte[] readBuffer = new byte[12];
	private int read = 0;
	private Integer stopbit;
	private Integer validatebit;
	private String comport;
	private Integer baudrate;
	private Integer databit;
	private JSObject win;

	public void start() {
		win = JSObject.getWindow(this);
		// On missing or malformed settings the method returns before any port is touched.
		if (!initSerialInfo()) {
			return;
		}

		if (serialPort != null) {
			serialPort.close();
			serialPort = null;
		}

		if (inputStream != null) {
			try {
				inputStream.close();
				inputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Enumeration ports = CommPortIdentifier.getPortIdentifiers();

		// 获取相应串口对象
		portId = null;
		while (ports.hasMoreElements()) {
			CommPortIdentifier candidate = (CommPortIdentifier) ports.nextElement();
			// The port must be of serial type and its name must match comport exactly.
			if (candidate.getPortType() == CommPortIdentifier.PORT_SERIAL
					&& candidate.getName().equals(comport)) {
				portId = candidate;
				break;
			}
		}

		if (portId == null) {
			showMsg("没有找到串口!");
			return;
		}

		boolean isSuccess = false;
		// A failure after open, such as bad parameters, leaves serialPort set; the next start
		// closes it.
		try {
			// 打开串口
			serialPort = (SerialPort) portId.open("App1", 2000);
			// 设置监听参数
			inputStream = serialPort.getInputStream();// 获取串口输入流
			serialPort.addEventListener(this);// 添加监听
			serialPort.notifyOnDataAvailable(true);// 数据达到时发出通知
			// 设定串口参数
			serialPort.setSerialPortParams(baudrate,// 波特率
					databit,// 数据位
					stopbit,// 停止位
					validatebit);// 检验位
			// Reached only when open, listener registration and parameter setting all succeed.
			isSuccess = true;
		} catch (PortInUseException e) {
			System.err.println(e);
			showMsg(comport + "串口已经被占用!");
		} catch (IOException e) {
			System.err.println(e);
			showMsg("IO异常!");
		} catch (TooManyListenersException e) {
			System.err.println(e);
			showMsg("过多的监听!");
		} catch (UnsupportedCommOperationException e) {
			System.err.println(e);
			showMsg("不支持串口操作!");
		}

		if (isSuccess) {
			over = false;
			showMsg("串口开启成功!!");
			Thread t = new Thread(this);
			t.start();
			try {
				// Joining makes start block until over becomes true and the thread has closed the
				// port.
				t.join();
			} catch (InterruptedException e) {
			}
			return;
		}
	}

	public void run() {
		// Checks the flag every 100 ms, so shutdown can lag a stop call by up to that long.
		while (!over) {// 等待结束标志
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 关闭串口
		try {
			if (inputStream != null) {
				inputStream.close();
			}
			if (serialPort != null) {
				serialPort.close();
			}
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	/**
	 * Only DATA_AVAILABLE does any work; every other event type is ignored.
	 */
	public void serialEvent(SerialPortEvent event) {
		switch (event.getEventType()) {
		case SerialPortEvent.BI:// 10 通讯中断
			break;
		case SerialPortEvent.OE:// 7 溢位（溢出）错误
			break;
		case SerialPortEvent.FE:// 9 帧错误
			break;
		case SerialPortEvent.PE:// 8 奇偶校验错误
			break;
		case SerialPortEvent.CD:// 6 载波检测
			break;
		case SerialPortEvent.CTS:// 3 清除待发送数据
			break;
		case SerialPortEvent.DSR:// 4 待发送数据准备好了
			break;
		case SerialPortEvent.RI:// 5 振铃指示
			break;
		case SerialPortEvent.OUTPUT_BUFFER_EMPTY:// 2 输出缓冲区已清空
			break;
		case SerialPortEvent.DATA_AVAILABLE:// 1 串口存在可用数据
			try {
				// Reading repeats while bytes remain, so 20 available bytes arrive as chunks of up
				// to 12, e.g. 12 then 8.
				while (inputStream.available() > 0) {
					read = inputStream.read(readBuffer);
					this.setSerialData(new String(Arrays.copyOfRange(
							readBuffer, 0, read), "US-ASCII"));
				}
			} catch (IOException e) {
				e.printStackTrace();
				this.showMsg("读取失败!");
			}
			break;
		}
	}

	private void setSerialData(String data) {
		win.call("setSerialData", new Object[] { data });
	}

	private boolean initSerialInfo() {
		String info = (String) win.call("initSerialInfo", new Object[] {});
		if (info == null) {
			showMsg("获取初始化串口信息失败!");
			return false;
		}

		// Expects port_baud_databits_stopbits_parity, e.g. COM1_9600_8_1_None gives five fields.
		String[] strs = info.split("_");

		if (strs.length != 5) {
			showMsg("初始化串口信息格式错误!!");
			return false;
		}

		comport = strs[0];
		try {
			baudrate = Integer.parseInt(strs[1]);
			databit = Integer.parseInt(strs[2]);
			stopbit = Integer.parseInt(strs[3]);
			// Parity names must match exactly; "Odd" selects PARITY_ODD, and any other name is
			// reported through showMsg.
			if ("Even".equals(strs[4])) {
				validatebit = SerialPort.PARITY_EVEN;
			} else if ("Mark".equals(strs[4])) {
				validatebit = SerialPort.PARITY_MARK;
			} else if ("None".equals(strs[4])) {
				validatebit = SerialPort.PARITY_NONE;
			} else if ("Odd".equals(strs[4])) {
				validatebit = SerialPort.PARITY_ODD;
			} else if ("Space".equals(strs[4])) {
				validatebit = SerialPort.PARITY_SPACE;
			} else {
				// Thrown so the shared catch below reports it exactly like a number parse failure.
				throw new RuntimeException("初始化串口参数格式错误!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			showMsg("初始化串口参数格式错误!!");
			return false;
		}
		return true;
	}

	private void showMsg(String msg) {
		win.call("showMsg", new Object[] { msg });
	}

	public void stop() {
		destroy();
	}

	public void destroy() {
		// Setting the flag lets run exit its loop, and the port is also closed here directly.
		over = true;
		try {
			if (inputStream != null) {
				inputStream.close();
			}
			if (serialPort != null) {
				serialPort.close();
			}
		} catch (IOException e) {
			System.out.println(e);
		}
	}
}
