// Stand-in for the host framework that loads the plug-in: only the members the plug-in calls or overrides.
package Telbetix.smeui.iotspi.datastructure.iotconnector;

import java.util.LinkedHashMap;
import java.util.Set;

public class IoTConnectorInput {

	private String iSubId;

	private LinkedHashMap<String, String> iData = new LinkedHashMap<String, String>();

	public String getSubId() {
		return iSubId;
	}

	public void setSubId(String aSubId) {
		iSubId = aSubId;
	}

	/**
	 * @return the keys in the order the data was added
	 */
	public Set<String> getKeys() {
		return iData.keySet();
	}

	public String getData(String aKey) {
		return iData.get(aKey);
	}

	public void addData(String aKey, String aValue) {
		iData.put(aKey, aValue);
	}
}
