/*
 * Wraps a TCP client connection opened by the constructor. All reads share the single
 * BufferedReader created there, which decodes with the platform default charset. Each write wraps
 * the output stream in a new PrintWriter and flushes it at once, so data is sent before write
 * returns.
 */
package wfr.com;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import unnamed.a;

public class WebrunSocket {
	private Socket socket;
	private BufferedReader reader;
	
	public WebrunSocket(String hostName, int serverPort) throws UnknownHostException, IOException {
		socket = new Socket(hostName, serverPort);
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	}
	
	public Socket getSocket() {
		return socket;
	}
	
	private void validateSocket() throws Exception {
		if (socket == null) {
			throw new Exception(a.a(""));
		}
	}
	
	public void write(String data) throws Exception {
		validateSocket();
		
		PrintWriter writer = new PrintWriter(socket.getOutputStream());
		writer.write(data);
		writer.flush();
	}
	
	public Character readChar() throws Exception {
		validateSocket();
		char readData[] = new char[1];
		
		int read = reader.read(readData);
		// Returns null at end of stream instead of a character, so callers must check before
		// unboxing.
		if (read == -1) {
			return null;
		}
		
		return readData[0];
	}
	
	public String readLine() throws Exception {
		validateSocket();
		
		// Returns the next line without its terminator, or null once the peer has closed the
		// stream; it shares its buffer with readChar, so the two can be mixed.
		return reader.readLine();
	}
	
	public void write(char[] data) throws Exception {
		write(new String(data));
	}
	
	public void close() throws Exception {
		validateSocket();
		socket.close();
	}
}
