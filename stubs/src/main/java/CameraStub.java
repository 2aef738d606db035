import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Stand-in for the phone camera, which the emulator lacks. A "snapshot" is the PNG file named at
 * start by the system property scanner.picture (java -Dscanner.picture=/path/code.png ...), handed
 * over as the bytes a camera snapshot would give; null when none is named or it cannot be read.
 */
public class CameraStub {
	public static byte[] snapshot() {
		String name = System.getProperty("scanner.picture");
		if (name == null) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
