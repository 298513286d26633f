/*
 * Each instance owns one LameEncoder, which init creates and destroy closes. If encode runs before
 * init, it creates that encoder with one channel, 32000 Hz and 128 kbps. convert builds and closes
 * its own encoder and ends with encodeFinish, while encode keeps its encoder open from call to
 * call and never calls encodeFinish.
 */
package stubs.natives;

import com.example.mp3encodedemo.JNIMp3Encode;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library "mp3lame" behind JNIMp3Encode: the encoding is handed on to
 * jump3r (de.sciss:jump3r), a pure-Java port of LAME. Input is signed 16-bit little-endian PCM
 * with the channel count and sample rate given to init, output a constant-bit-rate MP3 stream.
 */
@Implements(JNIMp3Encode.class)
public class ShadowJNIMp3Encode {

	private int channels = 1;
	private int sampleRate = 32000;
	private int bitRate = 128;
	private LameEncoder encoder;

	@Implementation
	protected void init(int channels, int samplerate, int brate) {
		this.channels = channels;
		this.sampleRate = samplerate;
		this.bitRate = brate;
		destroy();
		encoder = newEncoder();
	}

	private LameEncoder newEncoder() {
		AudioFormat pcm = new AudioFormat(sampleRate, 16, channels, true, false);
		return new LameEncoder(pcm, bitRate, channels == 1 ? LameEncoder.CHANNEL_MODE_MONO
				: LameEncoder.CHANNEL_MODE_JOINT_STEREO, LameEncoder.QUALITY_MIDDLE, false);
	}

	@Implementation
	protected byte[] encode(short[] bufferLeft, int samples) {
		if (encoder == null) {
			encoder = newEncoder();
		}
		int n = Math.min(samples, bufferLeft.length);
		byte[] pcm = new byte[n * 2];
		for (int i = 0; i < n; i++) {
			pcm[2 * i] = (byte) bufferLeft[i];
			pcm[2 * i + 1] = (byte) (bufferLeft[i] >> 8);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		encodeChunks(encoder, pcm, pcm.length, out);
		return out.toByteArray();
	}

	@Implementation
	protected void convert(String inPath, String outPath) {
		LameEncoder lame = newEncoder();
		try (InputStream in = new FileInputStream(inPath); OutputStream out = new FileOutputStream(outPath)) {
			byte[] pcm = new byte[lame.getPCMBufferSize()];
			int len;
			while ((len = in.read(pcm)) > 0) {
				encodeChunks(lame, pcm, len - len % 2, out);
			}
			byte[] mp3 = new byte[lame.getMP3BufferSize()];
			out.write(mp3, 0, lame.encodeFinish(mp3));
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			lame.close();
		}
	}

	@Implementation
	protected void destroy() {
		if (encoder != null) {
			encoder.close();
			encoder = null;
		}
	}

	private static void encodeChunks(LameEncoder lame, byte[] pcm, int length, OutputStream out) {
		int chunk = lame.getPCMBufferSize();
		byte[] mp3 = new byte[lame.getMP3BufferSize()];
		try {
			for (int off = 0; off < length; off += chunk) {
				int n = lame.encodeBuffer(pcm, off, Math.min(chunk, length - off), mp3);
				out.write(mp3, 0, n);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
