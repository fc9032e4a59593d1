package spirit;

import java.io.LineNumberReader;
import java.io.Reader;

/**
 * LineNumberReader with a position query. The position is currently
 * always reported as 0.
 */
 
class PosReader extends LineNumberReader {

	/**
	 * Line counting is inherited from LineNumberReader unchanged.
	 */
	PosReader(Reader r) throws Exception {
		super(r);
	}

	int getPos() {
		return 0;
	}
}
