/*
 * Opens an RFCOMM socket to one Bluetooth device on a daemon thread that connect starts. It then
 * reads in a loop and hands each chunk to the listener. A connect error or read error reaches the
 * listener only if disconnect has not been called, and either way the socket is closed after it.
 * write goes from the caller's thread straight to the output stream. It throws until the reader
 * thread has created the socket, and again after disconnect. closed is volatile because disconnect
 * runs on a different thread from the read loop.
 */
package com.dortarix.Serial_IO;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * A Bluetooth serial (RFCOMM) link to one device. It connects and reads on its own thread and
 * reports to its listener from that thread.
 */
public class SerialSocket implements Runnable {
    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private SerialListener listener;
    private BluetoothSocket socket;
    private volatile boolean closed = false;

    public SerialSocket(Context context, BluetoothDevice device) {
        this.device = device;
    }

    void connect(SerialListener listener) {
        this.listener = listener;
        Thread thread = new Thread(this, "SerialSocket");
        thread.setDaemon(true);
        thread.start();
    }

    void disconnect() {
        closed = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    void write(byte[] data) throws IOException {
        if (socket == null || closed) {
            throw new IOException("not connected");
        }
        socket.getOutputStream().write(data);
    }

    @Override
    public void run() {
        try {
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
            socket.connect();
        } catch (Exception e) {
            if (!closed) {
                listener.onSerialConnectError(e);
            }
            disconnect();
            return;
        }
        listener.onSerialConnect();
        byte[] buffer = new byte[1024];
        try {
            while (!closed) {
                int length = socket.getInputStream().read(buffer);
                // read returns -1 at the end of the stream, and throwing here sends that case down
                // the same path as a failed read.
                if (length < 0) {
                    throw new IOException("connection closed");
                }
                // Only the first length bytes are copied because the buffer is reused by the next
                // read, so a 3-byte read gives a 3-element array.
                listener.onSerialRead(Arrays.copyOf(buffer, length));
            }
        } catch (Exception e) {
            if (!closed) {
                listener.onSerialIoError(e);
            }
            disconnect();
        }
    }
}
