// Stand-in for the host framework that loads the plug-in: only the members the plug-in calls or overrides.
package Telbetix.smeui.iotspi.datastructure.interfaces;

import java.util.ArrayList;
import java.util.Hashtable;

public interface SubMessageInterface {
	ArrayList<Hashtable<String, String>> getConfTable();
}
