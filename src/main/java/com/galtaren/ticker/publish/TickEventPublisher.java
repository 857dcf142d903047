/*
 * Sends each event as one UDP datagram, whose payload is the event's toString encoded in UTF-8, to
 * a host and port fixed at construction.
 */
package com.galtaren.ticker.publish;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Publishes each tick event as one UDP datagram holding the event's text.
 */
public class TickEventPublisher<T> {

    private final String host;

    private final int port;

    public TickEventPublisher(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void publishEvent(T event) throws IOException {
        byte[] data = event.toString().getBytes(StandardCharsets.UTF_8);
        // A new socket is opened for each event and closed by try-with-resources, and the host
        // name is resolved on every send.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
        }
    }
}
