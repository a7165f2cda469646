/*
 * Relays UDP datagrams: each one received on the server port is sent to the sender's host on a
 * fixed client port. This continues until the first I/O error, which closes the socket.
 */
package fr.prisafen.gvoice.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class Main {
    private static final int SERVER_PORT = 50005;
    private static final int CLIENT_PORT = 50006;
    private static final int BUFFER_SIZE = 4096;

    public static void main(String[] args ) throws SocketException {
        boolean running = true;
        try (DatagramSocket socket = new DatagramSocket(SERVER_PORT)) {
            // One buffer serves every datagram. This works because each payload is sent before the
            // next receive overwrites it.
            byte[] buffer = new byte[BUFFER_SIZE];
            while (running) {
                try {
                    // A packet is rebuilt on each pass so its length starts at 4096 again. Longer
                    // datagrams are truncated to that size.
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    // Send the received data back to the sender's host on the client port
                    DatagramPacket sendPacket = new DatagramPacket(
                            packet.getData(),
                            packet.getLength(),
                            packet.getAddress(),
                            CLIENT_PORT
                    );
                    socket.send(sendPacket);
                } catch (IOException e) {
                    // A failure in either receive or send stops the loop.
                    running = false;
                }
            }
        }
    }
}
