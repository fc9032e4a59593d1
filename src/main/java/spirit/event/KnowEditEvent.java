package spirit.event;

import java.io.File;
import java.util.EventObject;

import spirit.KBase;

/**
 * An edit of the knowledge base. Ids: 1 file set, 2 closed, 3 saved as or exported.
 */
public class KnowEditEvent extends EventObject
{
	private static final long serialVersionUID=1L;

	public int id;
	public File selectedFile;

	public KnowEditEvent(KBase source,int id,File selectedFile)
	{
		super(source);
		this.id=id;
		this.selectedFile=selectedFile;
	}
}
