/*
 * Runs a client connection that exchanges length-framed packets on separate threads. connect
 * starts a thread that opens the socket, then creates one writer thread and one reader thread.
 * send queues bytes for the writer, which prefixes a two-byte little-endian length. The reader
 * strips that length, splits off a two-byte type and hands type and body to the listener on the
 * reader's own thread. disconnect stops both threads and closes the socket, and it may be called
 * before the connection is up; the state value is only stored for callers.
 */
package com.obvora.bgmon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class SocketClient implements Runnable
{
	public static final int STATE_LOGIN = 0x00;
	public static final int STATE_1 = 0x01;
	public static final int STATE_LOBBY = 0x02;
	public static final int STATE_INVITED = 0x03;
	public static final int STATE_INVITING = 0x04;
	public static final int STATE_PLAYING = 0x05;
	public static final int STATE_RESUMING = 0x06;
	public static final int STATE_AWAITING_OPENING_ROLL = 0x0A;
	public static final int STATE_AWAITING_DICE = 0x0B;
	
	private DataListener listener = null;
	
	private SocketConnection socket = null;
	
	private String url = null;
	private Reader reader = null;
	private Writer writer = null;
	
	private int state;
	
	/**
	 * Volatile because disconnect writes it on a caller's thread while the connecting thread reads
	 * it.
	 */
	private volatile boolean closed = false;
	
	public SocketClient( DataListener listener )
	{
		this.listener = listener;
	}
	
	public int getState( )
	{
		return state;
	}
	
	public void setState( int state )
	{
		this.state = state;
	}
	
	public void connect( String url )
	{
		this.url = url;
		new Thread( this ).start( );
	}
	
	/**
	 * Loops until b is full, since read may return fewer bytes than asked; end of stream becomes
	 * an IOException.
	 */
	private static void readFully( InputStream is, byte[] b ) throws IOException
	{
		int offset = 0;
		int read = 0;
		
		int toRead = b.length;
		
		while ( offset < b.length )
		{
			read = is.read( b, offset, toRead - offset );
			
			if ( read == -1 )
			{
				throw new IOException( "Input stream closed" );
			}
			
			offset += read;
		}
	}
	
	public void run( )
	{
		try
		{
			socket = (SocketConnection) Connector.open( url );
			
			// A DELAY of 0 turns off send coalescing, so small packets go out at once.
			socket.setSocketOption( SocketConnection.DELAY, 0 );
			
			writer = new Writer( socket.openOutputStream( ) );
			reader = new Reader( socket.openInputStream( ) );
			
			// disconnect may have run while Connector.open was blocking and found nothing to stop,
			// so the new connection is closed here.
			if ( closed )
			{
				disconnect( );
			}
		}
		catch ( IOException e )
		{
			disconnect( );
			listener.onError( e, this );
		}
		catch ( SecurityException e )
		{
			listener.onError( e, this );
		}
	}
	
	/**
	 * Call only once the connection is open, because the writer is created in run.
	 */
	public void send( byte[ ] data )
	{
		writer.enqueue( data );
	}
	
	public void disconnect( )
	{
		closed = true;
		
		if ( reader != null )
		{
			reader.stop( );
		}
		
		if ( writer != null )
		{
			writer.stop( );
		}
		
		if ( socket != null )
		{
			try
			{
				socket.close( );
			}
			catch ( IOException e )
			{
			}
		}
	}
	
	/**
	 * Sends queued packets in order on its own thread, so callers of send do not wait on the
	 * network.
	 */
	private class Writer implements Runnable
	{
		private Vector queue;
		
		private boolean running;
		
		private OutputStream os;
		
		public Writer( OutputStream os )
		{
			this.os = os;
			
			this.queue = new Vector( );
			running = true;
			
			new Thread( this ).start( );
		}
		
		public synchronized void stop( )
		{
			running = false;
			
			notify( );
			
			try
			{
				os.close( );
			}
			catch ( IOException e )
			{
			}
		}
		
		public void enqueue( byte[] data )
		{
			int length = data.length;
			byte[] packet = new byte[ length + 2 ];
			
			// Keeps only the low 16 bits of the length; a 300-byte body gets the prefix bytes 44
			// and 1.
			packet[0] = (byte) ( 0xFF & length );
			packet[1] = (byte) ( 0xFF & ( length >> 8 ) );

			System.arraycopy( data, 0, packet, 2, length );
			
			synchronized ( this )
			{
				queue.addElement( packet );
				notify( );
			}
		}
		
		public void run( )
		{
			byte[] data = null;
			
			while ( true )
			{
				// Waits under the lock until a packet or stop arrives, then writes outside the
				// lock so enqueue is not held up by a slow write.
				synchronized ( this )
				{
					try
					{
						while ( running && queue.isEmpty( ) )
						{
							wait( );
						}
						
						if ( !running )
						{
							return;
						}
						
						data = (byte[]) queue.firstElement( );
						queue.removeElementAt( 0 );
					}
					catch ( InterruptedException e )
					{
					}
				}
				
				try
				{
					os.write( data );
					os.flush( );
				}
				catch ( IOException e )
				{
					// Errors caused by stop closing the stream are not reported.
					if ( running )
					{
						listener.onError( e, SocketClient.this );
					}
				}
			}
		}
	}
	
	private class Reader implements Runnable
	{
		private boolean running;
		
		private InputStream is;
		
		public Reader( InputStream is )
		{
			this.is = is;
			
			running = true;
			
			new Thread( this ).start( );
		}
		
		public void stop( )
		{
			running = false;
			
			try
			{
				is.close( );
			}
			catch (IOException e)
			{
			}
		}
		
		public void run( )
		{
			while ( running )
			{
				try
				{
					byte[] header = new byte[2];
					readFully( is, header );
	
					// Low byte first, matching the prefix that enqueue writes.
					int length = ( 0xFF & header[1] ) << 8 | ( 0xFF & header[0] );
					byte[] packet = new byte[length];
					readFully( is, packet );
					
					// A body too short to hold the type is skipped.
					if ( packet.length < 2 )
					{
						continue;
					}
					
					// The type is the first two body bytes, low byte first, as
					// PacketWriter.toPacketBytes lays them out.
					int type = ( 0xFF & packet[1] ) << 8 | ( 0xFF & packet[0] );
					byte[] data = new byte[ packet.length - 2 ];
					
					System.arraycopy( packet, 2, data, 0, data.length );
					
					listener.onData( type, data );
				}
				catch ( IOException e )
				{
					// After a reported error the loop keeps going for as long as running stays
					// true.
					if ( running )
					{
						listener.onError( e, SocketClient.this );
					}
				}
			}
		}
	}
}
