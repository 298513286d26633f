/*
 * Parses a GIF byte stream into full-canvas ARGB Bitmaps, each paired with its delay. read()
 * resets state, reads the header, screen descriptor and global color table, then readContents
 * walks the block stream. A graphic control extension stores disposal, transparency and delay for
 * the next image. An image descriptor triggers readImage, which picks a color table, LZW-decodes
 * color indices into pixels and has composeFrame paint them over what the previous frame left.
 * saveFrameState then records this frame's rectangle and disposal for the next composeFrame.
 * Errors stay in status and end the loop; getFrame and getDelay read results afterwards.
 */
package me.evtatia.app.util;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

/**
 * Decodes a GIF stream into one or more frames.
 */

public class GifDecoder {

	/** File read status: No errors. */
	public static final int STATUS_OK = 0;

	/** File read status: Error decoding file (may be partially decoded) */
	public static final int STATUS_FORMAT_ERROR = 1;

	/** File read status: Unable to open source. */
	public static final int STATUS_OPEN_ERROR = 2;

	/** Size of the LZW prefix and suffix tables. */
	protected static final int MAX_STACK_SIZE = 4096;

	/**
	 * Stream that every read helper pulls from; only read() assigns it.
	 */
	protected InputStream input;
	/**
	 * Errors stay set: once any reader sets STATUS_FORMAT_ERROR, hasError() stops readContents and
	 * readImage before they go further.
	 */
	protected int status;

	protected int canvasWidth, canvasHeight;
	protected boolean hasGlobalColorTable;
	protected int globalColorTableSize;
	protected int[] globalColorTable;
	protected int[] localColorTable;
	/**
	 * The table readImage chose for the current frame. composeFrame indexes it with raw pixel
	 * bytes, and every table is 256 long, so any byte 0..255 stays in range.
	 */
	protected int[] activeColorTable;
	protected int backgroundColorIndex;
	protected int backgroundColor;
	/**
	 * Copy of backgroundColor taken in saveFrameState, used to clear the previous frame's
	 * rectangle under disposal 2.
	 */
	protected int fillColor;
	protected int pixelAspect; // not used
	protected boolean hasLocalColorTable;
	protected boolean interlaced;
	protected int localColorTableSize;
	protected int frameX; // frame position in gif screen
	protected int frameY; // frame position in gif screen
	protected int frameWidth;
	protected int frameHeight;

	/**
	 * One color-index byte per frame pixel, rows of frameWidth in stream order; reused across
	 * frames while large enough.
	 */
	protected byte[] pixels; // GIF pixel data
	protected byte[] pixelStack; // pixel stack for decoding
	/**
	 * LZW string table: the string for a code is the string of prefix[code] followed by
	 * suffix[code].
	 */
	protected short[] prefix;
	protected byte[] suffix;

	protected Bitmap currentImage; // current frame
	protected Bitmap previousFrame;

	/**
	 * Disposal method of the frame drawn before the current one, read by composeFrame.
	 */
	protected int lastDisposal = 0;

	/**
	 * Overwritten from the NETSCAPE2.0 loop sub-block.
	 */
	protected int loopCount = 1; // iterations; 0 = repeat forever

	/**
	 * Holds the data bytes of one sub-block, at most 255; the length byte itself is not stored
	 * here.
	 */
	protected byte[] block = new byte[256]; // current data block
	protected int blockSize = 0; // block size

	// last graphic control extension info
	protected int disposalMethod = 0;
	/**
	 * Rectangle of the previous frame, which disposal 2 fills in composeFrame.
	 */
	protected int lastX;
	protected int lastY;
	protected int lastWidth;
	protected int lastHeight;
	protected boolean transparency = false; // use transparent color
	protected int delay = 0; // delay in milliseconds
	protected int transparentIndex; // transparent color index

	/**
	 * Incremented only after a frame decodes without error, so it always equals frames.size().
	 */
	protected int frameCount;

	protected Vector<Frame> frames; // frames read from current file

	/**
	 * Pairs a fully composed canvas bitmap with its delay in milliseconds.
	 */
	private static class Frame {
		public Bitmap image;
		public int delay;

		public Frame(Bitmap image, int delay) {
			this.image = image;
			this.delay = delay;
		}
	}

	/**
	 * Gets the delay time in milliseconds associated with the given frame.
	 * 
	 */
	public int getDelay(int n) {
		// The result goes through the shared delay field that holds the pending graphic-control
		// delay, so call this only after read() returns. Out-of-range n gives -1.
		delay = -1;
		if ((n >= 0) && (n < frameCount)) {
			delay = frames.elementAt(n).delay;
		}
		return delay;
	}

	/**
	 * Gets the number of frames read from file.
	 * 
	 */
	public int getFrameCount() {
		return frameCount;
	}

	/**
	 * Creates new frame image from current data (and previous frames as
	 * specified by their disposition codes).
	 */
	protected void composeFrame() {
		// Java zero-fills the array, so any pixel nothing writes ends up fully transparent.
		int[] dest = new int[canvasWidth * canvasHeight]; // transparency
															// default

		/* Copied from previous frame */
		if (lastDisposal > 0) {
			// Disposal 3 reaches back in the list. frameCount already counts the current frame, so
			// with frameCount 4, n goes 2 then 1 and frame index 1 is copied. With frameCount 3 or
			// less, previousFrame becomes null and nothing is copied.
			if (lastDisposal == 3) {
				// use image two frames before
				int n = frameCount - 2;
				if (n > 0) {
					n--;
					previousFrame = getFrame(n);
				} else {
					previousFrame = null;
				}
			}

			// For disposal 1 this is the last composed frame set by saveFrameState, so unchanged
			// pixels carry over.
			if (previousFrame != null) {
				previousFrame.getPixels(dest, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
				/* Fill background color */
				if (lastDisposal == 2) {
					// fill last image rect area with background color
					int c = 0;
					// The current frame's transparency flag decides the fill: when it is set, the
					// cleared area stays 0, which is transparent.
					if (!transparency) {
						c = fillColor;
					}
					for (int i = 0; i < lastHeight; i++) {
						int fillLine = lastY + i;
						// Rows past the canvas bottom stop the fill. Columns are clipped at the
						// right edge: lastX 90, lastWidth 20 and canvasWidth 100 fill columns 90
						// to 99.
						if (fillLine >= canvasHeight) {
							break;
						}
						int n1 = fillLine * canvasWidth + lastX;
						int n2 = fillLine * canvasWidth + Math.min(lastX + lastWidth, canvasWidth);
						for (int k = n1; k < n2; k++) {
							dest[k] = c;
						}
					}
				}
			}
		}

		/* Copied from current data */
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < frameHeight; i++) {
			int line = i;
			if (interlaced) {
				if (iline >= frameHeight) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
					}
				}
				line = iline;
				iline += inc;
			}
			line += frameY;
			if (line < canvasHeight) {
				int k = line * canvasWidth;
				int dx = k + frameX; // start of line in dest
				int dlim = dx + frameWidth; // end of dest line
				// Clips the frame row at the canvas's right edge, so pixels past it are dropped
				// rather than wrapping into the next row.
				if ((k + canvasWidth) < dlim) {
					dlim = k + canvasWidth; // past dest edge
				}
				int sx = i * frameWidth; // start of line in source
				while (dx < dlim) {
					// map color and insert in destination
					int index = ((int) pixels[sx++]) & 0xff;
					int c = activeColorTable[index];
					// A color of 0 is the transparent index that readImage zeroed. Skipping it
					// lets the pixel copied from the previous frame show through.
					if (c != 0) {
						dest[dx] = c;
					}
					dx++;
				}
			}
		}

		// Replaces the blank bitmap readImage created just before this call.
		currentImage = Bitmap.createBitmap(dest, canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Gets the image contents of frame n.
	 * 
	 */
	public Bitmap getFrame(int n) {
		Bitmap im = null;
		if (frameCount <= 0)
			;
		else {
			// Indexes wrap, so with 3 frames n = 5 returns frame 2.
			n = n % frameCount;
			im = frames.elementAt(n).image;
		}
		return im;
	}

	/**
	 * Reads GIF image from stream
	 * 
	 * @param is
	 *            stream containing GIF file.
	 * @return read status code (0 = no errors)
	 */
	public int read(InputStream is) {
		// Resets status, the frame list and both color tables before parsing.
		init();
		if (is != null) {
			input = is;
			readHeader();
			if (!hasError()) {
				readContents();
				if (frameCount < 0) {
					status = STATUS_FORMAT_ERROR;
				}
			}
		} else {
			status = STATUS_OPEN_ERROR;
		}
		// The stream is closed whatever the status, and exceptions from close() are ignored.
		try {
			is.close();
		} catch (Exception e) {
		}
		return status;
	}

	/**
	 * Decodes LZW image data into pixel array.
	 */
	protected void decodeLzw() {
		// Marks that no previous code exists, so the first code after a clear is emitted directly.
		int nullCode = -1;
		int npix = frameWidth * frameHeight;
		int available, clear, code_mask, code_size, end_of_information, in_code, old_code, bits, code, count, i, datum, data_size, first, top, bi, pi;

		if ((pixels == null) || (pixels.length < npix)) {
			pixels = new byte[npix]; // allocate new pixel array
		}
		if (prefix == null) {
			prefix = new short[MAX_STACK_SIZE];
		}
		if (suffix == null) {
			suffix = new byte[MAX_STACK_SIZE];
		}
		if (pixelStack == null) {
			pixelStack = new byte[MAX_STACK_SIZE + 1];
		}

		// Initialize GIF data stream decoder.
		data_size = readByte();
		// Limiting data_size to 11 keeps code_size at 12 bits or fewer, which fits the 4096-entry
		// tables.
		if (data_size < 0 || data_size > 11) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// With data_size 8: clear is 256, end-of-information 257, the first free code 258, and
		// codes start at 9 bits with mask 511.
		clear = 1 << data_size;
		end_of_information = clear + 1;
		available = clear + 2;
		old_code = nullCode;
		code_size = data_size + 1;
		code_mask = (1 << code_size) - 1;
		// Root codes stand for themselves: one byte with no prefix.
		for (code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		// Decode GIF pixel stream.
		datum = bits = count = first = top = pi = bi = 0;
		for (i = 0; i < npix;) {
			// top == 0 means the pixel stack is empty and a new code must be decoded; otherwise
			// the next pixel is simply popped.
			if (top == 0) {
				if (bits < code_size) {
					// Load bytes until there are enough bits for a code.
					if (count == 0) {
						// Read a new data block.
						count = readBlock();
						// A zero-length sub-block or end of stream ends decoding; the clearing
						// loop after this loop fills the pixels not yet written.
						if (count <= 0) {
							break;
						}
						bi = 0;
					}
					// Bytes are packed little-endian: each new byte goes above the bits held, and
					// codes are taken from the low end.
					datum += (((int) block[bi]) & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				// Get the next code.
				code = datum & code_mask;
				datum >>= code_size;
				bits -= code_size;
				// Interpret the code
				if ((code > available) || (code == end_of_information)) {
					break;
				}
				if (code == clear) {
					// Reset decoder.
					code_size = data_size + 1;
					code_mask = (1 << code_size) - 1;
					available = clear + 2;
					old_code = nullCode;
					continue;
				}
				// The first code after a clear is a root, so it is output as is and becomes
				// old_code.
				if (old_code == nullCode) {
					pixelStack[top++] = suffix[code];
					old_code = code;
					first = code;
					continue;
				}
				in_code = code;
				// A code not yet in the table can only be old_code's string plus its own first
				// byte, so that byte is pushed and old_code's chain is expanded.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = old_code;
				}
				// Following the prefix chain pushes suffixes last to first. Popping the stack
				// later gives them back in forward order.
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				// The root reached is the string's first byte, which also ends the new table
				// entry.
				first = ((int) suffix[code]) & 0xff;
				// Add a new string to the string table,
				if (available >= MAX_STACK_SIZE) {
					break;
				}
				pixelStack[top++] = (byte) first;
				prefix[available] = (short) old_code;
				suffix[available] = (byte) first;
				available++;
				// When the next free code reaches a power of two, codes grow by one bit. With
				// available 512 and mask 511, code_size becomes 10 and the mask 511 + 512 = 1023.
				if (((available & code_mask) == 0) && (available < MAX_STACK_SIZE)) {
					code_size++;
					code_mask += available;
				}
				old_code = in_code;
			}
			// Pop a pixel off the pixel stack.
			top--;
			pixels[pi++] = pixelStack[top];
			i++;
		}
		// Pixels the stream did not supply get index 0.
		for (i = pi; i < npix; i++) {
			pixels[i] = 0; // clear missing pixels
		}

	}

	/**
	 * Returns true if an error was encountered during reading/decoding
	 */
	protected boolean hasError() {
		return status != STATUS_OK;
	}

	/**
	 * Initializes or re-initializes reader
	 */
	protected void init() {
		status = STATUS_OK;
		frameCount = 0;
		frames = new Vector<Frame>();
		globalColorTable = null;
		localColorTable = null;
	}

	/**
	 * Reads a single byte from the input stream.
	 */
	protected int readByte() {
		// At end of stream InputStream.read returns -1 and no error is set; only an exception sets
		// STATUS_FORMAT_ERROR.
		int curByte = 0;
		try {
			curByte = input.read();
		} catch (Exception e) {
			status = STATUS_FORMAT_ERROR;
		}
		return curByte;
	}

	/**
	 * Reads next variable length block from input.
	 * 
	 * @return number of bytes stored in "buffer"
	 */
	protected int readBlock() {
		// A sub-block is a length byte followed by that many bytes. read() may return fewer bytes
		// than asked, so it loops until the block is full or the stream ends. A zero length, or -1
		// at end of stream, returns 0.
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				int count = 0;
				while (n < blockSize) {
					count = input.read(block, n, blockSize - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	/**
	 * Reads color table as 256 RGB integer values
	 * 
	 * @param ncolors
	 *            int number of colors to read
	 * @return int array containing 256 colors (packed ARGB with full alpha)
	 */
	protected int[] readColorTable(int ncolors) {
		// Three bytes per color. The result always has 256 entries, so unused slots are 0. Bytes
		// 0x10, 0x20, 0x30 become 0xFF102030.
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		int n = 0;
		try {
			n = input.read(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (n < nbytes) {
			status = STATUS_FORMAT_ERROR;
		} else {
			tab = new int[256]; // max size to avoid bounds checks
			int i = 0;
			int j = 0;
			while (i < ncolors) {
				int r = ((int) c[j++]) & 0xff;
				int g = ((int) c[j++]) & 0xff;
				int b = ((int) c[j++]) & 0xff;
				tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return tab;
	}

	/**
	 * Main file parser. Reads GIF content blocks.
	 */
	protected void readContents() {
		// read GIF file content blocks
		boolean done = false;
		// Runs until the trailer byte or the first error.
		while (!(done || hasError())) {
			int code = readByte();
			switch (code) {

			case 0x2C: // image separator
				readImage();
				break;

			case 0x21: // extension
				code = readByte();
				switch (code) {
				case 0xf9: // graphics control extension
					readGraphicControl();
					break;

				case 0xff: // application extension
					readBlock();
					String app = "";
					// The application identifier is the first 11 bytes of the extension's first
					// sub-block.
					for (int i = 0; i < 11; i++) {
						app += (char) block[i];
					}
					// Only the NETSCAPE2.0 extension is parsed, for its loop count; other
					// application data is skipped up to its terminator.
					if (app.equals("NETSCAPE2.0")) {
						readNetscapeExtension();
					} else {
						skipBlock(); // don't care
					}
					break;

				default: // uninteresting extension
					skipBlock();
				}
				break;

			case 0x3b: // terminator
				done = true;
				break;

			default:
				// Any other byte, including -1 at end of stream, is a format error and ends the
				// loop.
				status = STATUS_FORMAT_ERROR;
			}
		}
	}

	/**
	 * Reads Graphics Control Extension values
	 */
	protected void readGraphicControl() {
		readByte(); // block size
		int packed = readByte(); // packed fields
		// Disposal sits in bits 2 to 4. A value of 0 is treated as 1, so composeFrame keeps the
		// previous image.
		disposalMethod = (packed & 0x1c) >> 2; // disposal method
		if (disposalMethod == 0) {
			disposalMethod = 1; // elect to keep old image if discretionary
		}
		transparency = (packed & 1) != 0;
		// Delay is stored in hundredths of a second: 10 becomes 100 ms.
		delay = readShort() * 10; // delay in milliseconds
		transparentIndex = readByte(); // transparent color index
		readByte(); // block terminator
	}

	/**
	 * Reads GIF file header information.
	 */
	protected void readHeader() {
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) readByte();
		}
		// Only the "GIF" signature is checked; the three version characters are ignored.
		if (!id.startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}

		readScreenDescriptor();
		// Rejects empty canvases and sizes whose pixel count would overflow the int array
		// composeFrame allocates.
		if (canvasWidth <= 0 || canvasHeight <= 0
				|| (long) canvasWidth * canvasHeight > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		if (hasGlobalColorTable && !hasError()) {
			globalColorTable = readColorTable(globalColorTableSize);
			// A background index outside the table leaves backgroundColor unchanged.
			if (globalColorTable != null && backgroundColorIndex >= 0
					&& backgroundColorIndex < globalColorTable.length) {
				backgroundColor = globalColorTable[backgroundColorIndex];
			}
		}
	}

	/**
	 * Reads next frame image
	 */
	protected void readImage() {
		int packed, tempColor = 0;
		frameX = readShort(); // (sub)image position & size
		frameY = readShort();
		frameWidth = readShort();
		frameHeight = readShort();
		// readShort gives -1 at end of stream, so negative values and areas that would overflow
		// npix are rejected.
		if (frameX < 0 || frameY < 0 || frameWidth < 0 || frameHeight < 0
				|| (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}

		packed = readByte();
		hasLocalColorTable = (packed & 0x80) != 0; // 1 - local color table flag
		// 2 - interlace flag
		// 3 - sort flag
		// 4-5 - reserved
		localColorTableSize = (int) Math.pow(2, (packed & 0x07) + 1); // 6-8 - local color table size

		interlaced = (packed & 0x40) != 0;

		if (hasLocalColorTable) {
			localColorTable = readColorTable(localColorTableSize);
			activeColorTable = localColorTable;
		} else {
			activeColorTable = globalColorTable;
			// When the global table is used and the background index equals the transparent index,
			// the background becomes 0, so a disposal-2 clear comes out transparent.
			if (backgroundColorIndex == this.transparentIndex) {
				this.backgroundColor = 0;
			}
		}
		if (activeColorTable == null) {
			status = STATUS_FORMAT_ERROR;
		}
		if (hasError()) {
			return;
		}
		// The transparent entry is zeroed so composeFrame skips those pixels. It is restored after
		// composing because the global table is shared by later frames.
		boolean hasTransparentIndex = transparency && transparentIndex >= 0
				&& transparentIndex < activeColorTable.length;
		if (hasTransparentIndex) {
			tempColor = activeColorTable[transparentIndex];
			activeColorTable[transparentIndex] = 0;
		}

		decodeLzw();
		// Consumes any sub-blocks left after the LZW data, up to the zero terminator, so
		// readContents resumes at a block introducer.
		skipBlock();
		
		if (hasError()) {
			return;
		}

		// frameCount must rise before composeFrame, whose disposal-3 lookup counts the current
		// frame.
		frameCount++;
		currentImage = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		composeFrame();
		frames.addElement(new Frame(currentImage, delay));
		
		if(hasTransparentIndex){
			activeColorTable[transparentIndex] = tempColor;
		}

		// Runs after the frame is stored, so the next frame sees this one as its predecessor.
		saveFrameState();
	}

	/**
	 * Reads Logical Screen Descriptor
	 */
	protected void readScreenDescriptor() {
		// Canvas size, then the packed flags, background index and aspect byte, in stream order.
		canvasWidth = readShort(); // logical screen size
		canvasHeight = readShort();
		int packed = readByte();
		hasGlobalColorTable = (packed & 0x80) != 0; // 1 : global color table flag
		// 2-4 : color resolution
		// 5 : gct sort flag
		globalColorTableSize = 2 << (packed & 7); // 6-8 : gct size
		backgroundColorIndex = readByte(); // background color index
		pixelAspect = readByte(); // pixel aspect ratio
	}

	/**
	 * Reads Netscape extenstion to obtain iteration count
	 */
	protected void readNetscapeExtension() {
		do {
			readBlock();
			// Sub-block id 1 holds a little-endian loop count: bytes 0x00, 0x00 give 0, meaning
			// repeat forever.
			if (block[0] == 1) {
				// loop count sub-block
				int b1 = ((int) block[1]) & 0xff;
				int b2 = ((int) block[2]) & 0xff;
				loopCount = (b2 << 8) | b1;
			}
		} while ((blockSize > 0) && !hasError());
	}

	/**
	 * Reads next 16-bit value, LSB first
	 */
	protected int readShort() {
		// read 16-bit value, LSB first
		return readByte() | (readByte() << 8);
	}

	/**
	 * Resets frame state for reading next image.
	 */
	protected void saveFrameState() {
		// Clears the graphic-control fields after copying them, so an image with no extension of
		// its own gets no transparency, delay 0 and disposal 0.
		lastDisposal = disposalMethod;
		lastX = frameX;
		lastY = frameY;
		lastWidth = frameWidth;
		lastHeight = frameHeight;

		previousFrame = currentImage;
		fillColor = backgroundColor;
		disposalMethod = 0;
		transparency = false;
		delay = 0;
		localColorTable = null;
	}

	/**
	 * Skips variable length blocks up to and including next zero length block.
	 */
	protected void skipBlock() {
		// Reads sub-blocks until a zero-length one ends the sequence or an error occurs.
		do {
			readBlock();
		} while ((blockSize > 0) && !hasError());
	}

}
