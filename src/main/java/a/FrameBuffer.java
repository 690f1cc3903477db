/*
 * Collects received bytes as unsigned ints and pulls framed replies out of them. A frame has 0x68
 * at offsets 0 and 6, the sequence at 3, a little-endian data length at 4-5, the tag at 7 and data
 * from 8, and it ends with 0x16. Its total size is the data length plus 10. findFrame finds a
 * frame and records where it is, and getPayload must follow it to copy out the data and remove the
 * frame.
 */
package a;

import java.util.Vector;

public class FrameBuffer  {
	int frameStart = 0;
	int frameLength = 0;
	public int sequence = 0;
	Vector<Integer> bytes = new Vector<Integer>();
	
	public void stop(){
		reset();
	}
	
	public void reset(){
		bytes.clear();
		frameStart = 0;
		frameLength = 0;
	}
	
	public void setLogging(boolean log){
	}
	
	// Looks for a complete frame with the given sequence and tag; remembers its position and returns 1 if found.
	public int findFrame(int seq, int tag) {
		int size = bytes.size();
		// Frames under 11 bytes, that is frames with no data, are never reported.
		if(size < 11){
			return 0;
		}
		int limit = size - 11 + 1;
		for (int start = 0; start <= limit; start++) {
			int s0 = 0;
			int s3 = 0;
			int s6 = 0;
			int s7 = 0;
			try{
				s0 = bytes.elementAt(start);
				s6 = bytes.elementAt(start + 6);
				s3 = bytes.elementAt(start + 3);
				s7 = bytes.elementAt(start + 7);
			}catch(Exception e){
				return 0;
			}
			
			if (s0 == 0x68 && s6 == 0x68) {
				if(s3 == seq && s7 == tag){
					// Example: bytes 0x03, 0x00 at offsets 4 and 5 give 3 + 10 = 13. If fewer
					// bytes are buffered, the candidate is skipped until more arrive.
					int length = bytes.elementAt(start + 4) | bytes.elementAt(start + 5) << 8;
					length += 10;
					
					if(start + length > bytes.size()){
						continue;
					}
					
					if(isValidFrame(start, length)){
						frameStart = start;
						frameLength = length;
						
						return 1;
					}
				}
			}
		}
		
		return 0;
	}
	
	public void addByte(byte val){
		int ival = toUnsigned(val);
		bytes.add(ival);
	}
	
	int[] copyRange(int offset, int length){
		int[] frame = new int[length];
		for(int i = 0 ; i < length ; i++){
			frame[i] = bytes.elementAt(offset + i);
		}
		
		return frame;
	}
	
	boolean isValidFrame(int start, int length){
		
		try{
			int s0 = bytes.elementAt(start);
			int s6 = bytes.elementAt(start + 6);
			int end = bytes.elementAt(start + length - 1);
			if(0x68 != s0 || 0x68 != s6 || 0x16 != end){
				return false;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
				
		return true;
	}

	public int[] getPayload(){
		int[] frame = copyRange(frameStart, frameLength);
		// Uses the offsets from the last successful findFrame, then removes that frame so later
		// searches skip it.
		removeBytes(frameStart, frameLength);
		int len = frame[5] << 8 | frame[4];
		int[] payload = new int[len];
		System.arraycopy(frame, 8, payload, 0, len);
		
		return payload;
	}

	void removeBytes(int offset, int length) {
		for(int i = 0 ; i < length ; i++){
			bytes.remove(offset);
		}
	}

	int toUnsigned(byte val) {
		// 128 + 127 + 1 is 256, so -1 becomes 255 and -128 becomes 128.
		return val < 0 ? 128 + 127 + 1 + val : val;
	}

}
