/*
 * Stand-in for the BI-300 Bluetooth barcode scanner SDK, which can't be had here. It does only
 * what MainActivity asks of it: it opens an RFCOMM serial-port (SPP) socket to the paired scanner
 * and hands each chunk that the scanner sends to the handler, as the SDK's read messages do.
 * Scanner configuration (biSetScanDataLengthDefault) does nothing here.
 */
package com.mypidion.BI300SDK;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

public class BI300Service {

	/** The message a chunk read from the scanner is sent as: arg1 the byte count, obj the bytes. */
	public static final int MESSAGE_READ = 2;

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private Handler handler;
	private BluetoothSocket socket;
	private Thread reader;

	public BI300Service(Context context, Handler handler) {
		this.handler = handler;
	}

	public synchronized void SetHandler(Handler handler) {
		this.handler = handler;
	}

	public synchronized void connect(final BluetoothDevice device) {
		stop();
		reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
					synchronized (BI300Service.this) {
						socket = s;
					}
					s.connect();
					InputStream in = s.getInputStream();
					byte[] buffer = new byte[1024];
					int count;
					while ((count = in.read(buffer)) > 0) {
						Handler target;
						synchronized (BI300Service.this) {
							target = handler;
						}
						target.obtainMessage(MESSAGE_READ, count, -1, Arrays.copyOf(buffer, count)).sendToTarget();
					}
				} catch (IOException e) {
					// the socket was closed or the scanner went away
				}
			}
		}, "BI300Service");
		reader.start();
	}

	public void biSetScanDataLengthDefault() {
	}

	public synchronized void stop() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			socket = null;
		}
		if (reader != null) {
			reader.interrupt();
			reader = null;
		}
	}
}
