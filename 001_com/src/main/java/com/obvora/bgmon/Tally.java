package com.obvora.bgmon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Tally
{
	public static final int MAX_COUNT = 64;

	private int value;
	private int count;

	public Tally()
	{
		reset(-1);
	}

	public void add(int value)
	{
		if (count >= MAX_COUNT) return;

		this.value = value;
		count *= 2;
	}

	public void reset(int value)
	{
		this.value = value;
		count = 1;
	}

	public int getValue()
	{
		return value;
	}

	public int getCount()
	{
		return count;
	}

	public void copyTo(Tally t)
	{
		t.value = value;
		t.count = count;
	}

	public void readFrom(DataInputStream dis) throws IOException
	{
		value = dis.readInt();
		count = dis.readInt();
	}

	public void writeTo(DataOutputStream dos) throws IOException
	{
		dos.writeInt(value);
		dos.writeInt(count);
	}
}
