/*
 * Renders game text with bitmap glyph strips: ASCII and precomposed Hangul syllables are drawn
 * from PNG strips whose palette black is recoloured at load time, while drawPage and drawGridText
 * use the platform system font instead. Hangul syllables are split by the standard Unicode formula
 * into initial, medial and final indices, which choose one of six layouts and the source columns
 * in the cho, jung and jong strips. Every bitmap glyph goes through drawImageAligned, which clips
 * to one cell and then restores a full-screen clip, and each glyph routine advances the shared
 * penX/penY cursor. For paged text, layoutText records page start indices in lineBreaks, and
 * drawTextWrapped and drawTextReveal then begin at lineBreaks[lineStart], so layout must run with
 * the same origin and box as drawing. getMessage supplies the strings by numeric id.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
	public final int STATE_IDLE = 0;
	public final int STATE_ONE = 1;
	public final int STATE_TWO = 2;
	public final int STATE_THREE = 3;
	public final int STATE_FOUR = 4;
	public final int STATE_FIVE = 5;
	public final int STATE_SIX = 6;
	public final int STATE_SEVEN = 7;
	/**
	 * Initial-consonant strips, indexed by layout rather than by letter: [0] holds 5x10 cells, [1]
	 * 5x6, [2] 5x4, [3] 9x6 and [4] 9x4; drawHangul picks the strip and the column.
	 */
	Image[] choImages = new Image[5];
	/**
	 * Medial strips: [0] 4x10 cells 5 px apart, [1] 4x6, [2] 9x10 cells plus a second 9x6 band
	 * from source row 11, [3] 9x4 and [4] 9x2, the last three 10 px apart.
	 */
	Image[] jungImages = new Image[5];
	/**
	 * Final consonants as 9x4 cells 10 px apart; final index n is read from column n - 1.
	 */
	Image jongImage;
	Image engImage;
	/**
	 * PNG bytes handled by the last loadImageFromPath or loadImageFromBytes call; each call
	 * replaces it.
	 */
	byte[] imageData;
	/**
	 * Character index at which each page of laid-out text starts; the sixty slots cap how many
	 * page breaks layoutText can store.
	 */
	public int[] lineBreaks = new int[60];
	public int lineBreakCount = 0;
	/**
	 * Page to draw: drawTextWrapped and drawTextReveal start at character lineBreaks[lineStart].
	 */
	public int lineStart = 0;
	/**
	 * Screen size, used to restore the clip after every glyph.
	 */
	protected int width;
	protected int height;
	/**
	 * Pen shared by all draw methods: each glyph is drawn at it and then moves penX on, and line
	 * breaks reset penX and raise penY.
	 */
	protected int penX;
	protected int penY;
	/**
	 * Current colour for drawTextWrapped and drawTextReveal, switched by in-text codes 1 to 4.
	 */
	protected int colorR;
	protected int colorG;
	protected int colorB;
	protected int textWidth;
	/**
	 * Four colour slots; in-text code c uses slot c - 1.
	 */
	protected int[] colorRs = new int[4];
	protected int[] colorGs = new int[4];
	protected int[] colorBs = new int[4];
	/**
	 * How many characters drawTextReveal shows, counted from the string's start; it persists
	 * between calls, so successive calls with sound 7 reveal one more character each.
	 */
	int charLimit = 0;
	GameCanvas canvas = null;

	/**
	 * canvas is stored before loadFonts because every font path is built from canvas.basePath; a
	 * null canvas would fail there with a NullPointerException.
	 */
	public BitmapFont(int w, int h, int cr, int cg, int cb, GameCanvas c) {
		canvas = c;
		width = w;
		height = h;
		loadFonts(cr, cg, cb);
	}

	/**
	 * Reloads all twelve glyph images from /<basePath>/font/, mapping the palette colour black to
	 * (cr, cg, cb), so calling it again with another colour retints the whole font.
	 */
	public void loadFonts(int cr, int cg, int cb) {

		int[] fromRGB = new int[3];
		fromRGB[0] = 0;
		fromRGB[1] = 0;
		fromRGB[2] = 0;
		int[] toRGB = new int[3];
		toRGB[0] = cr;
		toRGB[1] = cg;
		toRGB[2] = cb;
		// Strip i comes from file cho<i>.png or jung<i>.png; drawHangul chooses a strip by layout,
		// not by letter.
		for (int i = 0; i < 5; i++) {
			choImages[i] = null;
			choImages[i] = loadImageFromPath("/" + canvas.basePath + "/font/cho" + i + ".png", fromRGB, toRGB);
		}
		for (int i = 0; i < 5; i++) {
			jungImages[i] = null;
			jungImages[i] = loadImageFromPath("/" + canvas.basePath + "/font/jung" + i + ".png", fromRGB, toRGB);
		}
		engImage = null;
		jongImage = null;
		engImage = loadImageFromPath("/" + canvas.basePath + "/font/eng.png", fromRGB, toRGB);
		jongImage = loadImageFromPath("/" + canvas.basePath + "/font/jong.png", fromRGB, toRGB);

	}

	/**
	 * index is a colour code from 1 to 4; 0 or anything above 4 falls outside the four-slot arrays
	 * and throws ArrayIndexOutOfBoundsException. The stored slot also becomes the current colour
	 * at once.
	 */
	public void setColorAt(char index, int cr, int cg, int cb) {
		colorRs[index - 1] = cr;
		colorGs[index - 1] = cg;
		colorBs[index - 1] = cb;
		colorR = colorRs[index - 1];
		colorG = colorGs[index - 1];
		colorB = colorBs[index - 1];
	}

	/**
	 * Same index rule as setColorAt, but it only switches the current colour to an already stored
	 * slot.
	 */
	protected void applyColorAt(char index) {
		colorR = colorRs[index - 1];
		colorG = colorGs[index - 1];
		colorB = colorBs[index - 1];
	}

	// ta: 0 top, 4 middle, 1 bottom; la: 2 left, 4 center, 3 right
	public void drawImageAligned(Graphics g, javax.microedition.lcdui.Image img, int x, int y, int imgX, int imgY,
			int szw, int szh, int ta, int la) {
		// tx and ty are the anchor's offset from the cell's top-left; la or ta values other than
		// those listed leave 0, the same as top-left. Example: la 3 with szw 4 and x = penX + 9
		// places the cell from penX + 5 to penX + 8.
		int tx = 0;
		int ty = 0;
		if (la == 2) {
			tx = 0;
		} else if (la == 4) {
			tx = szw / 2;
		} else if (la == 3) {
			tx = szw;
		}
		if (ta == 0) {
			ty = 0;
		} else if (ta == 4) {
			ty = szh / 2;
		} else if (ta == 1) {
			ty = szh;
		}
		// The clip shows only the cell so neighbouring glyphs in the strip stay hidden, and the
		// whole image is shifted so that source pixel (imgX, imgY) lands on the cell's top-left
		// corner.
		g.setClip(x - tx, y - ty, szw, szh);
		g.drawImage(img, x - tx - imgX, y - ty - imgY, Graphics.LEFT | Graphics.TOP);

		// The full-screen clip from the width and height fields is restored, so every later draw
		// starts unclipped.
		g.setClip(0, 0, width, height);

	}

	/**
	 * Sets the colour, then draws a rectangle for place 0 or an ellipse for place 1; fill 6 fills
	 * and any other fill value outlines, while any other place draws nothing. Outlines shrink
	 * width and height by 1 because drawRect and drawArc cover one pixel more than the fill calls,
	 * so both modes cover the same area. The width and height parameters hide the fields of the
	 * same names.
	 */
	public void drawShape(Graphics g, int r, int gr, int b, int x, int y, int width, int height, int fill,
			int place) {
		g.setColor(r, gr, b);
		if (place == 0) {
			if (fill == 6) {
				g.fillRect(x, y, width, height);
			} else {
				g.drawRect(x, y, width - 1, height - 1);
			}
		} else if (place == 1) {
			if (fill == 6) {
				g.fillArc(x, y, width, height, 0, 360);
			} else {
				g.drawArc(x, y, width - 1, height - 1, 0, 360);
			}
		}

	}

	/**
	 * Draws one line with no wrapping. vAlign picks the vertical anchor (4 raises the text by 5 px, 1
	 * by 10 px, half and all of the 10 px glyph height), and hAlign the horizontal one (4 centre, 3
	 * right).
	 */
	public void drawText(Graphics g, String string, int x, int y, int vAlign, int hAlign, int color) {

		// Measuring comes first because centred and right alignment subtract textWidth from x.
		// Example: "AB" measures 12, so hAlign 4 at x 50 starts drawing at 44.
		measureText(string);
		penX = x;
		penY = y;
		if (vAlign == 4) {
			penY = penY - 5;
		} else if (vAlign == 1) {
			penY = penY - 10;
		}
		if (hAlign == 4) {
			penX = penX - (textWidth / 2);
		} else if (hAlign == 3) {
			penX = penX - textWidth;
		}

		char[] cals = string.toCharArray();
		for (int i = 0; i < cals.length; i++) {
			char ch = cals[i];
			// The colour is set for every character because each glyph routine fills its cell with
			// the current colour before drawing the glyph.
			g.setColor(color);
			// A space only advances 6 px. Characters outside the groups below are skipped without
			// moving the pen.
			if (ch == ' ') {
				penX = penX + 3 * 2;
			} else if (ch >= '!' && ch <= '~') {
				drawAscii(g, ch);
			} else if (ch >= '\uac00' && ch <= '\ud7a3') {
				drawHangul(g, ch);
			} else if (ch == (char) 12391 ||
					ch == (char) 12395 ||
					ch == (char) 12400 ||
					ch == (char) 12401 ||
					ch == (char) 12396) {
				// The nine separately listed code points are each drawn as a single strip piece,
				// five through drawLoneMedial and four through drawLoneInitial.
				drawLoneMedial(g, ch);
			} else if (ch == (char) 12371 ||
					ch == (char) 12377 ||
					ch == (char) 12379 ||
					ch == (char) 12382) {
				drawLoneInitial(g, ch);
			}
		}

	}

	/**
	 * Draws the current page, wrapping at dx + wd. The bottom limit is fixed at 10000, so drawing
	 * in practice runs to the end of the string rather than stopping at a box bottom.
	 */
	public void drawTextWrapped(Graphics g, String string, int dx, int dy, int wd) {
		char[] cals = string.toCharArray();
		penX = dx;
		penY = dy;
		int cly = 10000;
		int clxr = penX + wd;
		int d = lineBreaks[lineStart];
		// The start index comes from layoutText's table; with lineStart 0 it is the start of the
		// string.
		for (int i = d; i < cals.length; i++) {
			char ch = cals[i];
			// The colour is set before the code test below, so a colour code takes effect from the
			// next character; codes 1 to 4 are neither drawn nor given any width.
			g.setColor(colorR, colorG, colorB);
			if (ch == (char) 1) {
				applyColorAt((char) 1);
			} else if (ch == (char) 2) {
				applyColorAt((char) 2);
			} else if (ch == (char) 3) {
				applyColorAt((char) 3);
			} else if (ch == (char) 4) {
				applyColorAt((char) 4);
			} else if (ch == '|') {
				penX = dx;
				penY = penY + 6 * 2;
			} else if (ch == ' ') {
				// After each advancing character, wrapIfNeeded checks whether the next character
				// still fits on this line; a true result means the following line would pass the
				// bottom limit, and drawing stops.
				penX = penX + 3 * 2;
				if (i + 1 < cals.length) {
					if (wrapIfNeeded(cals[i + 1], dx, clxr, cly)) {
						return;
					}
				}
			} else if (ch >= '!' && ch <= '~') {
				drawAscii(g, ch);
				if (i + 1 < cals.length) {
					if (wrapIfNeeded(cals[i + 1], dx, clxr, cly)) {
						return;
					}
				}
			} else if (ch >= '\uac00' && ch <= '\ud7a3') {
				drawHangul(g, ch);
				if (i + 1 < cals.length) {
					if (wrapIfNeeded(cals[i + 1], dx, clxr, cly)) {
						return;
					}
				}
			} else if (ch == (char) 12391 ||
					ch == (char) 12395 ||
					ch == (char) 12400 ||
					ch == (char) 12401 ||
					ch == (char) 12396) {
				drawLoneMedial(g, ch);
				if (i + 1 < cals.length) {
					if (wrapIfNeeded(cals[i + 1], dx, clxr, cly)) {
						return;
					}
				}
			} else if (ch == (char) 12371 ||
					ch == (char) 12377 ||
					ch == (char) 12379 ||
					ch == (char) 12382) {
				drawLoneInitial(g, ch);
				if (i + 1 < cals.length) {
					if (wrapIfNeeded(cals[i + 1], dx, clxr, cly)) {
						return;
					}
				}
			}
		}

	}
	/**
	 * Pages str through a grid of equal cells in the system font, one character per cell. Returns
	 * true while more pages follow currentPage; it returns false on the last page, and also,
	 * without drawing anything, when currentPage is past the end.
	 */
	public boolean drawPage(Graphics g, String str, int x, int y, int width, int height, int currentPage) {
		// Face 0, style 1 and size 8 are Font.FACE_SYSTEM, STYLE_BOLD and SIZE_SMALL; the font
		// stays set on g after the method returns.
		Font f = Font.getFont(0, 1, 8); 
		g.setFont(f); 

		// Cells are as wide as one CJK character, so Latin text gets the same fixed spacing. width
		// must hold at least one cell and height at least one line, otherwise the modulo and
		// divisions below throw ArithmeticException.
		int numofCharactersInLine = width / (g.getFont().charWidth('\u56fd'));
		int numofLines = height / g.getFont().getHeight();
		int numofPages = 0; 
		// The page count is ceil(ceil(length / perLine) / lines). Example: 10 per line, 4 lines
		// and 85 characters give 9 lines and 3 pages. An empty string gives 0 pages, so the method
		// returns false without drawing.
		if (str.length() % numofCharactersInLine == 0) { 

			numofPages = str.length() / numofCharactersInLine;
			if ((numofPages % numofLines) == 0) {
				numofPages /= numofLines;
			} else {
				numofPages /= numofLines;
				numofPages++;
			}
		} else { 
			numofPages = str.length() / numofCharactersInLine;
			numofPages += 1;

			if ((numofPages % numofLines) == 0) {
				numofPages /= numofLines;
			} else {
				numofPages /= numofLines;
				numofPages++;
			}
		}
		if (currentPage < numofPages) { 
			int startOfFront = 0;

			// Page p starts at character p * perLine * lines; in the example above page 1 shows
			// characters 40 to 79.
			int numofCharactersInPage = numofCharactersInLine * numofLines;
			for (int i = 0; i < numofLines; i++) { 
				startOfFront = i * numofCharactersInLine;
				for (int k = (numofCharactersInLine * i); k < (numofCharactersInLine * (i + 1)); k++) {

					// The line stops once the index passes the string's end; the outer loop still
					// runs, but every later line breaks at once.
					if ((k + (currentPage * numofCharactersInPage)) >= str.length()) {
						break;
					}
					// Each character is drawn separately at its cell so the spacing stays fixed
					// whatever its real width; anchor 0 means top-left.
					g.drawString(
							str.substring((k + (currentPage * numofCharactersInPage)),
									(k + (currentPage * numofCharactersInPage)) + 1),
							x + ((k - startOfFront)
									* g.getFont().charWidth('\u56fd')),
							y + (i * g.getFont().getHeight() ), 0);
				}

			}

			// true tells the caller that another page follows this one.
			if ((currentPage + 1) == numofPages) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}

	}

	/**
	 * Draws str one character per cell with no paging.
	 */
	public void drawGridText(Graphics g, String str, int x, int y, int width, int height) {
		// Uses the same system font and cell grid as drawPage, but draws only the first lineCount
		// lines and cuts off any text beyond them.
		Font f = Font.getFont(0, 1, 8); 
		g.setFont(f); 

		// The cell width comes from stringWidth rather than charWidth; a width narrower than one
		// cell gives 0 per line, so every substring is empty and nothing is drawn.
		int charsPerLine = width / (g.getFont().stringWidth("\u56fd"));
		int lineCount = height / (g.getFont().getHeight());
		for (int m = 0; m < lineCount; m++) {
			int endIndex = 0;
			int startIndex = 0;
			// Line m covers characters m*charsPerLine up to (m+1)*charsPerLine. Once the text runs out, both
			// bounds are clamped to length, so the remaining lines draw nothing.
			if ((m + 1) * charsPerLine < str.length()) { 

				endIndex = (m + 1) * charsPerLine;
			} else {

				endIndex = str.length(); 
			}

			if ((m) * charsPerLine < str.length()) {

				startIndex = (m) * charsPerLine;
			} else {
				startIndex = str.length(); 

			}
			String strTemp = str.substring(startIndex, endIndex);
			for (int i = 0; i < strTemp.length(); i++) {
				String s = null;
				// Both branches take exactly one character: at the last index, i + 1 already
				// equals the length.
				if ((i + 1) < strTemp.length()) {
					s = strTemp.substring(i, i + 1);

				} else {
					s = strTemp.substring(i, strTemp.length() - 0);
				}
				g.drawString(s, x + (i * (g.getFont().stringWidth("\u56fd"))),
						y + (m * (g.getFont().getHeight())), 0);
			}

		}

	}

	/**
	 * Typewriter drawing into the box dx, dy, cw by ch. With sound 7 each call reveals one more
	 * character, up to the full length; any other value shows everything at once. This method only
	 * raises charLimit or sets it to the full length, never lowers it.
	 */
	public void drawTextReveal(Graphics g, String string, int dx, int dy, int cw, int ch, int sound) {
		char[] cals = string.toCharArray();
		penX = dx;
		penY = dy;
		int clxr = penX + cw;
		// Unlike drawTextWrapped, the box has a real bottom, cly = dy + ch, so text past it stops.
		int cly = penY + ch;

		if (sound == 7) {
			if (charLimit < cals.length) {
				charLimit++;
			}
		} else {
			charLimit = cals.length;
		}
		// charLimit counts from the start of the string, not of the page, so while it is below
		// lineBreaks[lineStart] the loop draws nothing.
		int d = lineBreaks[lineStart];
		for (int i = d; i < charLimit; i++) {
			char ch2 = cals[i];
			g.setColor(colorR, colorG, colorB);
			if (ch2 == (char) 1) {
				applyColorAt((char) 1);
			} else if (ch2 == (char) 2) {
				applyColorAt((char) 2);
			} else if (ch2 == (char) 3) {
				applyColorAt((char) 3);
			} else if (ch2 == (char) 4) {
				applyColorAt((char) 4);
			} else if (ch2 == '|') {
				// A '|' at the box's top-left only moves down. Anywhere else it also stops drawing
				// when the new line would cross the bottom, using the same 12 px test as
				// wrapIfNeeded.
				if (penY == dy && penX == dx) {
					penX = dx;
					penY = penY + 6 * 2;
				} else {
					penX = dx;
					penY = penY + 6 * 2;
					if (cly < (penY + 6 * 2)) {
						return;
					}
				}
			} else if (ch2 == ' ') {
				penX = penX + 3 * 2;
				if (i + 1 < cals.length) {
					if (wrapIfNeeded(cals[i + 1], dx, clxr, cly)) {
						return;
					}
				}
			} else if (ch2 >= '!' && ch2 <= '~') {
				drawAscii(g, ch2);
				if (i + 1 < cals.length) {
					if (wrapIfNeeded(cals[i + 1], dx, clxr, cly)) {
						return;
					}
				}
			} else if (ch2 >= '\uac00' && ch2 <= '\ud7a3') {
				drawHangul(g, ch2);
				if (i + 1 < cals.length) {
					if (wrapIfNeeded(cals[i + 1], dx, clxr, cly)) {
						return;
					}
				}
			} else if (ch2 == (char) 12391 ||
					ch2 == (char) 12395 ||
					ch2 == (char) 12400 ||
					ch2 == (char) 12401 ||
					ch2 == (char) 12396) {
				drawLoneMedial(g, ch2);
				if (i + 1 < cals.length) {
					if (wrapIfNeeded(cals[i + 1], dx, clxr, cly)) {
						return;
					}
				}
			} else if (ch2 == (char) 12371 ||
					ch2 == (char) 12377 ||
					ch2 == (char) 12379 ||
					ch2 == (char) 12382) {
				drawLoneInitial(g, ch2);
				if (i + 1 < cals.length) {
					if (wrapIfNeeded(cals[i + 1], dx, clxr, cly)) {
						return;
					}
				}
			}
		}

	}

	/**
	 * Draws one 5x10 glyph from engImage, whose glyph columns are 6 px apart, and advances 6 px.
	 */
	protected void drawAscii(Graphics g, int ch2) {
		// The cell is filled with the current colour before the glyph is drawn over it.
		g.fillRect(penX, penY, 5, 10);
		int nx = 0;
		int ny = 0;
		int nw = 0;
		int nh = 0;
		if (ch2 >= 'a' && ch2 <= 'z') {
			// Lowercase letters subtract 'A' and uppercase subtract '!', so both land on the same
			// column: 'a' is 97 - 65 = 32 and 'A' is 65 - 33 = 32, so lowercase reuses the
			// uppercase glyphs.
			ch2 = ch2 - ('A' + 0);
			nx = ch2 * 3 * 2;
			ny = 0;
			nw = 5;
			nh = 10;

			drawImageAligned(g, engImage, penX, penY, nx, ny, nw, nh, 0, 2);

		} else if (ch2 >= '!' && ch2 <= '`') {
			ch2 = ch2 - ('!' + 0);
			nx = ch2 * 3 * 2;
			ny = 0;
			nw = 5;
			nh = 10;
			drawImageAligned(g, engImage, penX, penY, nx, ny, nw, nh, 0, 2);
		} else if (ch2 >= '{' && ch2 <= '~') {
			// Subtracting 59 maps '{' to '~' onto columns 64 to 67, right after '`' at 63, so the
			// strip holds 68 glyphs in a row.
			ch2 = ch2 - 59;
			nx = ch2 * 3 * 2;
			ny = 0;
			nw = 5;
			nh = 10;
			drawImageAligned(g, engImage, penX, penY, nx, ny, nw, nh, 0, 2);
		}
		penX = penX + 3 * 2;
	}

	// splits the code into initial, medial and final jamo indices
	protected void drawHangul(Graphics g, int ch2) {
		int cho, jung, jong;
		int jongcase = 0;
		int coord = 0;
		// Standard Unicode decomposition: index = code - 44032, initial = index / 588 (21 * 28),
		// medial = (index / 28) % 21 and final = index % 28, where final 0 means none. Example:
		// code 54620 gives index 10588, initial 18, medial 0 and final 4.
		cho = (ch2 - 44032) / (21 * 28);
		jung = (((ch2 - 44032) / 28) % 21);
		jong = (ch2 - 44032) % 28;

		int nx = 0;
		int ny = 0;
		int nw = 0;
		int nh = 0;

		// The 9x10 cell is filled with the current colour first; the syllable then advances 10 px,
		// leaving a 1 px gap.
		g.fillRect(penX, penY, 9, 10);
		// Six layouts: without a final the result is 0 to 2, with a final 3 to 5. Medials 9, 10,
		// 11, 14, 15, 16 and 19 take the first of each group, medials 8, 12, 13, 17 and 18 the
		// second, and all others the third. Medial 0 with final 4 therefore takes layout 5.
		if (jong == 0) {
			if (jung == 9 || jung == 10 || jung == 11
					|| jung == 14 || jung == 15 || jung == 16
					|| jung == 19 ) {
				jongcase = 0;

			} else if (jung == 8 || jung == 12 || jung == 13
					|| jung == 17 || jung == 18 ) {
				jongcase = 1;

			} else {
				jongcase = 2;

			}
		} else {
			if (jung == 9 || jung == 10 || jung == 11
					|| jung == 14 || jung == 15 || jung == 16
					|| jung == 19 ) {
				jongcase = 3;

			} else if (jung == 8 || jung == 12 || jung == 13
					|| jung == 17 || jung == 18 ) {
				jongcase = 4;

			} else {
				jongcase = 5;

			}

		}
		// Layout 0: coord is the medial's position in the first set (9 gives 0, through 19 gives
		// 6) and picks a full 9x10 medial cell from jungImages[2], drawn over a 5x6 initial at the
		// top left.
		if (jongcase == 0) {
			if (jung == 9 ) {
				coord = 0;
			} else if (jung == 10 ) {
				coord = 1;
			} else if (jung == 11 ) {
				coord = 2;
			} else if (jung == 14 ) {
				coord = 3;
			} else if (jung == 15 ) {
				coord = 4;
			} else if (jung == 16 ) {
				coord = 5;
			} else if (jung == 19 ) {
				coord = 6;
			}

			nx = cho * 6;
			ny = 0;
			nw = 5;
			nh = 6;
			drawImageAligned(g, choImages[1], penX, penY, nx, ny, nw, nh, 0, 2);
			nx = coord * 10;
			ny = 0;
			nw = 9;
			nh = 10;
			drawImageAligned(g, jungImages[2], penX, penY, nx, ny, nw, nh, 0, 2);

		} else if (jongcase == 1) {
			if (jung == 8 ) {
				coord = 0;
			} else if (jung == 12 ) {
				coord = 1;
			} else if (jung == 13 ) {
				coord = 2;
			} else if (jung == 17 ) {
				coord = 3;
			} else if (jung == 18 ) {
				coord = 4;
			}
			// Layout 1: the 9x6 initial fills the top, and the medial (coord from the second set)
			// is bottom-aligned at penY + 10, so it covers rows 6 to 9 of the cell.
			nx = cho * 10;
			ny = 0;
			nw = 9;
			nh = 6;
			drawImageAligned(g, choImages[3], penX, penY, nx, ny, nw, nh, 0, 2);
			nx = coord * 10;
			ny = 0;
			nw = 9;
			nh = 4;
			drawImageAligned(g, jungImages[3], penX, penY + 10, nx, ny, nw, nh, 1, 2);
		} else if (jongcase == 2) {
			// Layouts 2 and 5 put the medial in a 4 px column, right-aligned at penX + 9 (pixels 5
			// to 8), beside a 5 px initial. Medial 20 borrows strip column 8, which these layouts
			// never reach otherwise because medial 8 belongs to the second set.
			int jungTemp = jung;
			if (jung == 20 ) {
				jungTemp = 8;
			}
			nx = cho * 6;
			ny = 0;
			nw = 5;
			nh = 10;
			drawImageAligned(g, choImages[0], penX, penY, nx, ny, nw, nh, 0, 2);
			nx = jungTemp * 5;
			ny = 0;
			nw = 4;
			nh = 10;
			drawImageAligned(g, jungImages[0], penX + 9, penY, nx, ny, nw, nh, 0, 3);
		} else if (jongcase == 3) {
			if (jung == 9 ) {
				coord = 0;
			} else if (jung == 10 ) {
				coord = 1;
			} else if (jung == 11 ) {
				coord = 2;
			} else if (jung == 14 ) {
				coord = 3;
			} else if (jung == 15 ) {
				coord = 4;
			} else if (jung == 16 ) {
				coord = 5;
			} else if (jung == 19 ) {
				coord = 6;
			}
			// Layout 3: a 4 px initial at the top, then a 6-row medial from the second band of
			// jungImages[2] starting at source row 11, and the final bottom-aligned in rows 6 to
			// 9.
			nx = cho * 6;
			ny = 0;
			nw = 5;
			nh = 4;
			drawImageAligned(g, choImages[2], penX, penY, nx, ny, nw, nh, 0, 2);
			nx = coord * 10;
			ny = 11;
			nw = 9;
			nh = 6;
			drawImageAligned(g, jungImages[2], penX, penY, nx, ny, nw, nh, 0, 2);
			nx = (jong - 1) * 10;
			ny = 0;
			nw = 9;
			nh = 4;
			drawImageAligned(g, jongImage, penX, penY + 10, nx, ny, nw, nh, 1, 2);

		} else if (jongcase == 4) {
			if (jung == 8 ) {
				coord = 0;
			} else if (jung == 12 ) {
				coord = 1;
			} else if (jung == 13 ) {
				coord = 2;
			} else if (jung == 17 ) {
				coord = 3;
			} else if (jung == 18 ) {
				coord = 4;
			}
			// Layout 4 stacks three bands: initial in rows 0 to 3, medial in rows 4 and 5, final
			// in rows 6 to 9.
			nx = cho * 10;
			ny = 0;
			nw = 9;
			nh = 4;
			drawImageAligned(g, choImages[4], penX, penY, nx, ny, nw, nh, 0, 2); 
			nx = coord * 10;
			ny = 0;
			nw = 9;
			nh = 2;
			drawImageAligned(g, jungImages[4], penX, penY + 4, nx, ny, nw, nh, 0, 2);
			nx = (jong - 1) * 10;
			ny = 0;
			nw = 9;
			nh = 4;
			drawImageAligned(g, jongImage, penX, penY + 10, nx, ny, nw, nh, 1, 2);

		} else if (jongcase == 5) {
			int jungTemp = jung;
			if (jung == 20 ) {
				jungTemp = 8;
			}
			nx = cho * 6;
			ny = 0;
			nw = 5;
			nh = 6;
			// Layout 5 is layout 2 with a 6 px tall initial and medial, which leaves rows 6 to 9
			// for the final.
			drawImageAligned(g, choImages[1], penX, penY, nx, ny, nw, nh, 0, 2);
			nx = jungTemp * 5;
			ny = 0;
			nw = 4;
			nh = 6;
			drawImageAligned(g, jungImages[1], penX + 9, penY, nx, ny, nw, nh, 0, 3);
			nx = (jong - 1) * 10;
			ny = 0;
			nw = 9;
			nh = 4;
			drawImageAligned(g, jongImage, penX, penY + 10, nx, ny, nw, nh, 1, 2);
		} 
		// Every syllable advances 10 px whatever its layout, the same as measureText and
		// wrapIfNeeded assume.
		penX = penX + 5 * 2; 
	} 

	/**
	 * Maps each of four code points to column 8, 13, 15 or 18 of choImages[3], the 9x6 strip
	 * layout 1 uses, and draws it in the lower six rows of a cell; any other code would use column
	 * 0. Fill and advance match a syllable's 10 px.
	 */
	protected void drawLoneInitial(Graphics g, int ch2) {
		int jung = 0;

		if (ch2 == (char) 12371)
		{
			jung = 8;
		}else if (ch2 == (char) 12377)
		{
			jung = 13;
		}else if (ch2 == (char) 12379)
		{
			jung = 15;
		}else if (ch2 == (char) 12382)
		{
			jung = 18;
		}

		g.fillRect(penX, penY + 4, 9, 6);
		drawImageAligned(g, choImages[3], penX, penY + 4, jung * 10, 0, 9, 6, 0, 2);
		penX = penX + 5 * 2;
	}

	/**
	 * Maps five code points to columns 0 to 4 of jungImages[3], the 9x4 strip layout 1 uses for
	 * medials, drawn in rows 6 to 9 of a cell with a 10 px advance.
	 */
	protected void drawLoneMedial(Graphics g, int ch2) {
		int jung = 0;

		if (ch2 == (char) 12391)
		{
			jung = 0;
		}else if (ch2 == (char) 12395)
		{
			jung = 1;
		}else if (ch2 == (char) 12400)
		{
			jung = 3;
		}else if (ch2 == (char) 12401)
		{
			jung = 4;
		}else if (ch2 == (char) 12396)
		{
			jung = 2;
		}

		g.fillRect(penX, penY + 6 * 1, 9, 4);
		drawImageAligned(g, jungImages[3], penX, penY + 6 * 1, jung * 10, 0, 9, 4, 0, 2);
		penX = penX + 5 * 2;
	}

	/**
	 * Checks whether the next character ch2 fits: a Hangul syllable needs 10 px and anything else
	 * 6, including the nine listed code points that draw 10 px wide. If the pen plus that width
	 * passes clxr, the pen moves 12 px down to dx. It returns true only after such a move, when
	 * the new line's bottom penY + 12 exceeds cly. Example: dy 100 and ch 40 give cly 140; lines
	 * at 100, 112 and 124 fit, and moving to 136 returns true.
	 */
	protected boolean wrapIfNeeded(char ch2, int dx, int clxr, int cly) {
		boolean interruptQuit = false;
		if (ch2 >= '\uac00' && ch2 <= '\ud7a3') {

			if (clxr < (penX + 5 * 2)) {
				penX = dx;
				penY = penY + 6 * 2;
				if (cly < (penY + 6 * 2)) {
					interruptQuit = true;
				}
			}
		} else {
			if (clxr < (penX + 3 * 2)) {
				penX = dx;
				penY = penY + 6 * 2;
				if (cly < (penY + 6 * 2)) {
					interruptQuit = true;
				}
			}
		}
		return interruptQuit;
	}

	// records the character index where each new page of text begins
	public void layoutText(String string, int dx, int dy, int cw, int ch) {
		// Every slot is zeroed so breaks left over from a longer text cannot survive.
		for (int i = 0; i < lineBreaks.length; i++) {
			lineBreaks[i] = 0;
		}

		char[] cals = string.toCharArray();
		penX = dx;
		penY = dy;
		int clxr = penX + cw;
		int cly = penY + ch;

		// Replays the drawing advances without drawing: codes 1 to 4 take no space, Hangul and the
		// nine listed code points 10 px, '|' starts a new line, and every other character 6 px. It
		// must use the same dx, dy, cw and ch as drawTextReveal, or the pages will not match.
		for (int i = 0; i < cals.length; i++) {
			char ch2 = cals[i];
			if (ch2 >= (char) 1 && ch2 <= (char) 4) {
				continue;
			} else if ((ch2 >= '\uac00' && ch2 <= '\ud7a3') || ch2 == (char) 12391 || ch2 == (char) 12395
					|| ch2 == (char) 12400 || ch2 == (char) 12401 || ch2 == (char) 12396 || ch2 == (char) 12371
					|| ch2 == (char) 12377 || ch2 == (char) 12379 || ch2 == (char) 12382) {

				penX = penX + 5 * 2;
				if (i + 1 < cals.length) {
					if (wrapIfNeeded(cals[i + 1], dx, clxr, cly)) {
						// A page ends where wrapIfNeeded reports overflow: the next page starts at
						// i + 1 and the pen returns to the box's top-left. lineBreakCount is not
						// zeroed here and is pre-incremented, so from a count of 0 the first break
						// goes to slot 1 and slot 0 keeps 0; more than 59 breaks overflow the
						// array.
						lineBreaks[++lineBreakCount] = i + 1;
						penX = dx;
						penY = dy;
					}
				}
			}else if (ch2 == '|') {
				penX = dx;
				penY = penY + 6 * 2;
				// '|' ends the page when the new line would cross the bottom, using the same 12 px
				// test as wrapIfNeeded.
				if (cly < (penY + 6 * 2)) {
					lineBreaks[++lineBreakCount] = i + 1;
					penX = dx;
					penY = dy;
				}
			} else {
					penX = penX + 3 * 2;
					if (i + 1 < cals.length) {
						if (wrapIfNeeded(cals[i + 1], dx, clxr, cly)) {
							lineBreaks[++lineBreakCount] = i + 1;
							penX = dx;
							penY = dy;
						}
					}
				}
			}

		}

	/**
	 * Sums advances the way drawText places glyphs: 10 px for Hangul and the nine listed code
	 * points, 6 px for every other character. Example: "A" followed by one syllable measures 16.
	 */
	protected void measureText(String string) {
		char[] cals = string.toCharArray();
		textWidth = 0;
		for (int i = 0; i < cals.length; i++) {
			char ch2 = cals[i];
			if (ch2 >= '\uac00' && ch2 <= '\ud7a3') {
				textWidth = textWidth + 5 * 2;
			} else if (ch2 == (char) 12391 ||
					ch2 == (char) 12395 ||
					ch2 == (char) 12400 ||
					ch2 == (char) 12401 ||
					ch2 == (char) 12396 ||
					ch2 == (char) 12371 ||
					ch2 == (char) 12377 ||
					ch2 == (char) 12379 ||
					ch2 == (char) 12382) {
				textWidth = textWidth + 5 * 2;
			} else {
				textWidth = textWidth + 3 * 2;
			}
		}
	}

	/**
	 * Wraps the class-path resource in a DataInputStream; an exception during construction returns
	 * null.
	 */
	public DataInputStream openStream(String path) {
		DataInputStream stream = null;
		try {
			stream = new DataInputStream(this.getClass().getResourceAsStream(path));
		} catch (Exception e) {
			return null;
		}
		return stream;
	}

	/**
	 * Reads the stream's first two bytes into buffer[4..5], skips idx table entries of 4 bytes
	 * each, and reads entry idx into buffer[0..3]. The value decoded at offset 4 serves as the
	 * table's entry count, since the next skip passes the remaining pos1 - idx - 1 entries. The
	 * value at offset 0 is then a distance skipped past the table, and the one at offset 2 sizes
	 * the returned array. Any exception returns null.
	 */
	public byte[] readGlyphData(String path, int idx, int space) {
		byte[] data = null;
		try {
			DataInputStream reader = openStream(path);
			byte[] buffer = new byte[6];
			reader.read(buffer, 4, 2);
			reader.skip(idx * 4);
			reader.read(buffer, 0, 4);
			int pos1 = DataUtil.readValue(buffer, 4, space);
			reader.skip((pos1 - (idx + 1)) * 4);
			int pos0 = DataUtil.readValue(buffer, 0, space);
			reader.skip(pos0);
			data = new byte[DataUtil.readValue(buffer, 2, space)];
			reader.read(data, 0, data.length);
			reader.close();
		} catch (Exception e) {
			return null;
		}
		return data;
	}

	/**
	 * Sizes the array from available() and fills it with readFully; any failure, including a
	 * missing resource, prints a marker and returns null.
	 */
	public byte[] readAllBytes(String path) {
		byte[] data = null;
		try {
			DataInputStream reader = new DataInputStream(this.getClass().getResourceAsStream(path));
			data = new byte[reader.available()];
			reader.readFully(data, 0, data.length);
			reader.close();
		} catch (Exception e) {
			System.out.println("???");
			return null;
		}
		return data;
	}

	/**
	 * Plain image load with no recolouring; returns null on failure.
	 */
	public Image loadImage(String path) {
		Image i = null;
		try {
			i = Image.createImage(path);
		} catch (Exception e) {
			System.out.println("NLoad_Image Error" + e);
			return null;
		}
		return i;
	}

	/**
	 * Recolours a palette PNG before decoding it: find the palette chunk, copy out its entries
	 * (three bytes each), replace matching dFrom colours with dTo, write them back, and recompute
	 * that chunk's CRC, which PNG decoders check, before createImage. The bytes stay in the
	 * imageData field until the next load.
	 */
	public Image loadImageFromPath(String path, int[] dFrom, int[] dTo) {
		try {
			imageData = readAllBytes(path);
		} catch (Exception e) {
			System.out.println("NLoad_Image Error" + e);
		}

		int cOffset = PngUtil.findPaletteChunk(imageData);
		int cCount = PngUtil.paletteEntryCount(imageData, cOffset);
		byte[] cColor = new byte[cCount * 3];
		PngUtil.readPaletteEntries(imageData, cOffset, 0, cCount, cColor);
		PngUtil.replacePaletteColors(dFrom, dTo, cColor);
		PngUtil.writePaletteEntries(imageData, cOffset, 0, cCount, cColor);
		PngUtil.writeChunkCrc(imageData, cOffset);

		try {
			Image bi = Image.createImage(imageData, 0, imageData.length);
			return bi;
		} catch (Exception e) {
			System.out.println("NLoad_Image Error" + e);
			return null;
		}
	}

	/**
	 * Same recolouring steps as loadImageFromPath, but on the caller's array, which also becomes
	 * imageData.
	 */
	public Image loadImageFromBytes(byte[] data, int[] dFrom, int[] dTo) {
		try {
			imageData = data;
		} catch (Exception e) {
			System.out.println("NLoad_Image Error" + e);
		}

		int cOffset = PngUtil.findPaletteChunk(imageData);
		int cCount = PngUtil.paletteEntryCount(imageData, cOffset);
		byte[] cColor = new byte[cCount * 3];
		PngUtil.readPaletteEntries(imageData, cOffset, 0, cCount, cColor);
		PngUtil.replacePaletteColors(dFrom, dTo, cColor);
		PngUtil.writePaletteEntries(imageData, cOffset, 0, cCount, cColor);
		PngUtil.writeChunkCrc(imageData, cOffset);

		try {
			Image bi = Image.createImage(imageData, 0, imageData.length);
			return bi;
		} catch (Exception e) {
			System.out.println("NLoad_Image Error" + e);
			return null;
		}
	}

	/**
	 * Same recolouring steps on data, without touching imageData.
	 */
	public Image decodeImage(byte[] data, int[] fCol, int[] tCol) {
		int cOffset = PngUtil.findPaletteChunk(data);
		int cCount = PngUtil.paletteEntryCount(data, cOffset);
		byte[] cColor = new byte[cCount * 3];
		PngUtil.readPaletteEntries(data, cOffset, 0, cCount, cColor);
		PngUtil.replacePaletteColors(fCol, tCol, cColor);
		PngUtil.writePaletteEntries(data, cOffset, 0, cCount, cColor);
		PngUtil.writeChunkCrc(data, cOffset);

		try {
			Image bi = Image.createImage(data, 0, data.length);
			return bi;
		} catch (Exception e) {
			System.out.println("NLoad_Image Error" + e);
			return null;
		}
	}



	/**
	 * Looks up display text by id. Every case assigns a literal and unknown ids get the default,
	 * so the result is never null. In these strings, '|' is the line break that drawTextWrapped
	 * and drawTextReveal act on, and '||' leaves an empty line.
	 */
	public String getMessage(int id) {
		String message = null;

		switch (id) {

		case 1:
			message = "这是一个罪恶盛行都市,被称为巨人王的达德利与他的手下掌控着整座城市.为了引领全世界时装潮流,他们命令所有人必须身穿紧身裤.没有人可以违逆他们后见到第二天的清晨,惶恐无助的人们生活在水深火热之中.";
			break;

		case 15:
			// Ids 15 to 37 are short tutorial prompts keyed to the phone keypad.
			message = "按4或6键左右移动.";
			break;

		case 16:
			message = "双击4或6键,可快速冲刺.";
			break;

		case 17:
			message = "按2键,可以进行跳跃.";
			break;

		case 18:
			message = "按2键,可以跳上台阶.";
			break;

		case 19:
			message = "在高台边,按2键可抓住边缘,再次按2键可以爬上去,按8键落回原地.";
			break;

		case 20:
			message = "在箱子前按4或6键可以推动箱子,但箱子前进方向有障碍物时,箱子无法推动.把箱子向右推.";
			break;

		case 21:
			message = "把箱子推到台阶下,有可能有通过本来无法到达的地方.把箱子推下去吧.";
			break;

		case 22:
			message = "在梯子前按2或8键,可以上下楼梯.";
			break;

		case 23:
			message = "在呼救的美女面前按8键,可以英雄救美.";
			break;

		case 24:
			message = "按5键可进行普通攻击.请按画面下方提示进行攻击.";
			break;

		case 25:
			message = "快速跑时按5键,可进行冲刺攻击.";
			break;

		case 26:
			message = "跳起后按5键可以将面前敌人踢飞.";
			break;

		case 27:
			message = "在敌人跟前,连按5键攻击,可打出连击.";
			break;

		case 28:
			message = "连击接5键,可使出暴击.";
			break;

		case 29:
			message = "连击接6键,可使出横扫千军.";
			break;

		case 30:
			message = "连击接2+8键,可使出兔子蹬鸟.";
			break;

		case 31:
			message = "连击接6键,可使出断子绝孙,此招威力巨大！";
			break;

		case 32:
			message = "连击接4键,可使出如来神掌.";
			break;

		case 33:
			message = "5记大招连续使出任意3招后,完成三连击,可打出金币.";
			break;

		case 34:
			message = "三连击可以增加人物怒值,人物可以使用怒值变身成为狂斗士.";
			break;

		case 35:
			message = "按#变身狂斗士,攻击力暴增并在打击时恢复体力.但无法作动作.";
			break;

		case 36:
			message = "狂斗士状态,拥有着极高的攻击力,可以迅速的击倒敌人.";
			break;

		case 37:
			message = "变身为狂战士状态,主角仅能进行攻击,冲刺,连击.只有解除变身才能进行其它活动.";
			break;

		case 77:
			message = "정말 이것이 '끝이야?'라고 납득이 가지 않는 유저||재미있을 줄 알았는데 심각한 배신감을 느낀 유저||그래도 조금은 재미있는 부분이 있을 꺼라는 기대감을 안고 끝까지 플래이 했지만 허탈감만 남은 유저||'초난감 히어로'를 플래이 해주셔서 감사하다는 말씀 올립니다.||||초난감 히어로를 만든 사람들||변태 같은 아이디어를 모두 구현하지 못해서 아쉬워 하는 괴짜 기획자 김민수||변덕스런 기획자 때문에 '맨땅에 헤딩'이 전문 분야가 되어버린 프로그래머 이서준||제발 변태적인 게임만은 만들지 말자며 파업을 불사한 열혈 디자이너 최지훈";
			break;

		case 100:
			// In the objective lists, each item ends with '^'; this method returns that mark as
			// plain text.
			message = "规定时间结束战斗!!^拯救2名美女!!^消灭所有敌人!!^";
			break;

		case 101:
			message = "规定时间结束战斗!!^拯救3名美女!!^消灭所有敌人!!^";
			break;

		case 102:
			message = "规定时间结束战斗!!^拯救4名美女!!^消灭所有敌人!!^";
			break;

		case 103:
			message = "规定时间结束战斗!!^拯救美女!!^消灭所有敌人!!^";
			break;

		case 104:
			message = "规定时间结束战斗!!^拯救美女!!^";
			break;

		case 105:
			message = "规定时间内击杀48名打手.^";
			break;

		case 106:
			message = "打晕60名舞娘.^";
			break;

		case 107:
			message = "规定时间救12名美女.^";
			break;

		case 113:
			message = "规定时间内清除打手.^";
			break;

		case 114:
			message = "规定时间清除舞娘.^";
			break;

		case 115:
			message = "规定时间拯救美女.^";
			break;

		case 123:
			message = "按*变身猫王,主角无敌每秒减50体力,但无法攻击.敌人随歌声起舞.";
			break;


		case 200:
			message = "要开始基础训练吗?";
			break;

		case 201:
			message = "要开始战斗训练吗?";
			break;


		case 300:
			message = "野心勃勃的达德利之王与他的手下,统治着这座城市.在他们强大的暴力面前,已经没有人再敢于反抗他们.为了满足他们引领全世界时装潮流的目地,现在他们命令所有人必须身着紧身裤.";

			break;
		case 301:
			message = "来自远方的英雄队长,偶然经过城市,为了无数迷人美女的香吻与爱慕,决定让达德利之王见识下什么叫作英雄和";

			break;


		case 400:
			// Ids 400 to 403 and 777 are yes/no prompts about saved progress.
			message = "快速存档不存在.要重新开始吗?";

			break;

		case 401:
			message = "快速存档存在.要读取快速存档吗?";

			break;

		case 402:
			message = "快速存档不存在.要切换到主菜单吗?";

			break;

		case 403:
			message = "快速存档存在.删除此存档并移动到主菜单吗?";

			break;

		case 777:
			message = "存档已初始化,要继续游戏吗?";

			break;


		case 1101:
			message = "高效使用组合攻击,实现三连击,可快速增加怒气.当体力损失过多时,按#键变身,可快速击倒敌人并恢复自身体力.";
			break;
		case 1102:
			message = "游戏中敌人数量过多,或是处于不利的位置时,确认体力足够的话,按*键变身.此时可以迅速移动到其它位置,并可用道具和拯救美女.";
			break;
		case 1103:
			message = "游戏中无法爬上的高台,可以利用附近的箱子,但主角最多可以爬到3只小箱子的高度.(大箱子是小箱子的双倍高)";
			break;
		case 1104:
			message = "游戏中推动箱子时,如果顺序或位置错误,可以通过使用游戏内部菜单中的‘重新开始’选项重玩本关.";
			break;
		case 1105:
			message = "游戏进行中,按左软键,可以开启游戏内部菜单,可以重新开始游戏或退回主菜单等操作.";
			break;
		case 1106:
			message = "游戏中,有时会遇到有裂缝的墙壁.通过攻击,可以破坏这样的墙壁,这样便可以通过.";
			break;
		case 1107:
			message = "不管是什么样的两只箱子,都可以进行堆叠.如果并排堆放,则无法推动.大木箱上有小木箱,或是大木箱纵向堆在一起,则可以推动.";
			break;
		case 1108:
			message = "从高处落下,主角会摔成红白搀杂的肉饼.所以严禁高空抛物,哪怕是扔你自己.";
			break;
		case 1109:
			message = "推箱子的时候,如果人物无落脚处,则无法推动箱子.箱子如果位于高台上,则需要利用其它箱子进行攀爬.";
			break;
		case 1110:
			message = "想不出眼前的箱子,该怎么移动,那就先离开吧.因为有些箱子就算移动也没有什么作用.";
			break;
		case 1111:
			message = "黄色的地板下有弹簧,可以进行弹跳.在地板上按8号键,可以一次从1层跳到3层.在被锁的门前,可以击碎工具箱,得到钥匙,按8号键开门.";
			break;
		case 1112:
			message = "在关卡中,有很多工具箱,尽量不要放过,把每一个都击破.因为,箱子中有各种增加血量、分数、时间等道具.";
			break;
		case 1113:
			message = "游戏进行途中,需要到下一层去,如果没有梯子的话,要看看周围有没有大木箱,有的话可以把它推下.假如没有可以安全向下的方法,就得硬下了.";
			break;
		case 1114:
			message = "游戏进行中,没有必要面对所有的敌人.如果体力充足的话,变身为猫王,争取在最短时间内通关.因为时间越短得到的分数越高.";
			break;
		case 1115:
			message = "小木箱跟大木箱不同,大木箱可以挡在悬崖上.悬崖长度较长的话,是很难越过的,可以利用周围的大木箱来挡在悬崖上.";
			break;
		case 1116:
			message = "启动地图上的某些开关后,可以打开关闭的门.或者可以在工具箱中找到道具,在设有栏杆的悬崖上按2号键,可以挂在悬崖的反面越过.";
			break;
		case 1117:
			message = "所有的门都有控制的机关,如果启动了机关,门还没打开的话,请寻找其他机关.或者设置了空气之路的栏杆无论何时都可反复通过.但是,只能在有扶手的地方使用.";
			break;
		case 1118:
			message = "通过栏杆道具,可以随时使用空气之路.但是,只在有扶手的一面才可以使用,使用前须确定扶手的位置.";
			break;
		case 1119:
			message = "地图上存在的所有木箱在铺路时都非常有用,所以不能露掉任何一个.只有牢记在地图上的所有大小箱子的位置,游戏才能顺利通过.";
			break;
		case 1120:
			message = "想使用空气之路时,在使用位置上放着箱子的话,就不能使用.一定要移动箱子后,才能使用空气之路,如果使用空气之路的目的地,有箱子的话,将回到开始位置.";
			break;
		case 1121:
			message = "游戏进行中,存在要使用两种道具的时候.这时,最重要的是应该先使用什么道具.";
			break;
		case 1122:
			message = "设置空气之路的墙面上,有栏杆的时候,不管小木箱还是大木箱,都会向下落.";
			break;
		case 1123:
			message = "偶而使用空气之路后,不考虑扶手的位置,会使游戏无法继续使用空气之路.使用空气之路的时候,测算自己要到达的位置,不要把扶手放到相反的方向.";
			break;
		case 1124:
			message = "关卡中,要想获得高分,通关的时间要尽量缩短.有很多方法可以使时间缩短,但没有比适当的利用变身系统,能更有效缩短时间.";
			break;
		case 1125:
			message = "并不是层数越多谜题的难度就越大.一如既往地把握好箱子与地图结构,便可顺利过关.";
			break;
		case 1126:
			message = "达德利之王第二次出现,喜欢在原地使用掌风攻击,所以如何利用跳跃,避开攻击机为重要.但是,原本的瞬移和近战技能,并没有变化,攻击时要小心.";
			break;
		case 1127:
			message = "本关的情况跟其他关不同,地图空间比较狭小,但是达德利之王可以自由进行瞬移,所以阻止瞬移是胜负的关键.";
			break;
		case 1128:
			message = "在基础训练中,可以了解游戏的各种基本操作,并加以练习.第一次接触本游戏的玩家一定要学习哦.";
			break;

		case 1129:
			message = "在战斗训练中,可以学习到攻击敌人的各种招式.第一次接触本游戏的玩家一定要学习哦.";
			break;

		case 1130:
			message = "本迷你游戏,要在限定时间,击杀48名打手.每击杀8名打手增加30秒时限,并新出现8名打手.";
			break;

		case 1131:
			message = "本迷你游戏,是击破60面移动的墙壁.没有时间限制,若被墙壁夹到,会受到伤害.";
			break;

		case 1132:
			message = "本游戏是在限定的时间内,避开敌人的攻击,救出12名美女.每拯救2名美女,就会在增加30秒加时,2名美女会随机出现.";
			break;

		case 1138:
			// Ids 1138 to 1140 return the same text as 1130 to 1132.
			message = "本迷你游戏,要在限定时间,击杀48名打手.每击杀8名打手增加30秒时限,并新出现8名打手.";
			break;

		case 1139:
			message = "本迷你游戏,是击破60面移动的墙壁.没有时间限制,若被墙壁夹到,会受到伤害.";
			break;

		case 1140:
			message = "本游戏是在限定的时间内,避开敌人的攻击,救出12名美女.每拯救2名美女,就会在增加30秒加时,2名美女会随机出现.";
			break;

		case 8280:
			// The help pages from 8280 on lay out headings and lists with '|' breaks.
			message = "游戏介绍||本游戏与其他动作类游戏不同,通过多样的攻击方式,可以感受到刺激的打斗感,根据情况使用的2种变身形态更增添了另类的新鲜感.各种机关与障碍更使游戏中充满了解谜的乐趣.";
			break;

		case 8281:
			message = "操作方法与游戏界面||移动 4、6|冲刺 4+4或6+6|跳跃 2|攻击 5|跳击 2+5|拯救美女 8|爬梯子 2或8|推箱子 4、6||变身猫王或取消变身 *|变身为狂战士或取消变身#||||||||||1:体力|2:怒气|3:道具框|4:时间|5:连击状态|6:级别|7:拯救.";
			break;

		case 8282:
			message = "动作解谜|| 本游戏中为动作解谜类,过关目标为到达每关标示过关处.|为到达过关,要推动2种不同的木箱,堆积出前进的道路,而且要适用好各种的道具和障碍物.||<小木箱>|在前进方向没有障碍物时,可以向前推,可以堆积在其它箱子之上,可以从高台上推落.||<大木箱>|跟小木箱的功能相似,但体积比小木箱大.|通过4或6号键可以推动箱子.||<道具箱>|装有各种提升能力与分数的道具,但也有空箱和装着炸弹的时候.|通过攻击来开启.<梯子>|| 通过它在楼层间安全移动.|按2、8号键可上下移动.|<有裂缝的墙壁>||通过攻击可以击碎有裂缝的墙壁,打开前进的道路.|按5号键攻击破坏.||<弹跳>|可以从1层跳到3层.|按8号键弹跳.||<门和钥匙>|可以利用藏在某处的钥匙打开关着的门.|在门前按8号键使用||<扶手和空气之路>|作为通过高台的装置,在墙面设置有扶手的地方利用空气之路道具,在任何时候都可以通过.|在有扶手的高台前按2号键使用.||<机关和铁门>| 打击机关,就会开启一扇与机关相对应的门.|在开关前按5号键攻击开启机关.";
			break;

		case 8283:
			message = "攻击和变身||1.等级系统|游戏中的金币、连击、拯救美女、通关时间都将得到分数并积累,达到一定数量后主人公将升级.||分数达到80000,200000,400000,600000时,便会提升等级,升级后,体力与攻击都将变高.||2.组合技,共有5种连击技能.|每种连击的操作和攻击方法都不同,结合情况,使用适当的连击.可以快速打倒敌人.||<暴击>|狂暴的击打地手,给敌人造成巨大的伤害.|操作法—5,5,5||<横扫千军>|手擘如钻头一样狂冲猛钻,可以将敌振退.|操作法 —5,5,6||<兔子蹬鸟>|击打后接二段踢,将眼前之敌全部击飞.|操作法—5,5,2,8||<断子绝孙>|无敌防狼术,男女通杀绝命脚,中此招者原地定身.|操作法—5,5,8||<如来神掌>|退却有时是为了给敌人更狠一记,让他知道沙锅大的拳头到底有多利害.|操作方法—5,5,4||3.连击| 本游戏中的5种招式,在限定的时间内,使用任意3种,画面的左上端的3个框内便会激活相应的星星,集齐三个获得连击认证.|每一记招式成功命中后,画面左上端的3个框内星星便会按顺序激活,下方会出现相应的连击名称和时间框.| 时间框消失前,使用其他招式,命名3颗星星都被激活,可得到金币,并使怒气积累.||4.变身系统|主人公可以变为‘狂战士’和‘猫王’,变身形态不同,用途也不一样.||<狂战士>|拥有怒气的情况下,按#键变身,拥有压倒性的攻击力,并且可以在攻击的同时恢复体力.但是推箱子和爬梯子等动作却无法进行.怒气消失的话,变身自动结束.||<猫王>|拥有体力值的情况下,按*键可以变身,变身后瞬间,敌人们开始疯狂地跳舞.|敌人跳舞时,可以无视敌人,自由移动,道具等可使用.|但是,变身期间无法攻击敌人,体力减少到没有时,变身解除.";
			break;

		case 8284:
			message = "存档和道具||<存档>|游戏中,有来电等异常情况,游戏会自动存档.|之后返回游戏可以在游戏内部菜单中选择继续或重新开始.||<道具>||体力恢复道具||可乐-可以恢复少量的体力.|汉堡包-可以大量恢复体力||增加怒气道具||啤酒-可以恢复一定量怒气.||分数道具||金币-可以得到200分.";
			break;

		case 8285:
			message = "(주)가상게임즈||www.studio.example||02-000-0000||game@studio.example.";
			break;


		case 10000:
			message = "英雄队长在城市中到处闲逛时,碰见达德利之王手下的打手正强制美女身穿紧身裤.认为可以通过打手,了解达德利之王实力,快速换上可爱与力量时装,表演充满俺样的美学的裸露秀.";
			break;
		case 10001:
			// In scene dialogue, each entry after the opening narration begins with a single digit
			// that is part of the returned string; nothing here interprets it.
			message = "9哦啊啊啊啊~!!!别…别这样~!!!我不想穿紧身衣~!!!";
			break;
		case 10002:
			message = "3别吵~虽然现在会有一点不舒服,但是马上就会产生满足感的~呵呵呵";
			break;

		case 10003:
			message = "9骗…骗人!!让我怎么忍受大腿的压迫!!大腿快着火了~!!!!";
			break;

		case 10004:
			message = "3哼~怎么老不按我们的意思做呢!!";
			break;
		case 10005:
			message = "9我…我只是想说我只能穿上中号的紧身裤!!!";
			break;
		case 10006:
			message = "3紧身裤就是要有压迫感!!!我们要是能穿上比自己身材小的紧身裤,那就是神的降福!!";
			break;
		case 10007:
			message = "2别搞笑了~你们这帮压迫人的小子!!";
			break;

		case 10008:
			message = "9啊~你们城市最厉害的英雄队长?但是…怎么丢人显眼的只穿了个内衣就出来了!";
			break;
		case 10009:
			message = "1为了展示真正的时尚给你们这帮家伙,我才换上了我的可爱与力量服装来的.哼~所有的英雄都有苦衷的吧?";
			break;
		case 10010:
			message = "3别废话!!这是什么破时尚!!穿着三流的衣服还这么话多!!";
			break;
		case 10011:
			message = "1屁股套着紧身裤还敢侮辱我的时尚穿着!!你们这帮小配角还敢这么狂妄!!";
			break;
		case 10012:
			message = "3什么!!!谁都说达德利时装丑陋!!看来你也得穿上皇家紧身衣5号才能清醒一下";
			break;
		case 10013:
			message = "2真得清理干净了!!竟然还有这么没品位的衣服!!叫皇家这种名字.";
			break;
		case 10014:
			message = "1通过女性的身材曲线美,来表现女性的温柔可爱,";
			break;
		case 10015:
			message = "1用男性充满野性光芒的皮肤,展现男人的野性美.";
			break;
		case 10016:
			message = "1可以同时表现出这种合二为一极度高贵典雅引领流行风潮的,只能是可爱与力量.";
			break;
		case 10017:
			message = "3不要穿邋邋遢遢的衣服.";
			break;
		case 10018:
			message = "0呼~你看到这个衣服后也很想穿的样子啊!";
			break;
		case 10019:
			message = "3不是那样的啊!!你这家伙,在紧身裤的挤压下,会受到天神的赐予祝福啊!!";
			break;
		case 10100:
			message = "在冲刺时按5键可以对敌人进行冲刺攻击,最多可打出4连击,连击数越多攻击的伤害就越多,所以这是很独有的进攻技巧.";
			break;
		case 10101:
			message = "让敌人受到断子绝孙的攻击会是敌人进入定身状态,是很有用的攻击方法,但是对特定的敌人连续使用3次以上的话,可能会使敌人使用无敌反击,所以一定要小心使用.(通过表情符号可以提前知道反击的时间)";
			break;
		case 10102:
			message = "如来神掌因为是蓄力攻击,可以回避部分敌人的反击,虽然对敌人可造成大量伤害,但是它对远程攻击的敌人是无效的.";
			break;
		case 10103:
			message = "兔子蹬鸟直接将敌击凌空击飞,使自已和敌人短暂隔开一定距离.并且将增加一颗三连击星星.";
			break;
		case 10104:
			message = "狂战士根据画面上方的怒气值行变身,以压倒性的攻击打倒敌人的同时,恢复体力.但是除了移动,冲刺,攻击以外,不能进行其它活动.";
			break;
		case 10105:
			message = "利用体力进行猫王变身,可以不和敌人战斗而移动到其它位置使用道具.但是在这种状态下会一直消耗体力,所以不能进行攻击.";
			break;
		case 10106:
			message = "主人公一共将进行4次升级.每次升级时都会提升攻击力和体力上限,可以更轻易地消灭敌人.每当分数到80000, 200000, 400000, 1500000时就会自动升级.";
			break;
		case 10107:
			message = "游戏里出现的敌人,随出场顺序能力会越来越强,击倒他们得到的分数也将提高,在游戏中想不断得到‘三连击’的机会,难度也将增加.为了得到更多的分数,最重要的将是如何尽量缩短任务时间.";
			break;
		case 10108:
			message = "游戏中,出现来电等异常情况,游戏会自动存档.之后返回游戏可以在游戏内部菜单中选择继续或重新开始.";
			break;
		case 10109:
			message = "主角最多可以爬上3只小箱子的高度,可以通过攀挂的方法爬上去.而跳下同样或更高的高度,则有可能受伤或是直接挂掉.";
			break;

		case 11000:
			message = "1啊~怎么突然有个悬崖?把路挡住不能前行了.";
			break;

		case 11001:
			message = "3呼~现在再也没有,能妨害我们做喜欢做的事的人了吧?你是说用你那双小短腿跳不过去~哈哈哈哈哈.";
			break;

		case 11002:
			message = "1呼~你有点太瞧不起我了吧.";
			break;

		case 11003:
			message = "3什么?";
			break;

		case 11004:
			message = "1一开始的时候我以为这个游戏就是单纯的动作游戏呢!!!";
			break;
		case 11005:
			message = "3那...么...现在呢?";
			break;
		case 11006:
			message = "1呵~因为做过训练关,它让我知道了如何在游戏中更好的进行操作.过悬崖的方法也是从那知道的.";
			break;
		case 11007:
			message = "3什么!!!游戏策划这个叛徒!!";
			break;
		case 11008:
			message = "1呵呵~你太小瞧这个世界了.现在就要过来去了哦~!!";
			break;
		case 11009:
			message = "3嗯!!这样的话就不能全力攻击了!!";
			break;
		case 11010:
			message = "1呵呵~那应该怎么过去呢?";
			break;
		case 11011:
			message = "3啊...不是已经忘了吧?";
			break;
		case 11012:
			message = "1嗯…非要那么麻烦的读帮助吗?";
			break;
		case 11013:
			message = "3你这笨蛋!!利用箱子啊~~我说!!";
			break;
		case 11014:
			message = "0呵呵~这不是达德利的亲亲小打手吗?";
			break;
		case 11015:
			message = "3好恶心的表情-_-";
			break;


		case 20000:
			message = "英雄队长击败了众多外围打手,成功拯救出被强制穿上紧身裤的美女们.并对打手们进行可爱与力量流行风演说,之后信养与精神受到机大打击的他们,告诉了英雄队长一个秘密.在城市中一间酒吧内有秘密通道.还未拥有专属坐骑的英雄队长,只能一个人开始前往通向酒吧的地下铁";
			break;

		case 20001:
			message = "1嗯~只有乘坐地铁才能去那间酒吧.";
			break;

		case 20002:
			message = "4你就是英雄队长?";
			break;

		case 20003:
			message = "1噢喉~身材好棒的妞,你想干啥~!!";
			break;

		case 20004:
			message = "4天啊~时尚界的领军人物说话都是那么有感觉,好迷人.自我介绍一下,我就是达德利之王阁下忠实的拥护者舞娘.";
			break;

		case 20005:
			message = "1达德利之王那家伙连你这么漂亮的妞都毒害了!!但是你的衣服样式和你的工作不太相配吧.";
			break;

		case 20006:
			message = "4不是~不是那样的!!像你这种不懂紧身裤魅力的人,只在人们面前展养你那点小时尚,作为时尚界的领头人真是没有责任感的行动!!";
			break;

		case 20007:
			message = "2我的衣服怎么了?这可是当今男女老少全都合适,整个时尚界流行前五位中,最居人气的英雄队长推荐的在三大时装周里首屈一指的牌子货啊!!";
			break;

		case 20008:
			message = "4真能吹!!";
			break;

		case 20009:
			message = "2你这个连基本时尚都不了解的人竟敢对我的时尚感说三道四!!我一定要用我这件'可爱与力量',让你知道什么是真正的时尚!!";
			break;

		case 20010:
			message = "4天那~你根本不知道紧身裤时尚多么的有创意,我要让你知道它是多么帅气.呵~反正一定是我赢,为了让大腿着火,一定要让你穿着'皇家紧身衣5号'生活!!";
			break;

		case 20011:
			message = "0呵呵!对我的大腿根来说真是个好礼物啊.";
			break;

		case 20012:
			message = "4别...别想的那么美了!!";
			break;


		case 30000:
			message = "虽然英雄队长遭到了敌人的攻击,差点遇到危险,但是他勇于面对困难,最终击败敌人.并且也及时赶上了路过的地铁,有些疲惫的英雄队长上了地铁火车,之后到达了通往达德利之王秘密基地的小酒吧";
			break;

		case 30001:
			message = "1嗯~胳膊,腿,肩膀,简直是没有不酸的地方啊.当个英雄还真不容易啊.稍微休息一下,喝一杯的时间还是有的吧?服务员!!给我一杯双份山地烈酒~三成熟煎小牛排也给我来二份!!";
			break;

		case 30002:
			message = "5呼~真是选择了和您着装相配的食物啊.但是不幸的事,没有为您准备的山地烈酒.";
			break;

		case 30003:
			message = "1什么?哼~为什么不给我山地烈酒?";
			break;

		case 30004:
			message = "5这里是给那些懂得享受紧身裤的孩子,提供美味饮料的[紧身裤酒吧].这是我们老大的特别指示.";
			break;

		case 30005:
			message = "1又是达德利之王的手下?你现在还以为大腿被压迫很酷吧.";
			break;

		case 30006:
			message = "5嘿~比你肥胖的屁股好看多了.";
			break;

		case 30007:
			message = "2什么!!敢说我的屁股肥胖!!哪里肥胖!!";
			break;

		case 30008:
			message = "5只要看过你屁股的人都会觉得绝望,真差劲的线条!!";
			break;

		case 30009:
			message = "2别瞎说了!!别人看了我的屁股,怎么会绝望!!";
			break;

		case 30010:
			message = "5不~不~不~!!怎么说也要像我一样,有着俏丽的臀部才能给人们带来希望和梦想.";
			break;

		case 30011:
			message = "0呼~令人羡慕的臀部.";
			break;

		case 30012:
			message = "5不要羡慕了~屁股长在我身上!!";
			break;


		case 40000:
			message = "虽然是对手,但却拥有令人羡慕的臀部.甩掉了打手与舞娘的追击后,进入秘密通道的英雄队长来到了阴沉的地下室.黑暗的地下室里前方好像有什么东西在晃动,他感到了极度的恐慌";
			break;

		case 40001:
			message = "1那…那是什么?是不是鬼";
			break;

		case 40002:
			message = "6你认为真正的时尚是什么?";
			break;

		case 40003:
			message = "1你是谁!!是鬼?还是人?到…到底是什么,敢跟引领时尚风潮的英雄队长提这种问题?";
			break;

		case 40004:
			message = "6我来自天国.我能用紧身衣为展现男性之美…你也想成为男人吗?";
			break;

		case 40005:
			message = "2不,我就是男人了!!打生下来就是~!!";
			break;

		case 40006:
			message = "6我说的不是性别!!真正的男人,只有穿上了紧身衣,才会像我一样有着结实的肌肉!!!";
			break;

		case 40007:
			message = "2-_-,那根本就不跟是不是男人有关系~不要瞎说了!!";
			break;

		case 40008:
			message = "6你在逃避现实,真可怜…你害怕了…怕自己穿了紧身衣后不像男人…现实真是残酷啊.";
			break;

		case 40009:
			message = "1你才不是男人?穿着那样紧的变态-_-.";
			break;

		case 40010:
			message = "6呼~被我的美给迷倒了?不要学我!!只有我这样身材的人才能穿的这么时尚.";
			break;

		case 40011:
			message = "2谁学你~我不喜欢你的服装!!我有‘可爱与力量’!!";
			break;

		case 40012:
			message = "6呼~可怜的家伙.穿着那么破的衣服,还能骄傲.我要让你丢掉没用的自尊心~!!";
			break;

		case 40013:
			message = "0呼~你才是嫉妒了吧";
			break;

		case 40014:
			message = "6我才不会嫉妒呢!!";
			break;


		case 50000:
			message = "跟身体像石头一样硬的对手战斗时,战英雄队长感到了从来没有过的恐惧.恶党首领达德利之王,拥有着强大的力量和优秀的敏捷.英雄队长费了很大力气打倒了他,却可惜达德利之王逃跑的速度太过惊人,只能等待下次机会了.";
			break;

		case 50001:
			message = "1达德利之王~你在哪儿!!快出来!!!";
			break;

		case 50002:
			message = "7喂~喂~在别人家门口大喊大叫,不知道是没礼貌的事情吗?";
			break;

		case 50003:
			message = "2变态的恶党,还说什么礼貌~真是可笑!!";
			break;

		case 50004:
			message = "7呼~你会后悔的.这里是我的地盘,我的几十名追从者摆下铁桶阵.你完蛋了!!";
			break;

		case 50005:
			message = "1是吗?是长还是短,试一试才能知道.这次你跑不掉了!!";
			break;

		case 50006:
			message = "7哈哈~很有自信心吗!!好~这回我们做一次快乐的游戏?";
			break;

		case 50007:
			message = "0呼~太好了…可以开庆祝晚会了";
			break;

		case 50008:
			message = "7怎么可能呢!!!";
			break;


		case 55000:
			message = "2这都怪那些该死的紧身衣恶党,不断到来!!气死我了!!";
			break;

		case 55001:
			message = "3呼哈哈哈~是的!!我们是像火焰一样的存在!!";
			break;

		case 55002:
			message = "2都怪那个火焰,全身都出水泡了!!";
			break;

		case 55003:
			message = "3什么!!!敢侮辱大腿的压迫!!用大腿的压迫能感觉到满足感是神的恩赐!!";
			break;

		case 55004:
			message = "1神的礼物?那是可怕的灾难~你还不知道吗?";
			break;

		case 55005:
			message = "3呼~你小子真奇怪!!不喜欢紧身衣,为什么还穿着紧身衣?你的表情告诉我,你在乐在其中!!赶紧说!!";
			break;

		case 55006:
			message = "1你不用知道!!有时不知道真像也是个好事.告诉我你们的巢穴在哪,你就有机会穿上光荣的可爱与力量.";
			break;

		case 55007:
			message = "3我才不想穿那个衣服!!!";
			break;

		case 55008:
			message = "0呼~那么想穿的话,我真没办法";
			break;

		case 55009:
			message = "3不是那样!!你耳朵聋了!!";
			break;


		case 66000:
			message = "1爱的使者~!!我想问你一件事.";
			break;

		case 66001:
			message = "4嗯~我们是仇人,问我什么话.";
			break;

		case 66002:
			message = "1可是我真想知道!!";
			break;

		case 66003:
			message = "4嗯!那你说吧,想知道什么.";
			break;

		case 66004:
			message = "1想…想知道…";
			break;

		case 66005:
			message = "4快点说吧!!";
			break;

		case 66006:
			message = "1嗯…你分明是女人,可为什么受到断子绝孙攻击时会疼呢?";
			break;

		case 66007:
			message = "4嗯~这么明显的事,你还问~";
			break;

		case 66008:
			message = "2明…明显,那是什么话!!";
			break;

		case 66009:
			message = "4很简单.在那里受到了攻击,肯定有疼的理由.";
			break;

		case 66010:
			message = "2你…你不会是…男人吧!!!";
			break;

		case 66011:
			message = "4嘿~正确!!!";
			break;

		case 66012:
			message = "2那…那为什么要穿女人的衣服!!";
			break;

		case 66013:
			message = "4是我个人爱好?怎么样~我比女人还女人吧?哈哈哈";
			break;

		case 66014:
			message = "0呼~我也跟着做看看?";
			break;

		case 66015:
			message = "4你可别做!!!";
			break;


		case 110000:
			message = "2做为一个男人怎么可以偷袭!!!你觉得不害羞吗!!";
			break;

		case 110001:
			message = "4嗯~我为什么吵呢?还有看到我的样子还问什么,做为一个男人不害羞吗?";
			break;

		case 110002:
			message = "2哼~不要说那些没用的话!!你抛弃男人身的瞬间已经没有资格穿可爱与力量!!";
			break;

		case 110003:
			message = "4唉~我什么时候说过要穿那破衣服?我只喜欢性感的紧身衣!!";
			break;

		case 110004:
			message = "1真的吗!?";
			break;

		case 110005:
			message = "4是呀~!!";
			break;

		case 110006:
			message = "1你不会后悔吧?";
			break;

		case 110007:
			message = "4嗯~当然不会!!";
			break;

		case 110008:
			message = "1真的不后悔?";
			break;

		case 110009:
			message = "4说几次,你才能听明白~!!";
			break;

		case 110010:
			message = "0呼~其实内心想穿,但说不出口啊?";
			break;

		case 110011:
			message = "4真是无可就药了…";
			break;


		case 121000:
			message = "2舞娘!!你到底有没有心思战斗?你丑陋的舞步!!就到此为止吧!!";
			break;

		case 121001:
			message = "5为了让全世界的人都欣赏到美丽的舞步,只要我有一口气我就不能停止跳舞.";
			break;

		case 121002:
			message = "1可是看看你自己!!穿着绿颜色的紧身衣跳舞的样子…";
			break;

		case 121003:
			message = "5你先停止扭屁股舞吧!!";
			break;

		case 121004:
			message = "2哼~都被我的舞步给迷住了, 不是嘛!!";
			break;

		case 121005:
			message = "5那…谁会迷上那么丑陋的舞步!!还不如我的舞步呢…";
			break;

		case 121006:
			message = "2说什么呢~!!!不管是谁看到扭屁股舞,都想冲动的跟着跳的,这是人见人爱,充满希望的舞步.";
			break;

		case 121007:
			message = "5我不信-_-";
			break;

		case 121008:
			message = "0嗯~被发现了?";
			break;

		case 121009:
			message = "5当然了!!!";
			break;



		case 165000:
			message = "1舞娘!!可能是最后一次看到你跳舞了!!现在马上脱掉紧身衣,穿上'可爱与力量',我能放你一马!!";
			break;

		case 165001:
			message = "5不~我不会那么做的.我给你个机会穿上皇家紧身衣6号.";
			break;

		case 165002:
			message = "1皇家紧身衣6号!!不是5号吗?";
			break;

		case 165003:
			message = "5呼~这次开发的产品强化了压迫强度,特别是紧身衣的3大压迫部位的肩,股间,臀部.可以说是世上独一无二的衣服!!";
			break;

		case 165004:
			message = "1压迫股间还不够,这回连肩也!!太可恶了!!";
			break;

		case 165005:
			message = "5我再说一次,真正可怕的是你那令人绝望的屁股.";
			break;

		case 165006:
			message = "0呼~又羡慕我的屁股了…";
			break;

		case 165007:
			message = "5那是你的想法!!!";
			break;



		case 176000:
			message = "1你这个可恶的家伙!!";
			break;

		case 176001:
			message = "6呼~开口闭口说我可恶,你到底想说什么?";
			break;

		case 176002:
			message = "1别的家伙都崇拜我的强大攻击力.";
			break;

		case 176003:
			message = "6关我什么事?";
			break;

		case 176004:
			message = "2可是对你怎么攻击也没用!!甚至我看到了你满足的笑脸!!";
			break;
		case 176005:
			message = "6呼~结果还是……";
			break;

		case 176006:
			message = "1到底怎么忍受的?那是任何男人都不能忍受痛苦啊!!";
			break;

		case 176007:
			message = "6呼~我的身体没有不结实的部位.身体的各部位都锻炼的像金刚一样,所有的痛苦都能变成爽快感.";
			break;

		case 176008:
			message = "0呼~这样…";
			break;

		case 176009:
			message = "6别想利用我!!!";
			break;


		case 231000:
			message = "1唉~游戏进入到了下半部了.其实作为主人公,真不想开这样的玩笑,玩家们知道吗?";
			break;

		case 231001:
			message = "3呼~因为你是主人公对话多!!相对来说比重少的我们,算什么!!";
			break;

		case 231002:
			message = "4对了~我怎么做了男人的角色呢!!!";
			break;

		case 231003:
			message = "5对.每回我们都是你的玩具!!";
			break;

		case 231004:
			message = "6对.";
			break;

		case 231005:
			message = "7做为头目竟然比手下的对话少,我也理解不了!!";
			break;
		case 231006:
			message = "9对个屁!!身在福中不知福!!我做为女主角,游戏初期只能和几个不重要的角色对话,只能被捆在地上和站着,连衣服都不给换!!!太不公平了!!";
			break;

		case 231007:
			message = "0那你也是这游戏里唯一的女人~可以说是绿叶中的红花啊!!";
			break;
		case 231008:
			message = "9呼~好像是这样…";
			break;



		case 286000:
			message = "2达德利之王~我们决战吧!!";
			break;

		case 286001:
			message = "7好.我的老毛病慢性支气管炎也好了,还学了新的技能.分出胜负的时候就要到来了.";
			break;

		case 286002:
			message = "8别给输了找理由~今天将终结紧身衣的时代,‘可爱与力量’的时代到来了!!";
			break;

		case 286003:
			message = "7果真是这样吗?我想你死掉的话,也是要穿紧身衣吧?";
			break;

		case 286004:
			message = "2唉~安静!!!敢说这样的话!!!不会放过你的!!";
			break;

		case 286005:
			message = "7我陪你~!!";
			break;


		case 288000:
			message = "7唉……都是因为慢性支气管炎…";
			break;

		case 288001:
			message = "2狡猾的家伙~这次你要脱掉紧身衣,穿上可爱与力量了!!";
			break;

		case 288002:
			message = "7^^……";
			break;



		case 297000:
			message = "1咦?这是什么关卡?嘿,都希望看到我扭屁股舞吗?";
			break;

		case 297001:
			message = "7那是你的想法!!不想看到那么丑陋的舞.";
			break;

		case 297002:
			message = "1你又是谁?啊~你要在这舞台上跳舞吗?穿着这样的衣服跳舞,不是变态是什么.";
			break;

		case 297003:
			message = "7谁是变态!!我这么努力都是为了让人们了解紧身衣的魅力!!我就是达德利之王.";
			break;

		case 297004:
			message = "1什么!!你就是让我难堪的达德利之王!!";
			break;

		case 297005:
			message = "7呼~是的.你也像别人一样,开始慢慢了解紧身衣的魅力了吧.";
			break;

		case 297006:
			message = "2闭嘴~城市里出现穿着紧身衣的人,看着那些人痛苦,你不心疼吗!!";
			break;

		case 297007:
			message = "7那只是一时的痛苦.到最后能感觉到只有快乐!!";
			break;

		case 297008:
			message = "1闭嘴!!不想看到穿着紧身衣跳舞的样子!!该结束了!!";
			break;

		case 297009:
			message = "7还是说服不了你.没办法只能把你变成,穿紧身衣的奴隶了……";
			break;

		case 297010:
			message = "0呼~不错的想法!";
			break;

		case 297011:
			message = "7做为英雄不能有那样的反应!!";
			break;


		case 299000:
			message = "7哼…怎么会…紧身衣怎么会被可爱与力量击败……这一定是因为我的慢性支气管炎,绝不是因为紧身衣.";
			break;

		case 299001:
			message = "2不要装病了!!!-_-";
			break;

		case 299002:
			message = "7你不信我也没办法.可是……又开始疼了……";
			break;

		case 299003:
			message = "1哼~狡猾的家伙!!";
			break;

		case 299004:
			message = "7既然这样了,胜负要到下一回了.下次去我的总部吧~在那里分胜负.当然你要活到那个时候~哈哈.";
			break;

		case 299005:
			message = "1切~废话真多,小心你自己的身体吧.";
			break;

		case 330000:
			message = "1臭小子们~没时间跟你们玩了!!快说出你们老窝在哪儿!";
			break;

		case 330001:
			message = "3哼~打不死也不说!!你别做梦了~!!";
			break;

		case 330002:
			message = "2臭小子!!让你尝尝我的厉害!!";
			break;

		case 330003:
			message = "3该尝厉害的不是我,而是你这家伙!!尝尝我们金牌打手的厉害吧!!";
			break;

		case 330004:
			message = "2穿着紧身衣不怕冻死吗!!!小心哦!!";
			break;

		case 330005:
			message = "3小子~你去死吧!!";
			break;

		case 330006:
			message = "1呼~你们一起上也不是我的对手.";
			break;

		case 330007:
			message = "3哈哈~一起上48个人还差不多?";
			break;

		case 330008:
			message = "0哎哎~好怕呀……";
			break;

		case 330009:
			message = "3别装了~刚才还说大话呢!!!";
			break;

		case 341000:
			message = "2我赢了!!呼哈哈哈哈哈哈哈哈哈哈哈哈";
			break;

		case 341001:
			message = "4没…没想到英雄队长这么厉害.";
			break;

		case 341002:
			message = "2坐地下铁去你们的老巢?";
			break;

		case 341003:
			message = "4呼~虽然我挡不住你,可是我不会让你就这么去的!!";
			break;

		case 341004:
			message = "1咦?我不需要男女之间的爱情!!";
			break;

		case 341005:
			message = "4不是的~你这个傻子!!";
			break;

		case 341006:
			message = "1那是什么?";
			break;

		case 341007:
			message = "4你去做地下铁之前会被墙挤死……";
			break;

		case 341008:
			message = "1墙壁也挡不了我前进的步伐!!突破所有难关,才能成为真正的英雄~!!";
			break;

		case 341009:
			message = "4皱着眉头还说大话呢……";
			break;

		case 341010:
			message = "0呼~这就是我的魅力……";
			break;

		case 341011:
			message = "4不要摆那个脸了!!!";
			break;

		case 352000:
			message = "1哈哈哈~这下知道我是真正的男人了吧!!";
			break;

		case 352001:
			message = "6切~赢了我,就这么骄傲,算什么英雄!!";
			break;

		case 352002:
			message = "2哼~快要死了,还装男子汉…失败者…我才是真正的男子汉!!";
			break;

		case 352003:
			message = "6那你证明看看!!";
			break;

		case 352004:
			message = "1怎么证明!!脱裤子给你看吗!!";
			break;

		case 352005:
			message = "6这个秘密通道里关押着无数的美女.规定的时间内躲过我们的攻击救出12名美女,我就承认你是男子汉!!";
			break;

		case 352006:
			message = "0呼~太简单了……";
			break;

		case 352007:
			message = "6真是太简单了!!!";
			break;

		default:
			// Any id without its own case falls back to this string.
			message = "2哈哈哈！";
			break;

		}

		return message;
	}

}
