package com.dortarix.Serial_IO;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayDeque;

/**
 * Keeps the serial connection apart from the screens. Socket events reach the attached listener on
 * the main thread; events that come while no listener is attached wait for the next attach.
 */
public class SerialService extends Service {

    public class SerialBinder extends Binder {
        public SerialService getService() {
            return SerialService.this;
        }
    }

    private final IBinder binder = new SerialBinder();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Runnable> waiting = new ArrayDeque<>();
    private SerialListener listener;
    private SerialSocket socket;
    private boolean connected;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    public void connect(SerialSocket socket) {
        disconnect();
        this.socket = socket;
        socket.connect(new SerialListener() {
            @Override
            public void onSerialConnect() {
                deliver(socket, () -> {
                    connected = true;
                    listener.onSerialConnect();
                });
            }

            @Override
            public void onSerialConnectError(Exception e) {
                deliver(socket, () -> listener.onSerialConnectError(e));
            }

            @Override
            public void onSerialRead(byte[] data) {
                deliver(socket, () -> listener.onSerialRead(data));
            }

            @Override
            public void onSerialIoError(Exception e) {
                deliver(socket, () -> listener.onSerialIoError(e));
            }
        });
    }

    public void disconnect() {
        connected = false;
        waiting.clear();
        if (socket != null) {
            socket.disconnect();
            socket = null;
        }
    }

    public void write(byte[] data) throws IOException {
        if (!connected) {
            throw new IOException("not connected");
        }
        socket.write(data);
    }

    public void attach(SerialListener listener) {
        this.listener = listener;
        while (!waiting.isEmpty()) {
            waiting.poll().run();
        }
    }

    public void detach() {
        listener = null;
    }

    /**
     * Runs the event on the main thread, if it comes from the current socket: at once while a
     * listener is attached, else at the next attach.
     */
    private void deliver(SerialSocket from, Runnable event) {
        mainThread.post(() -> {
            if (from != socket) {
                return;
            }
            if (listener != null) {
                event.run();
            } else {
                waiting.add(event);
            }
        });
    }
}
