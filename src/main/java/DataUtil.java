/*
 * Static helpers for packed binary resources: reading a whole classpath resource into a byte
 * array, decoding little- and big-endian integers from it, writing a big-endian int, testing
 * rectangles and drawing random numbers. The only state is the shared Random. Callers pass the
 * array and offset on each call and must make sure the needed bytes exist.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

public class DataUtil {
	public static Random random = new Random();

	public static byte[] readResource(String path) {
		try {
			// The stream comes from String.class, so a path without a leading '/' is resolved
			// relative to java.lang. Any failure, including a missing resource, returns null.
			DataInputStream reader = new DataInputStream(path.getClass().getResourceAsStream(path));
			byte[] rsrc = new byte[reader.available()];
			reader.readFully(rsrc, 0, rsrc.length);
			reader.close();
			return rsrc;
		} catch (Exception e) {
			return null;
		}
	}

	public static short readShortLE(byte[] arr, int offset) {
		int value = ((arr[offset + 1] & 0xff) << 8) | ((arr[offset + 0] & 0xff));
		// The bytes FF FF give -1. Any other pair is simply cast, so 00 80 (0x8000) also comes out
		// negative, as -32768.
		return value == 0xffff ? (short) -1 : (short) value;
	}

	public static int readValue(byte[] arr, int offset, int step) {
		return step == 2 ? readSignedShortLE(arr, offset) :
				readIntLE(arr, offset);
	}

	public static int readIntLE(byte[] arr, int offset) {
		return ((arr[offset + 3] & 0xff) << 24) |
			   ((arr[offset + 2] & 0xff) << 16) |
			   ((arr[offset + 1] & 0xff) << 8) |
			   ((arr[offset] & 0xff));
	}

	public static int readSignedShortLE(byte[] arr, int offset) {
		int val = ((arr[offset + 1] & 0xff) << 8) | ((arr[offset + 0] & 0xff));
		// Example: bytes FE FF give 0xFFFE = 65534, returned as -2, and 00 80 give -32768.
		return val >= 32768 ? val - 65536 : val;
	}

	public static int readUnsignedShortBE(byte[] arr, int offset) {
		return ((arr[offset + 0] & 0xff) << 8) | ((arr[offset + 1] & 0xff));
	}

	public static int readIntBE(byte[] arr, int offset) {
		return ((arr[offset] & 0xff) << 24) |
			   ((arr[offset + 1] & 0xff) << 16) |
			   ((arr[offset + 2] & 0xff) << 8) |
			   ((arr[offset + 3] & 0xff));
	}

	/**
	 * Writes the most significant byte first. Returns the offset just past
	 * the four bytes.
	 */
	public static int writeIntBE(byte[] arr, int offset, int value) {
		arr[offset + 0] = (byte) ((value >> 24) & 0xff);
		arr[offset + 1] = (byte) ((value >> 16) & 0xff);
		arr[offset + 2] = (byte) ((value >> 8) & 0xff);
		arr[offset + 3] = (byte) ((value) & 0xff);
		return offset + 4;
	}

	public static int abs(int value) {
		return value < 0 ? value * -1 : value;
	}

	public static boolean rectsOverlap(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		// The comparisons are inclusive, so shared edges count as overlap: (0,0,10,10) and
		// (10,0,20,10) overlap.
		return (y2 >= y3) && (y1 <= y4) && (x2 >= x3) && (x1 <= x4);
	}

	public static int collisionSide(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		// non-zero when the rectangles are apart
		int side = 0;
		if (y2 < y3) {
			side = 1;
		} else if (y1 > y4) {
			side = 2;
		} else if (x2 < x3) {
			side = 3;
		} else if (x1 > x4) {
			side = 4;
		}
		// For overlapping boxes this returns 1 when y2 lies up to 10 below y3, 0 for the mirror
		// case at y4, and 3 or 2 for 15-pixel horizontal bands. For example, y2=105 and y3=100
		// give 1.
		if (side == 0) {
			if ((y2 > y3) && (y2 <= y3 + 10)) {
				return 1;
			}
			if ((y1 < y4) && (y1 > y4 - 10)) {
				return 0;
			}
			if ((x2 >= x3) && (x2 <= x3 + 15)) {
				return 3;
			}
			if ((x1 < x4) && (x1 > x4 - 15)) {
				return 2;
			}
		}
		return -1;
	}

	public static int randomRange(int min, int max) {
		// The >>> 1 clears the sign bit, so % yields 0 to max-min-1 and the result lies in [min,
		// max). When max equals min, this divides by zero.
		return ((random.nextInt() >>> 1) % (max - min) + min);
	}

	public static Image loadImage(String path) {
						   
		try {
			if (path.substring(0, 1).equals("/")) {
				return Image.createImage(path);
			} else {
				return Image.createImage("/" + path);
			}
		} catch (Exception e) {
			System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa" + path);
			return null;
		}
	}
}
