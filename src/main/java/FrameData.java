/*
 * A plain holder of per-frame offsets, sizes, indices, palette bytes, frame bitmaps, masks and
 * images, with no behaviour.
 */
import javax.microedition.lcdui.Image;

public class FrameData {
	byte type;
	int[] xOffsets;
	int[] yOffsets;
	int[] widths;
	int[] heights;
	int[] indices;
	byte[] palette;
	int[][] frames;
	byte[][] frameData;
	byte[][] frameMasks;
	Image[] images;
}
