// Stand-in for the host framework that loads the plug-in: only the members the plug-in calls or overrides.
package Telbetix.smeui.iotspi.interaction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SPIIoTEvent {

	private String iSubId;

	/**
	 * Concurrent, so that keys can be removed while its keySet() is iterated.
	 */
	private Map<String, String> iDataTable = new ConcurrentHashMap<String, String>();

	public SPIIoTEvent(String aSubId) {
		iSubId = aSubId;
	}

	public String getSubId() {
		return iSubId;
	}

	public void setData(String aKey, String aValue) {
		iDataTable.put(aKey, aValue);
	}

	public Map<String, String> getDataTable() {
		return iDataTable;
	}
}
