/*
 * Builds one outgoing packet in memory. The write methods append big-endian ints, bytes, booleans
 * and modified-UTF strings through a DataOutputStream, and toPacketBytes returns those fields
 * behind a two-byte type, low byte first. Only the low 16 bits of the type are sent, and the write
 * methods swallow IOException, so callers see no errors.
 */
package com.obvora.bgmon;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketWriter
{
	public static final int TYPE_HELLO = 0;
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_BAD_LOGIN = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_LOGGED_IN = 5;
	public static final int TYPE_LOGOUT = 9;
	public static final int TYPE_INVITE = 10;
	public static final int TYPE_INVITE_ANSWER = 11;
	public static final int TYPE_INVITE_CANCEL = 12;
	public static final int TYPE_EXPERIENCE_REQUIRED = 13;
	
	public static final int TYPE_PLAYER = 20;
	
	public static final int TYPE_OPENING_ROLL = 30;
	public static final int TYPE_ROLL = 31;
	public static final int TYPE_MOVES = 32;
	public static final int TYPE_DOUBLE = 33;
	public static final int TYPE_DOUBLE_ANSWER = 34;
	public static final int TYPE_RESIGN = 35;
	public static final int TYPE_RESIGN_ANSWER = 36;
	public static final int TYPE_RESUME = 37;
	
	public static final int TYPE_LEAVE = 40;
	
	public static final int TYPE_100 = 100;
	public static final int TYPE_CHAT = 101;
	
	private ByteArrayOutputStream baos;
	private DataOutputStream dos;
	
	private int type;
	
	public PacketWriter( int type )
	{
		this.type = type;
		
		baos = new ByteArrayOutputStream( );
		dos = new DataOutputStream( baos );
	}
	
	/**
	 * Returns a new array each time, holding the fields written so far; writes made after the call
	 * are not in it. Type 300 gives the header bytes 44 and 1, since 300 = 1 * 256 + 44.
	 */
	public byte[] toPacketBytes( )
	{
		byte[] data = baos.toByteArray( );
		
		int length = data.length;
		byte[] packet = new byte[ length + 2 ];
		
		packet[0] = (byte) ( 0xFF & this.type );
		packet[1] = (byte) ( 0xFF & ( this.type >> 8 ) );
		
		System.arraycopy( data, 0, packet, 2, length );
		
		return packet;
	}
	
	public void writeInt( int value )
	{
		try
		{
			dos.writeInt( value );
		}
		catch ( IOException e )
		{
		}
	}
	
	public void writeByte( byte b )
	{
		try
		{
			dos.writeByte( b );
		}
		catch( IOException e )
		{
		}
	}
	
	/**
	 * writeUTF writes a two-byte big-endian length before the encoded characters.
	 */
	public void writeString( String value )
	{
		try
		{
			dos.writeUTF( value );
		}
		catch ( IOException e )
		{
		}
	}
	
	public void writeBoolean( boolean value )
	{
		try
		{
			dos.writeBoolean( value );
		}
		catch ( IOException e )
		{
		}
	}
}
