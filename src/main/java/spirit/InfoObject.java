package spirit;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Holds user info: named objects in the order they were set. Variables, rules and the
 * knowledge base carry it, and the .spirit file writes each entry as key = "toString()";.
 */
public class InfoObject implements Serializable
{
	private static final long serialVersionUID=1L;

	private LinkedHashMap<String,Object> userInfo=new LinkedHashMap<String,Object>();

	public Object getUserInfo(String key)
	{
		return(userInfo.get(key));
	}

	/**
	 * A null info removes the key.
	 */
	public void setUserInfo(String key,Object info)
	{
		if(info==null) userInfo.remove(key);
		else userInfo.put(key,info);
	}

	public Enumeration getUserInfoKeys()
	{
		return(Collections.enumeration(new Vector<String>(userInfo.keySet())));
	}
}
