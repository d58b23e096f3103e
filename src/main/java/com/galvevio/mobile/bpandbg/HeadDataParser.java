/*
 * Lazily creates one shared parser that turns a 16-byte header into a BPHeader or a BGHeader,
 * chosen by the first byte. Any other length or lead byte, lead byte 2, or a caught exception
 * yields null.
 */
package com.galvevio.mobile.bpandbg;

public class HeadDataParser {
	
	private static HeadDataParser aHeadDataParser = null;
	
	private HeadDataParser() {
		
	}
	
	public static HeadDataParser getInstance() {
		if (aHeadDataParser == null) {
			aHeadDataParser = new HeadDataParser();
		}
		return aHeadDataParser;
	}
	
	public Object parseHeaderHexData(byte[] bBuff) {
		try {	
			if(bBuff.length !=16) 
				return null;
			// Lead bytes 0, 16 and 32 select a BPHeader and map to current user 0, 1 and 2.
			if(bBuff[0]==0 || bBuff[0]==16 || bBuff[0]==32){
				BPHeader h = new BPHeader();
				h.setBaseYear(bBuff[1]&0xff);
				if((bBuff[0]&0xff)==0)
					h.setCurrentUser(0);
				else if((bBuff[0]&0xff)==16)
					h.setCurrentUser(1);
				else if((bBuff[0]&0xff)==32)
					h.setCurrentUser(2);
				// Index 0 comes from byte 7 and indices 1 and 2 from bytes 4 and 5. Bits 0, 1 and
				// 2 of byte 6 set the matching full flags.
				h.setPersonIndex(0, bBuff[7]&0xff);
				h.setPersonIndex(1, bBuff[4]&0xff);
				h.setPersonIndex(2, bBuff[5]&0xff);
				if((bBuff[6]&1)==1)
					h.setPersonFull(0, true);
				else
					h.setPersonFull(0, false);
				if((bBuff[6]&2)==2)
					h.setPersonFull(1, true);
				else 
					h.setPersonFull(1, false);
				if((bBuff[6]&4)==4)
					h.setPersonFull(2, true);
				else 
					h.setPersonFull(2, false);
				h.setMemType(bBuff[14]&0xf);
				return h;
			} else if (bBuff[0]==1){
				BGHeader h = new BGHeader();
				// Both counts are 12-bit: the low nibble of the first byte times 256, plus the
				// second byte. For example, 0x01 and 0x2C give 300.
				int iRecords = (bBuff[2]&0xf)*256 + (bBuff[3]&0xff);
				int iOffsets = (bBuff[11]&0xf)*256 + (bBuff[12]&0xff);
				int iUnits = (bBuff[7]&2);
				h.setOffsets(iOffsets);
				h.setRecords(iRecords);
				// Bit 1 of byte 7 selects unit 1; a clear bit gives unit 0.
				if (iUnits==2)
					h.setUnit(1);
				else
					h.setUnit(0);
				return h;
			} else if (bBuff[0]==2){
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
