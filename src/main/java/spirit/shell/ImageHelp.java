package spirit.shell;

/**
 * Anchor for resources that lie beside the shell's classes (icons, demo knowledge bases in an
 * applet): they are looked up with <code>new ImageHelp().getClass().getResource(name)</code>.
 */
public class ImageHelp
{
}
