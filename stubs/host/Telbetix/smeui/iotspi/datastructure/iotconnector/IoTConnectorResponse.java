// Stand-in for the host framework that loads the plug-in: only the members the plug-in calls or overrides.
package Telbetix.smeui.iotspi.datastructure.iotconnector;

import java.util.Enumeration;
import java.util.Hashtable;

public class IoTConnectorResponse {

	private Hashtable<String, String> iData = new Hashtable<String, String>();

	public void addData(String aKey, String aValue) {
		iData.put(aKey, aValue);
	}

	public Enumeration<String> getKeys() {
		return iData.keys();
	}

	public String getData(String aKey) {
		return iData.get(aKey);
	}
}
