// Stand-in for the host framework that loads the plug-in: only the members the plug-in calls or overrides.
package Telbetix.smeui.iotspi.datastructure.iotconnector;

import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;

import java.util.ArrayList;
import java.util.Hashtable;

public class IoTConnectorConf {

	private Hashtable<String, String> iData = new Hashtable<String, String>();

	private ArrayList<SubInterface> iSubList = new ArrayList<SubInterface>();

	/**
	 * @return the value of the key, or null when it is absent
	 */
	public String getData(String aKey) {
		return iData.get(aKey);
	}

	public void addData(String aKey, String aValue) {
		iData.put(aKey, aValue);
	}

	public ArrayList<SubInterface> getSubList() {
		return iSubList;
	}

	public void addSub(SubInterface aSub) {
		iSubList.add(aSub);
	}
}
