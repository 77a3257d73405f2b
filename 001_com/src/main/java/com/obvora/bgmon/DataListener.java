package com.obvora.bgmon;

public interface DataListener
{
	public void onData(int data, byte[] buffer);

	public void onError(Exception e, SocketClient owner);
}
