/**
 * Works on PNG bytes held in memory. It provides a table-driven CRC-32 using the reflected
 * polynomial 0xEDB88320, with the table filled once in the static block. It finds the PLTE chunk
 * by hopping chunk to chunk from offset 8, past the signature. A chunk offset points at its 4-byte
 * big-endian length, followed by the 4-byte type and then the data, so palette entry i starts at
 * chunk + 8 + 3*i. After palette bytes change, writeChunkCrc recomputes the CRC over type plus
 * data and writes it just after the data. replacePaletteColors matches whole RGB triples, so
 * fromColors and toColors are flat arrays holding three ints per colour.
 */
public class PngUtil {
	private static final int[] crcTable;

	static {
		crcTable = new int[256];
		for (int i = 0; i < 256; i++){
			int c = i;
			for (int k = 0; k < 8; k++){
				c = ((c&1)!=0) ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			crcTable[i] = c;
		}
	}

	public static int crc32(byte[] arr, int offset, int length) {
		int crc = -1;
		int end = offset + length;
		int[] crcTable = PngUtil.crcTable;
		while (offset != end) {
			crc = crcTable[(crc ^ arr[offset++]) & 0xff] ^ (crc >>> 8);
		}
		return ~crc;
	}

	public static int findPaletteChunk (byte[] data) {
		int offset = 8;
		while (!(data[offset + 4] == 'P' && data[offset + 5] == 'L'
				&& data[offset + 6] == 'T' && data[offset + 7] == 'E')) {
			offset += 8 + DataUtil.readIntBE(data, offset) + 4;
		}
		return offset;
	}

	public static int paletteEntryCount(byte[] data, int chunk) {
		return DataUtil.readIntBE(data, chunk) / 3;
	}

	public static int writeChunkCrc(byte[] data, int chunk) {
		int length = DataUtil.readIntBE(data, chunk);
		return DataUtil.writeIntBE(data, chunk + 8 + length, crc32(data, chunk + 4, length + 4));
	}

	public static void readPaletteEntries(byte[] indexedPng, int chunk, int start, int length, byte[] rgbBuffer) {
		System.arraycopy(indexedPng, chunk + 8 + 3 * start, rgbBuffer, 0, 3 * length);
	}

	public static void writePaletteEntries(byte[] indexedPng, int chunk, int start, int length, byte[] rgbBuffer) {
		System.arraycopy(rgbBuffer, 0, indexedPng, chunk + 8 + 3 * start, 3 * length);
	}

	public static void replacePaletteColors(int[] fromColors, int[] toColors, byte[] imageBuffer) {
		for (int pixel = 0; pixel < imageBuffer.length; pixel += 3) {
			for (int color = 0; color < fromColors.length; color += 3) {
				if (		 imageBuffer[pixel] == (byte) fromColors[color]
						&& imageBuffer[pixel + 1] == (byte) fromColors[color + 1]
						&& imageBuffer[pixel + 2] == (byte) fromColors[color + 2]) {
					imageBuffer[pixel] = (byte) toColors[color];
					imageBuffer[pixel + 1] = (byte) toColors[color + 1];
					imageBuffer[pixel + 2] = (byte) toColors[color + 2];
				}
			}
		}
	}
}
