/*
 * Implementers write their info block to the given PrintWriter.
 */
package spirit;

import java.io.PrintWriter;

public interface KBaseInfoBlock {

	public abstract void exportInfoBlock(PrintWriter out);

}
