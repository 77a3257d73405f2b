/*
 * Doubling counter with an owner, starting at value 1 and owner -1. add sets the owner and doubles
 * the value until it reaches MAX_VALUE, so 1 goes to 2, 4 and up to 64, and any further add is
 * ignored. Owner and value are stored as two ints, in that order.
 */
package com.obvora.bgmon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Tally
{
	public static final int MAX_VALUE = 64;

	private int owner;
	private int value;

	public Tally()
	{
		reset(-1);
	}

	public void add(int owner)
	{
		if (value >= MAX_VALUE) return;

		this.owner = owner;
		value *= 2;
	}

	public void reset(int owner)
	{
		this.owner = owner;
		value = 1;
	}

	public int getOwner()
	{
		return owner;
	}

	public int getValue()
	{
		return value;
	}

	public void copyTo(Tally t)
	{
		t.owner = owner;
		t.value = value;
	}

	public void readFrom(DataInputStream dis) throws IOException
	{
		owner = dis.readInt();
		value = dis.readInt();
	}

	public void writeTo(DataOutputStream dos) throws IOException
	{
		dos.writeInt(owner);
		dos.writeInt(value);
	}
}
