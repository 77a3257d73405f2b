/*
 * Callbacks for received byte payloads tagged with a type and for errors raised by a SocketClient.
 */
package com.obvora.bgmon;

public interface DataListener
{
	public void onData(int type, byte[] data);

	public void onError(Exception e, SocketClient owner);
}
