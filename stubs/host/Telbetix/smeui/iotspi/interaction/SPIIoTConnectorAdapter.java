// Stand-in for the host framework that loads the plug-in: only the members the plug-in calls or overrides.
package Telbetix.smeui.iotspi.interaction;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;

public abstract class SPIIoTConnectorAdapter {

	/**
	 * The host's entry to (re)initialise the plug-in: hands on to postInit.
	 */
	public boolean init(SezInterface aSez, IoTConnectorConf aConfiguration) {
		return postInit(aSez, aConfiguration);
	}

	/**
	 * The host's receiving end of the plug-in's events: this stand-in writes each one to the log.
	 */
	public void fireEventToTelbetix(SPIIoTEvent aEvent) {
		log(2, "Evento [" + aEvent.getSubId() + "] - " + aEvent.getDataTable());
	}

	public abstract boolean postInit(SezInterface aSez, IoTConnectorConf aConfiguration);

	public abstract IoTConnectorResponse invoke(IoTConnectorInput aDataTable);

	public abstract SezInterface getSez();

	public abstract void log(int aLevel, String aMessage);

	public abstract boolean unplug();

	public abstract boolean ping();
}
