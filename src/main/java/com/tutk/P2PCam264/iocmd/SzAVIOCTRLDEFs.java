/*
 * Defines integer I/O-control type codes for a sensor host and camera image settings, plus helpers
 * that pack request bodies and hold fixed-width sensor and event records. Each parseContent
 * allocates a zero-filled array of fixed size, copies ints (as four bytes from
 * Packet.intToByteArray_Little) and single bytes to set offsets, and returns it, so unwritten
 * bytes stay zero. The record classes copy caller arrays into fixed-width buffers and report their
 * packed width through getTotalSize. getString turns a zero-terminated byte field back into a
 * String.
 */
package com.tutk.P2PCam264.iocmd;

import com.tutk.IOTC.Packet;

public class SzAVIOCTRLDEFs {
	/**
	 * In this range every response code is its request code plus one, running from 0x0600 to
	 * 0x0612; 0x060C is a response with no request code.
	 */
	public static final int IOTYPE_JUNB_GETSENSORLIST_REQ = 0x0600;
	public static final int IOTYPE_JUNB_GETSENSORLIST_RESP = 0x0601;
	
	public static final int IOTYPE_JUNB_GETEVENTLISTBYSID_REQ = 0x0602;
	public static final int IOTYPE_JUNB_GETEVENTLISTBYSID_RESP = 0x0603;
	 
	public static final int IOTYPE_JUNB_GETALLEVENTLIST_REQ = 0x0604;	
	public static final int IOTYPE_JUNB_GETALLEVENTLIST_RESP = 0x0605;	 
	
	public static final int IOTYPE_JUNB_STARTHOST_REQ = 0x0606;	
	public static final int IOTYPE_JUNB_STARTHOST_RESP = 0x0607;	
	 	
	public static final int IOTYPE_JUNB_STOPHOST_REQ = 0x0608;
	public static final int IOTYPE_JUNB_STOPHOST_RESP = 0x0609;
	
	public static final int IOTYPE_JUNB_GETHOSTPWD_REQ = 0x060A;
	public static final int IOTYPE_JUNB_GETHOSTPWD_RESP = 0x060B;
  	 
	public static final int IOTYPE_JUNB_GETSENSORWARN_RESP = 0x060C;
	
	public static final int IOTYPE_JUNB_GETLOADINGTIME_REQ = 0x060D;
	public static final int IOTYPE_JUNB_GETLOADINGTIME_RESP = 0x060E;
	
	public static final int IOTYPE_JUNB_GETSTARTSTOPSTATUS_REQ = 0x060F;
	public static final int IOTYPE_JUNB_GETSTARTSTOPSTATUS_RESP = 0x0610;
	
	public static final int IOTYPE_JUNB_SETPASSWORD_REQ = 0x0611;	
	public static final int IOTYPE_JUNB_SETPASSWORD_RESP = 0x0612;	
	
	
	
	
	/**
	 * These literals exceed Integer.MAX_VALUE, so as Java ints they are negative; each response is
	 * again its request plus one.
	 */
	public static final int IOTYPE_USER_SETAMBCROPSET_REQ = 0xFF001004;
	public static final int IOTYPE_USER_SETAMBCROPSET_RESP = 0xFF001005; 
	
	public static final int IOTYPE_USER_GETAMBCROPSTATUS_REQ = 0xFF001006;
	public static final int IOTYPE_USER_GETAMBCROPSTATUS_RESP = 0xFF001007; 
	
	public static final int IOTYPE_USER_SETAMBLDCSET_REQ = 0xFF001009;
	public static final int IOTYPE_USER_SETAMBLDCSET_RESP = 0xFF00100A; 
	
	public static final int IOTYPE_USER_GETAMBLDCSTATUS_REQ = 0xFF00100B;
	public static final int IOTYPE_USER_GETAMBLDCSTATUS_RESP = 0xFF00100C; 
	
	public static final int IOTYPE_USER_SETAMBZOOMSET_REQ = 0xFF001002;
	public static final int IOTYPE_USER_SETAMBZOOMSET_RESP = 0xFF001003; 
	 
	
	
	
	
	 
	
	/**
	 * Stops at the first zero byte or the array end, so {0x41, 0x42, 0, 0x43} gives "AB" and an
	 * all-nonzero array is read whole; each byte is cast as a signed value, so bytes 0x80 and
	 * above become chars U+FF80 to U+FFFF.
	 */
	public static String getString(byte[] value) {
		StringBuilder szTemp =new StringBuilder();

		for (int i = 0; (i < value.length) && (value[i] != 0); ++i) {
			szTemp.append((char)value[i]);
		}
		return szTemp.toString();
	}

	public static class SMsgAVIoctrlSetAmbZoomSetReq { 
		 
		
		public static byte[] parseContent(int enable, byte count) {
			  // Layout: enable in bytes 0-3, count in byte 4, bytes 5-7 left zero.
			  byte[] result = new byte[8];  
				
			  System.arraycopy(Packet.intToByteArray_Little(enable), 0, result, 0, 4);
			  result[4] = count ;
			   
			  return result;
		} 
	}
	
	public static class SMsgAVIoctrlSetAmbCropSetReq { 
		 
		
		public static byte[] parseContent(int sx, int sy, int width, int height, float zoom, byte count) {//float 4byte,bool 1byte 
			  // Layout: sx 0-3, sy 4-7, width 8-11, height 12-15, zoom 16-19, count at 20, bytes
			  // 21-23 left zero.
			  byte[] result = new byte[24];  
				
			  System.arraycopy(Packet.intToByteArray_Little(sx), 0, result, 0, 4);
			  System.arraycopy(Packet.intToByteArray_Little(sy), 0, result, 4, 4);
			  System.arraycopy(Packet.intToByteArray_Little(width), 0, result, 8, 4);
			  System.arraycopy(Packet.intToByteArray_Little(height), 0, result, 12, 4);
			  
			  // The float is sent as its IEEE 754 bit pattern, e.g. 1.0f becomes 0x3F800000 before
			  // being split into bytes.
			  System.arraycopy(Packet.intToByteArray_Little(Float.floatToIntBits(zoom)), 0, result, 16, 4);
			  result[20] = count ; 
			  return result;
		} 
	}
	
	public static class SMsgAVIoctrlGetAmbCropStatusReq { 
		 
		
		public static byte[] parseContent( byte count) { 
			  // Only byte 0 carries the count; bytes 1-3 stay zero.
			  byte[] result = new byte[4];  
				
				
			  result[0] = count ; 
			   
			  return result;
		} 
	}
	
	public static class SMsgAVIoctrlSetAmbLDCSetReq { 
		 
		
		public static byte[] parseContent(int enable,  byte count) { 
			  // Same 8-byte layout as the zoom request: enable at 0-3, count at 4.
			  byte[] result = new byte[8];  
				
			  System.arraycopy(Packet.intToByteArray_Little(enable), 0, result, 0, 4); 
				
			  result[4] = count ; 
			   
			  return result;
		} 
	}
	
	public static class SMsgAVIoctrlGetAmbLDCStatusReq { 
		 
		
		public static byte[] parseContent(int enable ) { 
			  // Only bytes 0-3 are written; bytes 4-7 remain zero.
			  byte[] result = new byte[8];  
				
			  System.arraycopy(Packet.intToByteArray_Little(enable), 0, result, 0, 4); 
				 
			  return result;
		} 
	} 
	
	 
	public static class SEventStore {
		public byte [] sSensorName;
		public byte [] sSensorMode;
		public byte  sEventType;
		public byte []  sEventTime;  
		/**
		 * S must be at most 32 bytes, M at most 6 and T at most 20, or arraycopy throws; shorter
		 * inputs leave the tail zero, which getString treats as the end of text.
		 */
		public SEventStore(byte [] S, byte[] M, byte E, byte[] T){
			sSensorName = new byte[32];
			sSensorMode = new byte[6];
			sEventTime = new byte[20];
			System.arraycopy(S, 0, sSensorName, 0, S.length);
			System.arraycopy(M, 0, sSensorMode, 0, M.length);
			sEventType = E;
			System.arraycopy(T, 0, sEventTime, 0, T.length);
		}
		/**
		 * 59 bytes: name 32, mode 6, type 1, time 20, summed in that field order with no padding.
		 */
		public static int getTotalSize() {
			return (32+6+1+20);
		}
	}
	
	public static class SMsgJunBaoAVIoctrlGetEventListBySidReq { 
 
		public static byte[] parseContent(int sensorid, byte[] seven) { 
			  // sensorid fills bytes 0-3 and seven is copied from byte 4, so it may be at most 20
			  // bytes or arraycopy throws.
			  byte[] result = new byte[24];  
			 
			  System.arraycopy(Packet.intToByteArray_Little(sensorid), 0, result, 0, 4); 
			    
			  System.arraycopy(seven, 0, result, 4, seven.length);
			   
			     
			  return result; 
		} 
	} 
	
	public static class SMsgJunBaoAVIoctrlGetEventListBySidResp {
		 
	}
	
	public static class SensorStore {
		public byte[] sensorName;
		public byte sensorType;
		public byte[] sensorMode;
		public byte sensorState;
		public byte sensorPower;
		public byte sensorSignel;
		
		/**
		 * name may be at most 32 bytes and mode at most 20; shorter arrays leave zero padding.
		 */
		public SensorStore(byte[] name, byte type, byte[]mode, byte state, byte power, byte signel) {
			sensorName = new byte[32];
			sensorMode = new byte[20];
			System.arraycopy(name, 0, sensorName, 0, name.length);
			sensorType = type;
			System.arraycopy(mode, 0, sensorMode, 0, mode.length);
			sensorState = state;
			sensorPower = power;
			sensorSignel = signel;
		}
		
		/**
		 * Allocates the buffers empty so fields can be filled afterwards; the byte fields start at
		 * zero.
		 */
		public SensorStore() {
			sensorName = new byte[32];
			sensorMode = new byte[20];
		}
		
		/**
		 * 56 bytes in the order name 32, type 1, mode 20, state 1, power 1, signel 1.
		 */
		public static int getTotalSize() {
			return (32+1+20+1+1+1);
		}
	}
	public static class SMsgJunBaoAVIoctrlGetSensorListReq { 
		 
		public static byte[] parseContent(int enable) { 
			  // Body is just the int in four bytes; the other single-int requests below build an
			  // identical array.
			  byte[] result = new byte[4];  
			 
			  System.arraycopy(Packet.intToByteArray_Little(enable), 0, result, 0, 4); 
			       
			     
			  return result; 
		} 
	}  
	public static class SMsgJunBaoAVIoctrlGetSensorListResp {
		 
	}

	public static class SMsgJunBaoAVIoctrlSetPwdReq {
		public byte oldp[] = new byte[12];
		public static byte[] parseContent(int enable, byte[] p1, byte[] p2) { 
			  // Layout: enable 0-3, p1 from byte 4, p2 from byte 16, bytes up to 27; p2 longer
			  // than 12 bytes throws, and p1 longer than 12 runs into p2's slot before p2 is
			  // copied over it.
			  byte[] result = new byte[28];  
			  
			  System.arraycopy(Packet.intToByteArray_Little(enable), 0, result, 0, 4); 
			  System.arraycopy(p1, 0, result, 4, p1.length);
			  System.arraycopy(p2, 0, result, 16, p2.length);
			       
			     
			  return result; 
		} 
	}

	public static class SMsgJunBaoAVIoctrlSetPwdResp {

	}

	public static class SMsgJunBaoAVIoctrlGetHostPwdReq { 
		 
		public static byte[] parseContent(int enable) { 
			  byte[] result = new byte[4];  
			 
			  System.arraycopy(Packet.intToByteArray_Little(enable), 0, result, 0, 4); 
			       
			     
			  return result; 
		} 
	}  
	public static class SMsgJunBaoAVIoctrlGetHostPwdResp {
		/**
		 * Twelve bytes, the same width as each password slot in the 28-byte set-password body.
		 */
		byte hostPwd[] = new byte[12];
	}
	
	
	public static class SMsgJunBaoAVIoctrlGetSensorWarnResp {
		  
	} 
	
	public static class SMsgJunBaoAVIoctrlGetLoadingTimeReq { 
		 
		public static byte[] parseContent(int enable) { 
			  byte[] result = new byte[4];  
			 
			  System.arraycopy(Packet.intToByteArray_Little(enable), 0, result, 0, 4); 
			       
			     
			  return result; 
		} 
	}  
	
	public static class SMsgJunBaoAVIoctrlGetLoadingTimeResp {
		 
	} 
	
	public static class SMsgJunBaoAVIoctrlGetStartStopStatusReq { 
		 
		public static byte[] parseContent(int enable) { 
			  byte[] result = new byte[4];  
			 
			  System.arraycopy(Packet.intToByteArray_Little(enable), 0, result, 0, 4); 
			       
			     
			  return result; 
		} 
	}  
	
	
	public static class SMsgJunBaoAVIoctrlGetStartStopStatusResp {
		
	} 
	 
	public static class SMsgJunBaoAVIoctrlGetAllEventListReq { 
		 
		public static byte[] parseContent(int enable) { 
			  // Four-byte body holding only the int argument.
			  byte[] result = new byte[4];  
			 
			  System.arraycopy(Packet.intToByteArray_Little(enable), 0, result, 0, 4); 
			       
			     
			  return result; 
		} 
	}  
	
	public static class SMsgJunBaoAVIoctrlGetAllEventListResp {
		 
	} 
	
	public static class SMsgJunBaoAVIoctrlStartHostReq { 
		 
		public static byte[] parseContent(int enable) { 
			  byte[] result = new byte[4];  
			 
			  System.arraycopy(Packet.intToByteArray_Little(enable), 0, result, 0, 4); 
			       
			     
			  return result; 
		} 
	}  
	
	public static class SMsgJunBaoAVIoctrlStartHostResp {
		 
	} 
	
	public static class SMsgJunBaoAVIoctrlStopHostReq { 
		 
		/**
		 * For an equal argument this returns the same bytes as the start-host request.
		 */
		public static byte[] parseContent(int enable) { 
			  byte[] result = new byte[4];  
			 
			  System.arraycopy(Packet.intToByteArray_Little(enable), 0, result, 0, 4); 
			       
			     
			  return result; 
		} 
	}  
	
	public static class SMsgJunBaoAVIoctrlStopHostResp {
		 
	}  
}
