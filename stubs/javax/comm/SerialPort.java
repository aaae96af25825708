// Stand-in for the Java Communications API's (javax.comm) SerialPort: an open jSerialComm port.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.util.TooManyListenersException;

import static com.fazecast.jSerialComm.SerialPort.*;

import com.fazecast.jSerialComm.SerialPortDataListener;

public class SerialPort {

	public static final int PARITY_NONE = 0;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;
	public static final int PARITY_MARK = 3;
	public static final int PARITY_SPACE = 4;

	// jSerialComm's numbers for javax.comm's stop bits 1 (one), 2 (two) and 3 (one and a half).
	private static final int[] STOP_BITS = { 0, ONE_STOP_BIT, TWO_STOP_BITS, ONE_POINT_FIVE_STOP_BITS };

	private final com.fazecast.jSerialComm.SerialPort port;
	private SerialPortEventListener listener;

	SerialPort(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
	}

	public InputStream getInputStream() throws IOException {
		return port.getInputStream();
	}

	/**
	 * No removeEventListener here; javax.comm offers one, but a listener added to this stub stays
	 * for the object's life.
	 */
	public void addEventListener(SerialPortEventListener listener) throws TooManyListenersException {
		if (this.listener != null) {
			throw new TooManyListenersException();
		}
		this.listener = listener;
	}

	public void notifyOnDataAvailable(boolean enable) {
		port.removeDataListener();
		if (enable) {
			port.addDataListener(new SerialPortDataListener() {
				public int getListeningEvents() {
					return LISTENING_EVENT_DATA_AVAILABLE;
				}

				public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent event) {
					listener.serialEvent(new SerialPortEvent(SerialPortEvent.DATA_AVAILABLE));
				}
			});
		}
	}

	// Parity numbers are the same in both APIs.
	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		if (dataBits < 5 || dataBits > 8 || stopBits < 1 || stopBits > 3 || parity < PARITY_NONE
				|| parity > PARITY_SPACE
				|| !port.setComPortParameters(baudrate, dataBits, STOP_BITS[stopBits], parity)) {
			throw new UnsupportedCommOperationException();
		}
	}

	public void close() {
		port.closePort();
	}
}
