// Stand-in for the plug-in framework's marker interface of plug-ins (JSPF, not on Maven Central).
package net.xeoh.plugins.base;

public interface Plugin {
}
