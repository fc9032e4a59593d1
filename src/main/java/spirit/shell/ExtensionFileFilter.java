package spirit.shell;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for file choosers: accepts directories and files with one of the given endings
 * (case is ignored). The description names the endings, e.g. "HUGIN Format files (.net)".
 */
public class ExtensionFileFilter extends FileFilter
{
	private String[] extensions;
	private String description;

	public ExtensionFileFilter(String extension, String description)
	{
		this(new String[] { extension }, description);
	}

	public ExtensionFileFilter(String[] extensions, String description)
	{
		this.extensions = extensions;
		StringBuffer d = new StringBuffer(description + " (");
		for (int i = 0; i < extensions.length; i++)
		{
			d.append(i == 0 ? "." : ", .").append(extensions[i]);
		}
		this.description = d.append(")").toString();
	}

	public boolean accept(File f)
	{
		if (f.isDirectory())
		{
			return true;
		}
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++)
		{
			if (name.endsWith("." + extensions[i].toLowerCase()))
			{
				return true;
			}
		}
		return false;
	}

	public String getDescription()
	{
		return description;
	}
}
