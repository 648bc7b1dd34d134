// Stand-in for the host framework that loads the plug-in: only the members the plug-in calls or overrides.
package Telbetix.smeui.iotspi.datastructure.interfaces;

public interface SubInterface {
	String getId();

	String getName();

	SubConfInterface getConf();

	SubMessageInterface getMessage();
}
