/*
 * Encodes ARGB pixels as a PNG. toPNG lays out the filtered rows and wraps them in a zlib stream
 * of stored blocks with an Adler-32 trailer. It then writes the signature and the IHDR, IDAT and
 * IEND chunks through writeChunk, which adds each chunk's length and CRC-32. setInt writes every
 * integer big-endian.
 */
import java.io.ByteArrayOutputStream;

// PNG encoder: 8-bit RGBA, the zlib stream in stored (uncompressed) deflate blocks
public class PNG {

	static final byte[] SIGNATURE = { (byte) 137, 80, 78, 71, 13, 10, 26, 10 };
	/**
	 * Byte-indexed CRC-32 table, filled once in the static block.
	 */
	static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
			CRC_TABLE[n] = c;
		}
	}

	public static byte[] toPNG(int width, int height, int[] argb) {
		// each row: filter type 0, then R, G, B, A of each pixel
		byte[] raw = new byte[height * (width * 4 + 1)];
		int p = 0;
		for (int y = 0; y < height; y++) {
			raw[p++] = 0;
			for (int x = 0; x < width; x++) {
				int c = argb[y * width + x];
				raw[p++] = (byte) (c >> 16);
				raw[p++] = (byte) (c >> 8);
				raw[p++] = (byte) c;
				// Alpha moves from the top byte of the int to the last place in the pixel.
				raw[p++] = (byte) (c >> 24);
			}
		}

		ByteArrayOutputStream zlib = new ByteArrayOutputStream();
		zlib.write(0x78);
		zlib.write(0x01);
		int off = 0;
		do {
			// A stored block holds at most 65535 bytes. For example, a 200×200 image gives 200×801
			// = 160200 raw bytes, split into 65535 + 65535 + 29130, and only the last block is
			// marked final.
			int len = Math.min(65535, raw.length - off);
			zlib.write(off + len == raw.length ? 1 : 0);
			zlib.write(len & 0xff);
			zlib.write(len >> 8);
			// The length is followed by its ones' complement, low byte first, as stored blocks
			// require.
			zlib.write(~len & 0xff);
			zlib.write((~len >> 8) & 0xff);
			zlib.write(raw, off, len);
			off += len;
		} while (off < raw.length);
		// Adler-32 of the uncompressed rows, written big-endian after the last block.
		int a = 1, b = 0;
		for (int i = 0; i < raw.length; i++) {
			a = (a + (raw[i] & 0xff)) % 65521;
			b = (b + a) % 65521;
		}
		writeInt(zlib, (b << 16) | a);

		byte[] header = new byte[13];
		setInt(header, 0, width);
		setInt(header, 4, height);
		header[8] = 8; // bit depth
		header[9] = 6; // colour type RGBA

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(SIGNATURE, 0, SIGNATURE.length);
		writeChunk(out, "IHDR", header);
		writeChunk(out, "IDAT", zlib.toByteArray());
		writeChunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] chunk = new byte[data.length + 12];
		setInt(chunk, 0, data.length);
		for (int i = 0; i < 4; i++)
			chunk[4 + i] = (byte) type.charAt(i);
		System.arraycopy(data, 0, chunk, 8, data.length);
		// the CRC covers the type and the data
		int crc = 0xffffffff;
		for (int i = 4; i < data.length + 8; i++)
			crc = CRC_TABLE[(crc ^ chunk[i]) & 0xff] ^ (crc >>> 8);
		setInt(chunk, data.length + 8, ~crc);
		out.write(chunk, 0, chunk.length);
	}

	static void writeInt(ByteArrayOutputStream out, int v) {
		byte[] b = new byte[4];
		setInt(b, 0, v);
		out.write(b, 0, 4);
	}

	static void setInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}
}
