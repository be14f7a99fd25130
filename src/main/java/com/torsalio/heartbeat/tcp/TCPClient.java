/*
 * Sends heartbeat lines to a manager over one shared static TCP connection. Call setHbmIp and
 * setHbmPort before the first send, because the socket is opened lazily from them and then reused.
 * sendTCPPacket builds a line only for the ALIVE status and passes it to sendBufferToHBM, which
 * connects if needed, writes and flushes. A SocketException drops the connection so that the next
 * send reconnects.
 */
package com.torsalio.heartbeat.tcp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import org.apache.log4j.Logger;

public class TCPClient{

    private final static Logger logger = Logger.getLogger(TCPClient.class);

    public static final byte ALIVE = 0x01;

    /**
     * Read only when a connection is opened, so changing them has no effect until the current
     * socket is dropped.
     */
    private static String hbmIp;
    private static int hbmPort;
    /**
     * Null means there is no open connection; sendBufferToHBM opens one on demand and resets this
     * to null after a SocketException.
     */
    private static Socket clientSocket = null;

    /**
     * This method creates the buffer,based on the status and sends it to hearbeat
     * manager
     * 
     * @param status
     */
    public static void sendTCPPacket(final String componentName,
	    final String pid, final byte status) {
	if (status == ALIVE) {
	    // For component "db" with pid "42" this gives "ALIVE db 42" followed by CR LF.
	    final String tcpBuffer = "ALIVE " + componentName + " " + pid
		    + "\r\n";
	    sendBufferToHBM(tcpBuffer);
	} else {
	    if (logger.isInfoEnabled()) {
		logger.info("Please send the tcp packet with the valid status");
	    }
	}
    }

    /**
     * This method sends the given tcpBuffer to HBM server.
     * 
     * @param tcpBuffer
     */
    private static void sendBufferToHBM(final String tcpBuffer) {

	DataOutputStream outToServer = null;
	try {
	    if (clientSocket == null) {
		try {
		    logger.info("Heart Beat Manager IP : " + hbmIp
			    + " :: Port : " + hbmPort);
		    clientSocket = new Socket(hbmIp, hbmPort);
		} catch (final IOException e) {
		    // Logged here; the next call tries to connect again.
		    logger.error("Unable to connect to Heart Beat Manager : ", e);
		    return;
		}
	    }
	    // A new wrapper is made on each call and is never closed, since closing it would also
	    // close the socket.
	    outToServer = new DataOutputStream(clientSocket.getOutputStream());
	    // Encodes the line with the platform default charset.
	    outToServer.write(tcpBuffer.getBytes());
	    outToServer.flush();
	    if (logger.isInfoEnabled()) {
		logger.info("Sent ALIVE TCP Packet to Heart Beat Manager");
	    }
	} catch (final SecurityException se) {
	    logger.error("Unable to get host address due to security :", se);
	} catch (final SocketException e) {
	    logger.error("Unable to send TCP Packet to Heart Beat Manager : ", e);
	    try {
		clientSocket.close();
	    } catch (final IOException e1) {
	    }
	    // Cleared so the next call opens a new connection; any other IOException leaves the socket
	    // in place.
	    clientSocket = null;
	} catch (final IOException ioe) {
	    logger.error("Unable to read data from an open socket : ", ioe);
	} catch (final Exception e) {
	    logger.error(
		    "Unable to send TCP Packet to HeatBeatManager. Please check the HeatBeatManager server details : ",
		    e);
	}
    }

    /**
     * @param hbmIp
     *            the hbmIp to set
     */
    public static void setHbmIp(final String hbmIp) {
	TCPClient.hbmIp = hbmIp;
    }

    /**
     * @param hbmPort
     *            the hbmPort to set
     */
    public static void setHbmPort(final int hbmPort) {
	TCPClient.hbmPort = hbmPort;
    }

}
