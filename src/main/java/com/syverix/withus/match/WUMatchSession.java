/*
 * Holds one nonblocking TCP connection to a match server. start opens the channel and runs a
 * Transactor thread, which connects through a Selector, reads incoming bytes and reassembles
 * frames made of a 2-byte little-endian length and a body. Each completed body goes to the packet
 * handler's dispatch on that thread. write sends frames in the same format straight from the
 * caller's thread. Failures and disconnects are reported back to WUMatchService, whose teardown
 * calls stop, which cancels the thread.
 */
package com.syverix.withus.match;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public class WUMatchSession {
	public class Transactor extends Thread {
		private static final int READ_STATE_HEADER = 1;
		private static final int READ_STATE_BODY = 2;
		
		private final SocketChannel				mSocketChannel;
		private final InetSocketAddress			mHostAddress;

		private Selector						mSelector = null;
		protected volatile boolean				mCancelled = false;
		
		/**
		 * Only the first mHeadLength (2) bytes are filled. A fresh body array is made for each
		 * frame, so a dispatched array is never reused.
		 */
		private byte							mHeadBuffer[];
		private byte							mBodyBuffer[];
		
		private int								mHeadLength;
		private int								mBodyLength;
		/**
		 * Counts bytes gathered so far for the current header or body; it resets to 0 whenever
		 * mReadState switches.
		 */
		private int								mReadBytes;
		private int								mReadState;
		
		public Transactor(SocketChannel sock, InetSocketAddress hostAddress) throws IOException {
			mSocketChannel	 = sock;
			mHostAddress = hostAddress;
			
			mHeadBuffer = new byte[4];
			
			mSelector = Selector.open();
			mHeadLength = 2;
			mBodyLength = -1;
			
			mReadBytes = 0;
			mReadState = READ_STATE_HEADER;
		}
		
		public short bytesToShort(byte[] bytes) {
			// Little-endian: bytes {0x34, 0x12} give 0x1234. Values above 0x7FFF come out
			// negative, which is why callers mask the result with 0xFFFF.
			return (short) ((bytes[1] & 0xff) << 8 | (bytes[0] & 0xff));
		}
		
		// Splits the received stream into length-prefixed packets
		protected void onRecvData(byte[] data , int len)
		{
	  		// Headers and bodies may be split across calls. Example: 5 bytes 03 00 41 42 43 yield
	  		// a 3-byte body dispatched at once; if a call holds only 03, mReadBytes stays 1 and
	  		// the next call completes the header.
	  		int i = 0;
			
	  		Log.i(getName(), String.format("Recv data - %d bytes", len));
	  		
			while( i < len )
			{
				if( READ_STATE_HEADER == mReadState )
				{					
					if( mHeadLength - mReadBytes <= len - i )
					{
						System.arraycopy(data, i, mHeadBuffer, mReadBytes, mHeadLength - mReadBytes );
						i = i + (mHeadLength - mReadBytes);
						
						// Masking keeps lengths from 32768 to 65535 positive. A zero length
						// dispatches an empty body, but only once a later byte in this or another
						// call re-enters the loop.
						mBodyLength = bytesToShort(mHeadBuffer) & 0xFFFF;
						
						mBodyBuffer	= new byte[mBodyLength];
						
						mReadBytes = 0;
						mReadState = READ_STATE_BODY;
					}
					else
					{
						System.arraycopy(data, i, mHeadBuffer, mReadBytes, len-i );
						
						mReadBytes += (len-i);
						i = i + (len-i);
					}
				}
				else if( READ_STATE_BODY == mReadState )
				{
					if( mBodyLength - mReadBytes <= len - i )
					{
						System.arraycopy(data, i, mBodyBuffer, mReadBytes, mBodyLength - mReadBytes );
						i = i + (mBodyLength - mReadBytes);
						
						mReadBytes = 0;
						mReadState = READ_STATE_HEADER;
						
						WUMatchSession.this.onRecvData(mBodyBuffer, mBodyLength);
						
						mBodyLength = 0;
						mBodyBuffer = null;
					}
					else
					{
						System.arraycopy(data, i, mBodyBuffer, mReadBytes, len-i );
						mReadBytes += (len-i);
						i = i + (len-i);
					}
				}
			}
		}
		
		/**
		 * A channel closed by cancel() is no disconnect; the owner already stopped the session.
		 */
		private void onDisconnected()
		{
			// A zero-byte read or an IOException in run lands here; the service's teardown then
			// calls cancel, which ends the read loop.
			if (!mCancelled) WUMatchSession.this.onDisconnected();
		}
		
		/**
		 * Synchronized with cancel, and nulling mSelector makes any later call do nothing.
		 */
		private synchronized void close() {
			if( mSelector != null && mSelector.isOpen() ) {
				try {
					mSocketChannel.close();
					mSelector.close();
				} catch (IOException e) {

				}
				
				mSelector = null;
			}
		}
		
		private boolean connect() {
			if( mSocketChannel != null ) {
				try {
					
					// Registers for OP_CONNECT before connecting, then blocks in select until the
					// channel is connectable. A selector closed by cancel returns false without
					// reporting; an IOException or null channel falls through to the failure
					// report below.
					mSocketChannel.register(mSelector, SelectionKey.OP_CONNECT);
					
					mSocketChannel.socket().setTcpNoDelay(true);
	
					mSocketChannel.connect(mHostAddress);
					
					for( ; ;) {
						mSelector.select();
						
						Set<SelectionKey> keys = mSelector.selectedKeys();
						for( Iterator<SelectionKey> i = keys.iterator(); i.hasNext(); ) {
							SelectionKey key = i.next();
							if (key.isConnectable()) {
								mSocketChannel.finishConnect();
								mSocketChannel.socket().setTcpNoDelay(true);
								
								onConnected();
								return true;
							}
						}
					}
					
				} catch (ClosedSelectorException e0) {
					return false;
				} catch (IOException e1) {
				}
			}
			
			try {
				onConnectionFailed();
				mSocketChannel.close();
				
				close();
			} catch (IOException e) {
			}	
			
			return false;
		}
		
		@Override
		public void run() {
			setName("WITHUS - Transactor");
			
			if( connect() == false ) return;
			
			ByteBuffer buffer = ByteBuffer.allocate(512);
			
			// Switches the same key from connect to read interest; wakeup makes the next select
			// see the change.
			SelectionKey key = mSocketChannel.keyFor(mSelector);
			key.interestOps(SelectionKey.OP_READ);
			
			mSelector.wakeup();
			
			while( !mCancelled ) {
				try {
					mSelector.select();
				} catch (ClosedSelectorException e) {
					break;
				} catch (IOException e) {
					break;
				}
				
				if( mSelector.isOpen() ) {
					
					Set<SelectionKey> keys = mSelector.selectedKeys();
					
					for( Iterator<SelectionKey> i = keys.iterator(); i.hasNext(); ) {
						SelectionKey selkey = i.next();
						// The selector never clears its selected set itself, so each key is
						// removed here or it would be handled again on the next pass.
						i.remove();
						
						SelectableChannel selChn = selkey.channel();
						if( selChn instanceof SocketChannel ) {
							SocketChannel sc = (SocketChannel) selChn;
							
							// A key cancelled by cancel() ends the loop, as a closed selector does.
							boolean readable;
							try { readable = selkey.isReadable(); } catch (CancelledKeyException e) { break; }
							if( readable ) {
								try {
							  		buffer.clear();
							  		
									int len = sc.read(buffer);
									
									// read returns -1 at end of stream; that and a zero-byte read
									// are both treated as a disconnect.
									if (len > 0) {
										buffer.flip();
										
										byte receivedData[] = new byte[len];
										buffer.get(receivedData);
										
										this.onRecvData(receivedData, len);
									}
									else {
										onDisconnected();
									}
									
								} catch (IOException e) {
									onDisconnected();
								}
							}
						}
					}
				}
			}
			
			// After cancel the selector is already closed, so this does nothing.
			close();
		}
		
		/**
		 * Called from another thread. Closing the channel and selector wakes the loop in run(),
		 * which then exits; the field stays set, since that loop may still read it.
		 */
		public synchronized void cancel() {
			mCancelled	= true;
			
			if( mSelector != null && mSelector.isOpen() ) {
				try {
					mSocketChannel.close();
					mSelector.wakeup();
					mSelector.close();
				} catch (IOException e) {
					
				}
			}
		}	
	};
	
	private final WUMatchService			mService;
	private final Context					mContext;
	private final InetSocketAddress			mHostAddress;

	private WUMatchPacketHandler 			mPacketHandler = null;
	private SocketChannel					mSocketChannel = null;
	private Transactor						mTransactor = null;
	
	public WUMatchSession(WUMatchService service, Context context, InetSocketAddress hostAddress) throws IOException {
		mService = service;
		mContext = context;
		mHostAddress = hostAddress;
	}
	
	/**
	 * The channel is nonblocking and the connect runs on the Transactor thread, so true only means
	 * the thread was started. An IOException opening the channel is reported synchronously.
	 */
	public boolean start(WUMatchPacketHandler packetHandler) {
		try {
			mSocketChannel = SocketChannel.open();
			mSocketChannel.configureBlocking(false);

			mPacketHandler = packetHandler;
			mTransactor = new Transactor(mSocketChannel, mHostAddress);
			
			if( mTransactor != null ) {
				mTransactor.start();
				return true;
			}
			
			return false;
			
		} catch (IOException e) {
			
			onConnectionFailed();
			return false;
		}
	}
	
	public void stop() {
		// Nulling the reference makes a second stop a no-op.
		if( mTransactor != null) {
			mTransactor.cancel();
			mTransactor = null;
		}
	}
	
	public void onConnected() {
	}
	
	public void onConnectionCancelled() {
		mService.onConnectionCancelled();
	}
	
	public void onConnectionFailed() {
		mService.onConnectionFailed();
	}
	
	public void onRecvData(byte[] buff, int len) {	
		// Runs on the Transactor thread and needs mPacketHandler, which start sets before the
		// thread begins.
		mPacketHandler.dispatch(buff, len);
	}
	
	public void onDisconnected() {
		mService.onDisconnected();
	}
	
	/**
	 * Writes a 2-byte little-endian length followed by the stream bytes. The non-blocking write is
	 * repeated until the whole frame is sent; the return value is the count written.
	 */
	public int write(WUOutputStream stream) {
		try {
			byte			length[] = new byte[2];
		    int				nLength = stream.getLength();
		    
		    // Example: a length of 300 is sent as bytes 0x2C, 0x01, matching the order
		    // bytesToShort reads. An IOException reports a disconnect and returns 0.
		    length[0] = (byte) ((nLength >> 0) & 0xFF);
		    length[1] = (byte) ((nLength >> 8) & 0xFF);
		    
			ByteBuffer out = ByteBuffer.allocate(length.length + stream.size());
			out.put(length);
			out.put(stream.toByteArray());
	
			out.flip();
			int written = 0;
			while (out.hasRemaining()) {
				written += mSocketChannel.write(out);
			}
			return written;
			
		} catch (IOException e) {
			onDisconnected();
			return 0;
		}
	}
}
