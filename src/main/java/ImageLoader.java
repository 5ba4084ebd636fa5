import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

final class ImageLoader {
	/**
	 * Complete PNG IEND chunk: zero length, the type "IEND", then its CRC. It is appended after
	 * each image's data.
	 */
	public static final byte[] iendChunk = {0,0,0,0,0x49,0x45,0x4e,0x44,-0x52,0x42,0x60,-0x7e};
	public static byte[] buffer = null;
	public static byte[] headerBuffer = new byte[2];

	/**
	 * Returns null only if allocation throws. A read error inside readImages leaves the remaining
	 * entries null instead.
	 */
	public static Image[] loadImages(DataInputStream stream, int len) {
		try {
			Image[] images = new Image[len];
			readImages(stream, images, null);
			return images;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The stream holds one shared PNG prefix, stored once, and then per-image records. Each record
	 * rewrites only the image's IHDR fields and appends its own data.
	 */
	public static void readImages(DataInputStream stream, Image[] images, byte[] flags) {
		// The 5000-byte buffer is reused by every call, so prefix plus data plus IEND must fit in
		// it.
		if (buffer == null) {
			buffer = new byte[5000];
		}
		
		try {
			// Little-endian length of the shared prefix.
			stream.readFully(headerBuffer, 0, headerBuffer.length);
			short bufLen = DataUtil.readShortLE(headerBuffer, 0);
			stream.readFully(buffer, 0, bufLen);
			for (int i = 0; i < images.length; i++) {
				if (flags == null || flags[i] != 0) {
					// Per PNG layout, offsets 16 and 20 are IHDR width and height, and 29 to 32
					// are the IHDR CRC. The stored CRC must match the new size.
					stream.readFully(buffer, 16, 4);
					stream.readFully(buffer, 20, 4);
					stream.readFully(buffer, 29, 4);
					stream.readFully(headerBuffer, 0, headerBuffer.length);
					short idatLen = DataUtil.readShortLE(headerBuffer, 0);
					// Image data overwrites the previous image's tail, starting right after the
					// prefix.
					stream.readFully(buffer, bufLen, idatLen);
					System.arraycopy(iendChunk, 0, buffer, bufLen + idatLen,
									 iendChunk.length);
					images[i] = Image.createImage(buffer, 0, bufLen + idatLen + iendChunk.length);
				} else {
					// A skipped record still has 12 header bytes and a sized data block to
					// consume, so the stream stays aligned for later images. They are read in
					// full into the data area after the prefix, which the next image overwrites.
					stream.readFully(buffer, bufLen, 12);
					stream.readFully(headerBuffer, 0, headerBuffer.length);
					short idatLen = DataUtil.readShortLE(headerBuffer, 0);					
					stream.readFully(buffer, bufLen, idatLen);
					images[i] = null;
				}
			}
			System.gc();
		} catch (Exception ex) {
		}
	}
}
