// Stand-in for the Java Communications API (javax.comm), which no registry serves: the serial
// ports that jSerialComm lists, named by their system port name (ttyS0, COM1).
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {

	public static final int PORT_SERIAL = 1;

	private final com.fazecast.jSerialComm.SerialPort port;

	private CommPortIdentifier(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
	}

	public static Enumeration getPortIdentifiers() {
		Vector<CommPortIdentifier> ids = new Vector<CommPortIdentifier>();
		for (com.fazecast.jSerialComm.SerialPort port : com.fazecast.jSerialComm.SerialPort.getCommPorts()) {
			ids.add(new CommPortIdentifier(port));
		}
		return ids.elements();
	}

	public int getPortType() {
		return PORT_SERIAL;
	}

	public String getName() {
		return port.getSystemPortName();
	}

	// jSerialComm refuses a port that is held.
	public SerialPort open(String owner, int timeout) throws PortInUseException {
		if (!port.openPort()) {
			throw new PortInUseException();
		}
		return new SerialPort(port);
	}
}
