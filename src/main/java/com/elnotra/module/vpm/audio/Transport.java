package com.elnotra.module.vpm.audio;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Transport is the interface exchanging data.
 * 
 */
public interface Transport {

	/**
	 * Connect to the device
	 * 
	 * @throws IOException
	 */
	public void connect() throws IOException;

	/**
	 * Disconnect from the device
	 */
	public void disconnect();

	/**
	 * Send HTTP header to the device
	 * 
	 */
	public void sendHeader();

	/**
	 * Write to the stream
	 * 
	 * @param buf
	 * @throws IOException
	 */
	public void write(ByteBuffer buf) throws IOException;

}
