package com.dortarix.Serial_IO;

/**
 * Events of a serial connection.
 */
public interface SerialListener {
    void onSerialConnect();
    void onSerialConnectError(Exception e);
    void onSerialRead(byte[] data);
    void onSerialIoError(Exception e);
}
