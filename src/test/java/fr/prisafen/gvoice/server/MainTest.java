/*
 * Starts the server's main method on a daemon thread and checks over loopback UDP that datagrams
 * sent from port 50006 to 50005 come back to the sender, with a 5000-byte one cut to its first
 * 4096 bytes.
 */
package fr.prisafen.gvoice.server;

import static org.junit.Assert.assertArrayEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import org.junit.Test;

public class MainTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    @Test
    public void echoesToClientPortAndCutsAt4096() throws Exception {
        Thread server = new Thread(() -> {
            try {
                Main.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server.setDaemon(true);
        server.start();
        byte[] big = new byte[5000];
        for (int i = 0; i < big.length; i++) {
            // Byte i wraps modulo 256 (index 300 holds 44), so the test compares content, not just
            // length.
            big[i] = (byte) i;
        }
        try (DatagramSocket client = new DatagramSocket(50006, LOOPBACK)) {
            client.setSoTimeout(500);
            assertArrayEquals(new byte[] {1, 2, 3}, echo(client, new byte[] {1, 2, 3}));
            assertArrayEquals(Arrays.copyOf(big, 4096), echo(client, big));
        }
    }

    private static byte[] echo(DatagramSocket client, byte[] data) throws Exception {
        // The buffer is larger than the 5000 bytes sent, so it cannot be what causes the 4096 cut.
        DatagramPacket reply = new DatagramPacket(new byte[8192], 8192);
        for (int tries = 1; ; tries++) {
            client.send(new DatagramPacket(data, data.length, LOOPBACK, 50005));
            try {
                client.receive(reply);
                return Arrays.copyOf(reply.getData(), reply.getLength());
            } catch (SocketTimeoutException e) {
                // Resending covers the case where the server thread is not yet bound; 20 tries of
                // 500 ms each give up after about 10 seconds.
                if (tries == 20) {
                    throw e;
                }
            }
        }
    }
}
