/*
 * Fixed-size int stack, serialized as an entry count then one boolean per entry.
 */
package com.obvora.bgmon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IntStack 
{
	public static final int CAPACITY = 15;
	private final int[] stack;
	private int size;
	
	public IntStack( ) 
	{
		this.stack = new int[15];
		this.size = 0;
	}
	
	public int pop( ) 
	{
		// Popping an empty stack throws ArrayIndexOutOfBoundsException from the array.
		return this.stack[--this.size];
	}
	
	public int peek( ) 
	{
		return this.stack[this.size - 1];
	}
	
	public void push( int value ) 
	{
		// Pushing a sixteenth value fails the same way.
		this.stack[this.size++] = value;
	}
	
	public int get( int index ) 
	{
		// Negative indexes still fail through the array access.
		if( index >= this.size ) 
		{
			throw new ArrayIndexOutOfBoundsException( index );
		}
		return this.stack[index];
	}
	
	public int getSize( ) 
	{
		return this.size;
	}
	
	public void clear( ) 
	{
		this.size = 0;
	}
	
	public void copyTo( IntStack destination ) 
	{
		// Only the first size entries are copied; stale destination slots above size stay
		// unreachable.
		destination.size = this.size;
		int index = 0;
		while( index < this.size ) 
		{
			destination.stack[index] = this.stack[index];
			index++;
		}
	}
	
	public void readFrom( DataInputStream dis ) throws IOException 
	{
		int count = dis.readInt( );
		if( count < 0 || count > this.stack.length ) 
		{
			throw new IOException( "Invalid stack size: " + count );
		}
		this.size = count;
		int index = 0;
		while( index < this.size ) 
		{
			// True reads as 0 and false as 1, so any nonzero value written comes back as 1.
			this.stack[index] = dis.readBoolean( ) ? 0 : 1;
			index++;
		}
	}
	
	public void writeTo( DataOutputStream dos ) throws IOException 
	{
		dos.writeInt( this.size );
		int index = 0;
		while( index < this.size ) 
		{
			dos.writeBoolean( this.stack[index] == 0 );
			index++;
		}
	}
}
