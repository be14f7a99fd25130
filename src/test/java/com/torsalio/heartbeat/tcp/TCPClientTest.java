/*
 * Checks that TCPClient writes "ALIVE <name> <pid>" lines to a loopback ServerSocket standing in
 * for the HBM. The static fields keep the server and the one accepted connection across tests, and
 * readLine accepts that connection lazily on first use.
 */
package com.torsalio.heartbeat.tcp;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.BeforeClass;
import org.junit.Test;

/** The HBM is a ServerSocket here; TCPClient's one connection is shared. */
public class TCPClientTest {

    private static ServerSocket server;
    private static Socket connection;
    private static BufferedReader in;

    @BeforeClass
    public static void listen() throws IOException {
	// Port 0 picks a free port, which is then handed to TCPClient.
	server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	// A short accept timeout makes readLine throw SocketTimeoutException instead of blocking when
	// no client has connected.
	server.setSoTimeout(200);
	TCPClient.setHbmIp(server.getInetAddress().getHostAddress());
	TCPClient.setHbmPort(server.getLocalPort());
    }

    /** Reads the HBM's next line, accepting a connection if none is open. */
    private static String readLine() throws IOException {
	if (connection == null) {
	    connection = server.accept();
	    // A read timeout stops a missing line from hanging the test.
	    connection.setSoTimeout(5000);
	    in = new BufferedReader(new InputStreamReader(
		    connection.getInputStream()));
	}
	return in.readLine();
    }

    @Test
    public void sendsEachAliveOnOneConnection() throws IOException {
	TCPClient.sendTCPPacket("first", "1", TCPClient.ALIVE);
	TCPClient.sendTCPPacket("second", "2", TCPClient.ALIVE);
	assertEquals("ALIVE first 1", readLine());
	assertEquals("ALIVE second 2", readLine());
    }

    @Test
    public void sendsNothingForOtherStatus() throws IOException {
	// Status 0x02 must write nothing, so the next line read has to be the following ALIVE.
	TCPClient.sendTCPPacket("other", "3", (byte) 0x02);
	TCPClient.sendTCPPacket("alive", "4", TCPClient.ALIVE);
	assertEquals("ALIVE alive 4", readLine());
    }

    @Test
    public void connectsAnewWhenHbmComesBack() throws IOException {
	TCPClient.sendTCPPacket("up", "5", TCPClient.ALIVE);
	assertEquals("ALIVE up 5", readLine());
	final int port = server.getLocalPort();
	connection.close();
	connection = null;
	server.close();
	// Reopening on the same port keeps TCPClient's configured address valid.
	server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	server.setSoTimeout(200);
	// Sends until readLine accepts a new connection, ignoring accept timeouts; the lines read here
	// are not checked.
	for (int i = 0; i < 20 && connection == null; i++) {
	    TCPClient.sendTCPPacket("back", "6", TCPClient.ALIVE);
	    try {
		readLine();
	    } catch (final SocketTimeoutException e) {
	    }
	}
	TCPClient.sendTCPPacket("again", "7", TCPClient.ALIVE);
	assertEquals("ALIVE again 7", readLine());
    }
}
