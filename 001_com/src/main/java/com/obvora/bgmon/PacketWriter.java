package com.obvora.bgmon;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketWriter
{
	public static final int TYPE_0 = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_9 = 9;
	public static final int TYPE_10 = 10;
	public static final int TYPE_11 = 11;
	public static final int TYPE_12 = 12;
	public static final int TYPE_13 = 13;
	
	public static final int TYPE_20 = 20;
	
	public static final int TYPE_30 = 30;
	public static final int TYPE_31 = 31;
	public static final int TYPE_32 = 32;
	public static final int TYPE_33 = 33;
	public static final int TYPE_34 = 34;
	public static final int TYPE_35 = 35;
	public static final int TYPE_36 = 36;
	public static final int TYPE_37 = 37;
	
	public static final int TYPE_40 = 40;
	
	public static final int TYPE_100 = 100;
	public static final int TYPE_101 = 101;
	
	private ByteArrayOutputStream baos;
	private DataOutputStream dos;
	
	private int length;
	
	public PacketWriter( int type )
	{
		this.length = type;
		
		baos = new ByteArrayOutputStream( );
		dos = new DataOutputStream( baos );
	}
	
	public byte[] toPacketBytes( )
	{
		byte[] data = baos.toByteArray( );
		
		int length = data.length;
		byte[] packet = new byte[ length + 2 ];
		
		packet[0] = (byte) ( 0xFF & this.length );
		packet[1] = (byte) ( 0xFF & ( this.length >> 8 ) );
		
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
