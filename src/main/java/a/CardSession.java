/*
 * Drives a card reader over a byte stream. Each operation builds a command, and sendCommand stamps
 * a rolling sequence number into it and writes it to the OutputStream. It then polls the shared
 * FrameBuffer until a reply with that sequence and the command's tag arrives, or five seconds
 * pass. The FrameBuffer is filled elsewhere; this class only reads and clears it. Timeouts compare
 * second-of-minute values from one shared Time object, so markStart or markWait must run before
 * the matching timeout check.
 */
package a;

import android.text.format.Time;

import java.io.IOException;
import java.io.OutputStream;

public class CardSession {
	FrameBuffer buffer;
	OutputStream output;
	Time time = new Time();
	int startSecond;
	int waitSecond;
	/**
	 * Only the low byte of this counter goes on the wire, so after 0xff the next stamped value is
	 * 0x00.
	 */
	int sequence = 0x10;
	int lastSequence = 0x10;
	
	public CardSession(FrameBuffer buffer, OutputStream output) {
		super();
		this.output = output;
		this.buffer = buffer;
	}
			
	public boolean powerCard(boolean on)
	{
		int[] rsp0;
		if(on)
			rsp0 = sendCommand(CardCommands.cmdPowerOn);
		else
			rsp0 = sendCommand(CardCommands.cmdPowerOff);

		// On a timeout sendCommand returns its default of three zeros, so this yields false.
		if (rsp0[0] == 0x33)
			return true;

		return false;
	}
	
	public boolean ejectCard()
	{
		sendCommand(CardCommands.cmdCardEject);
		return true;
	}
	
	public boolean waitForCard()
	{
		// Polls every 5 ms until a card answers or more than 10 seconds pass. Each poll is a full
		// command exchange that can itself wait up to five seconds.
		markWait();
		while (true) {
			if (isCardPresent()){
				return true;
			}
			pause(5);
			if(isWaitTimeout(10)){
				PosLog.info("time is over -wait card");
				return false;
			}
		}
	}
	
	public int[] resetCard()
	{
		int[] rsp0 = sendCommand(CardCommands.cmdCardReset);
		// Example: a reply {0x02, 0x3B, 0x00} passes and yields {0x3B, 0x00}. A bare {0x02}, or
		// any other first byte, gives an empty array.
		if (rsp0.length <= 1 || rsp0[0] != 0x02)
		{
			PosLog.info("card reset fail");
			return new int[]{};
		}
		
		int[] atr0 = new int[rsp0.length - 1];	
		System.arraycopy(rsp0, 1, atr0, 0, rsp0.length - 1);
		
		return atr0;
	}
	
	public boolean isCardPresent()
	{
		// Presence is taken from the power-off reply, so each check also sends the power-off
		// command.
		return powerCard(false);
	}
	
	void markStart()
	{
		time.setToNow();
		startSecond = time.second;
	}
	
	void markWait()
	{
		time.setToNow();
		waitSecond = time.second;
	}
	
	public boolean verifyStatus()
	{			
		// Saves the sequence this command will carry, so readMsr can later match a 0x52 frame sent
		// under the same number.
		lastSequence = sequence & 0xff;
		int []rsp0 = sendCommand(CardCommands.cmdCardSelect);
		if (rsp0[0] == CardCommands.cmdCardSelect[8])
			return true;
		
		return false;
	}
	
	// Stamps the sequence number into the command, writes it and polls for the matching reply frame.
	synchronized private int[] sendCommand(int... command){
        int[] response = new int[3];
        markStart();
        StringBuilder sb = new StringBuilder();
		try {
			// Index 3 holds the sequence and index 7 the tag, the same offsets
			// FrameBuffer.findFrame reads.
			command[3] = sequence & 0xff;
			buffer.sequence = (sequence++) & 0xff;
			for(int i = 0 ; i < command.length ; i++){
                output.write(command[i]);
                sb.append(" " + Integer.toHexString(command[i]));
            }
            PosLog.info("command send = " + sb.toString());
			while(true){
				if(buffer.findFrame(buffer.sequence & 0xff, command[7]) > 0){
                    response = buffer.getPayload();
                    PosLog.warn("command  =  get frame " + response.length);
                    // Reset drops every buffered byte, including any other frames queued behind
                    // the reply.
                    buffer.reset();
                    break;
				}
				// On timeout the buffer is cleared and the three-zero default is returned.
				if(isStartTimeout(5)){
					PosLog.info("798 over time ");
					buffer.stop();
					break;
				}
				pause(50);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public int[] readMsr()
	{
		int[] msr = new int[0];
		// Checks once for a frame already buffered and does not wait; if none is there, an empty
		// array comes back.
		if(buffer.findFrame(lastSequence, 0x52) > 0){			
			msr = buffer.getPayload();
			if(msr.length < 1){
				PosLog.warn("msr proc err ");
			}
		}
		return msr;	 
	}
	
	private void pause(int millis)
	{
		 try {
			Thread.sleep(millis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Wraps the data in an 8-byte header and a 2-byte trailer, with the data length at index 4.
	public int[] sendFrame(int[] command)
	{
		int[] cmd = new int[]{
				0x68, 0x68, 0x68, 0x00, 0x05, 0x00, 0x68, 0x55, 0x00, 0x84,
				0x00, 0x00, 0x08, 0xB5, 0x16
		};
		
		// Example: 3 data ints give 3 + 10 = 13 ints, the header and trailer around them.
		int len = command.length + 15 - 5;
		int[] full = new int[len];
		System.arraycopy(cmd, 0, full, 0, 8);
		// Only the low byte is written; index 5 keeps the template's 0x00. Index 3 is overwritten
		// by sendCommand, and the 0x55 at index 7 is the tag the reply must carry.
		len = command.length & 0xff;
		full[4] = len;
		System.arraycopy(command, 0, full, 8, command.length);
		full[full.length - 1] = 0x16;
		full[full.length - 2] = 0xB5;
		return sendCommand(full);
	}
	
	boolean isStartTimeout(int seconds){
		time.setToNow();
		
		int second = time.second;
		// Time.second runs from 0 to 59, and adding 60 covers one minute rollover. Example: start
		// 55 and now 3 give 63 - 55 = 8 > 5, a timeout. Gaps of a minute or more are not told
		// apart.
		if(second < startSecond){
			second += 60;
		}
		if(second - startSecond > seconds){
			return true;
		}
		return false;
	}
	
	boolean isWaitTimeout(int seconds){
		time.setToNow();
		
		int second = time.second;
		if(second < waitSecond){
			second += 60;
		}
		if(second - waitSecond > seconds){
			return true;
		}
		return false;
	}
	
}
