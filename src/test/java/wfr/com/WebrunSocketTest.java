package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class WebrunSocketTest {

  @Test
  public void readsKeepWhatTheServerSent() throws Exception {
    try (ServerSocket server = new ServerSocket(0)) {
      WebrunSocket client = new WebrunSocket("localhost", server.getLocalPort());
      client.getSocket().setSoTimeout(5000);
      try (Socket peer = server.accept()) {
        OutputStream out = peer.getOutputStream();
        out.write("abc\nsecond\nthird\n".getBytes("UTF-8"));
        out.flush();
        peer.shutdownOutput();
        assertEquals(Character.valueOf('a'), client.readChar());
        assertEquals(Character.valueOf('b'), client.readChar());
        assertEquals("c", client.readLine());
        assertEquals("second", client.readLine());
        assertEquals("third", client.readLine());
        assertNull(client.readLine());
      } finally {
        client.close();
      }
    }
  }
}
