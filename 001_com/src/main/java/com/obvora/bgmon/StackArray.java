/*
 * Groups 28 IntStacks addressed by indexes -1 to 26, with copy, clear and stream methods that each
 * walk all 28 in order.
 */
package com.obvora.bgmon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StackArray 
{
	private final IntStack[] stacks;
	
	public StackArray( ) 
	{
		this.stacks = new IntStack[28];
		
		int index = 0;
		while( index < 28 ) 
		{
			this.stacks[index] = new IntStack( );
			index++;
		}
	}
	
	// indices run from -1 to 26
	public IntStack get( int index ) 
	{
		// Shifting by one maps index -1 to array slot 0 and 26 to slot 27.
		return this.stacks[index + 1];
	}
	
	public void clear( )
	{
		int index = 0;
		while( index < this.stacks.length ) 
		{
			this.stacks[index].clear( );
			index++;
		}
	}
	
	/**
	 * Copies each stack of this array into the matching stack of the argument, from -1 through 26.
	 */
	public void copyFrom( StackArray destination ) 
	{
		int index = -1;
		while( index < 27 ) 
		{
			this.get( index ).copyTo( destination.get( index ) );
			index++;
		}
	}
	
	public void readFrom( DataInputStream dis ) throws IOException 
	{
		int index = 0;
		while( index < this.stacks.length ) 
		{
			this.stacks[index].readFrom( dis );
			index++;
		}
	}
	
	public void writeTo( DataOutputStream dos ) throws IOException 
	{
		int index = 0;
		while( index < this.stacks.length ) 
		{
			this.stacks[index].writeTo( dos );
			index++;
		}
	}
}
