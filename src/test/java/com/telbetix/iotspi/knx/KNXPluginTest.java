/*
 * Exercises KNXPlugin through the same entry points the host uses (init, invoke, ping, unplug,
 * reStart and main) against a KNX gateway process that runs on the loopback address for the whole
 * class. Helpers build the host's configuration: var rows describe group-address variables, sub
 * wraps them with a message table, and conf adds the connection keys. Each plug-in comes from
 * plugin(), which records it for the @After unplug and redirects its events into iEvents. Tests
 * that poll wait on iEvents with await, because events arrive later than the invoke that causes
 * them.
 */
package com.telbetix.iotspi.knx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubConfInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubMessageInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;
import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import tuwien.auto.calimero.link.KNXNetworkLink;

/**
 * Drives KNXPlugin as the host does, against the stand-in gateway on 127.0.0.1.
 */
public class KNXPluginTest {

	/**
	 * The text the plug-in puts under "*OK" when every write of an invoke succeeded.
	 */
	private static final String OK = "Operazione eseguita correttamente";

	/**
	 * Every plug-in made by plugin() is listed here, so that unplug() after each test closes its
	 * link before the next test starts.
	 */
	private final List<KNXPlugin> iPlugins = new ArrayList<KNXPlugin>();

	/**
	 * A copy-on-write list, because events may be added from other threads while the test thread
	 * reads and clears it.
	 */
	private final List<SPIIoTEvent> iEvents = new CopyOnWriteArrayList<SPIIoTEvent>();

	/**
	 * Started once per class; KnxGateway.start returns at once when the gateway already runs, and
	 * the reconnect test stops and restarts it.
	 */
	@BeforeClass
	public static void startGateway() throws Exception {
		KnxGateway.start();
	}

	@After
	public void unplug() {
		for (KNXPlugin vPlugin : iPlugins) vPlugin.unplug();
	}

	/**
	 * Arguments alternate key and value: row("Name", "Light", "IO", "B") gives {Name=Light, IO=B}.
	 * An odd count throws on the last key.
	 */
	private static Hashtable<String, String> row(String... aKeyValues) {
		Hashtable<String, String> vRow = new Hashtable<String, String>();
		for (int i = 0; i < aKeyValues.length; i += 2) vRow.put(aKeyValues[i], aKeyValues[i + 1]);
		return vRow;
	}

	/**
	 * One row of the SUB's variable table: Ind is the group address, TpDato the datapoint type,
	 * TpVar the direction, WhenRead the polling mode, DftVal the default and Ret a
	 * semicolon-separated list of other variable names. Txt repeats the name.
	 */
	private static Hashtable<String, String> var(String aName, String aInd, String aTpDato, String aTpVar,
			String aWhenRead, String aDftVal, String aRet) {
		return row("Name", aName, "Txt", aName, "Ind", aInd, "TpDato", aTpDato, "TpVar", aTpVar, "WhenRead",
				aWhenRead, "DftVal", aDftVal, "Ret", aRet);
	}

	/**
	 * A 1-bit OUT variable on 1/0/1, default "off", with no Ret list.
	 */
	private static Hashtable<String, String> light(String aWhenRead) {
		return var("Light", "1/0/1", "1.001", "OUT", aWhenRead, "off", "");
	}

	/**
	 * A SUB whose message table names aMsgNames.
	 */
	private static SubInterface sub(List<Hashtable<String, String>> aVars, String... aMsgNames) {
		// The variables are copied, so later changes to aVars do not reach the plug-in.
		ArrayList<Hashtable<String, String>> vVars = new ArrayList<Hashtable<String, String>>(aVars);
		ArrayList<Hashtable<String, String>> vMsgs = new ArrayList<Hashtable<String, String>>();
		// Each message name becomes a row with IO "B".
		for (String vName : aMsgNames) vMsgs.add(row("Name", vName, "IO", "B"));
		SubConfInterface vConf = new SubConfInterface() {
			@Override
			public ArrayList<Hashtable<String, String>> getConfTable() {
				return vVars;
			}

			// The plug-in can store nothing here: setValue refuses every key and getValue always
			// gives null.
			@Override
			public boolean setValue(String aKey, String aVal) {
				return false;
			}

			@Override
			public String getValue(String aKey) {
				return null;
			}
		};
		SubMessageInterface vMsg = () -> vMsgs;
		// Id and name are both "SUB1", the id that invoke() sets on every input.
		return new SubInterface() {
			@Override
			public String getId() {
				return "SUB1";
			}

			@Override
			public String getName() {
				return "SUB1";
			}

			@Override
			public SubConfInterface getConf() {
				return vConf;
			}

			@Override
			public SubMessageInterface getMessage() {
				return vMsg;
			}
		};
	}

	/**
	 * The loopback address is set for both ends first, so any pair in aKeyValues with the same key
	 * replaces it. A RemotePort of "x" is not a number, and tests use it to make init fail.
	 */
	private static IoTConnectorConf conf(SubInterface aSub, String... aKeyValues) {
		IoTConnectorConf vConf = new IoTConnectorConf();
		vConf.addData("LocalHost", "127.0.0.1");
		vConf.addData("RemoteHost", "127.0.0.1");
		for (int i = 0; i < aKeyValues.length; i += 2) vConf.addData(aKeyValues[i], aKeyValues[i + 1]);
		if (aSub != null) vConf.addSub(aSub);
		return vConf;
	}

	/**
	 * A plug-in whose events reach this test as they would reach the host.
	 */
	private KNXPlugin plugin() {
		// Events go to iEvents instead of the adapter's log, so tests can count and inspect them.
		KNXPlugin vPlugin = new KNXPlugin() {
			@Override
			public void fireEventToTelbetix(SPIIoTEvent aEvent) {
				iEvents.add(aEvent);
			}
		};
		iPlugins.add(vPlugin);
		return vPlugin;
	}

	private KNXPlugin connected(SubInterface aSub) {
		KNXPlugin vPlugin = plugin();
		assertTrue(vPlugin.init(null, conf(aSub)));
		return vPlugin;
	}

	/**
	 * Pairs are added in order; "*READ" as a value asks for a read, and any other value is written
	 * to that variable.
	 */
	private static IoTConnectorResponse invoke(KNXPlugin aPlugin, String... aKeyValues) {
		IoTConnectorInput vInput = new IoTConnectorInput();
		vInput.setSubId("SUB1");
		for (int i = 0; i < aKeyValues.length; i += 2) vInput.addData(aKeyValues[i], aKeyValues[i + 1]);
		return aPlugin.invoke(vInput);
	}

	/**
	 * The condition is checked before each 100 ms sleep, so one that already holds returns at
	 * once. With aMillis 5000 it is checked about 50 times before the assertion fails.
	 */
	private static void await(BooleanSupplier aCondition, long aMillis) throws InterruptedException {
		long vEnd = System.currentTimeMillis() + aMillis;
		while (!aCondition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < vEnd);
			Thread.sleep(100);
		}
	}

	@Test
	public void connectOpensTheLinkAndLogsToTheSection() throws Exception {
		List<String> vLog = new CopyOnWriteArrayList<String>();
		SezInterface vSez = new SezInterface() {
			@Override
			public String getName() {
				return "SEZ1";
			}

			@Override
			public void log(String aMessage) {
				vLog.add(aMessage);
			}
		};
		KNXPlugin vPlugin = plugin();
		assertTrue(vPlugin.init(vSez, conf(sub(Arrays.asList(light("NEVER")), "Light"))));
		assertTrue(vPlugin.ping());
		// init reports to the section through its log method.
		assertTrue(vLog.contains("Metodo init - SEZ1"));

		// initialising again closes the old link; that close must not start a reconnect of its own
		assertTrue(vPlugin.init(vSez, conf(sub(Arrays.asList(light("NEVER")), "Light"))));
		// The link from the second init is kept. If closing the first link had started a
		// reconnect, the field would hold a new link after the 3 s wait.
		KNXNetworkLink vLink = vPlugin.iKNXNetLink;
		Thread.sleep(3000);
		assertSame(vLink, vPlugin.iKNXNetLink);
		assertTrue(vLink.isOpen());

		KNXPlugin vBad = plugin();
		// A port that is not a number makes init return false, and ping stays false afterwards.
		assertFalse(vBad.init(null, conf(null, "RemotePort", "x")));
		assertFalse(vBad.ping());
	}

	@Test
	public void natAndRoutingAreOnFor1SYTrue() {
		KNXPlugin vPlugin = plugin();
		// Spaces are trimmed and case is ignored, so " Y " and "tRUE" count as on. init fails on
		// port "x", but both flags are set all the same.
		for (String vOn : new String[] { "1", "s", " Y ", "tRUE" }) {
			vPlugin.init(null, conf(null, "NAT", vOn, "Routing", vOn, "RemotePort", "x"));
			assertTrue(vPlugin.iNAT && vPlugin.iRouting);
		}
		// Any other value, here "no" and "0", turns both flags off.
		vPlugin.init(null, conf(null, "NAT", "no", "Routing", "0", "RemotePort", "x"));
		assertFalse(vPlugin.iNAT || vPlugin.iRouting);
		// Routing asks for a multicast group: Calimero refuses 127.0.0.1 before sending anything.
		assertFalse(vPlugin.init(null, conf(null, "Routing", "Y")));
	}

	@Test
	public void readAnswersTheValueOnTheBus() {
		KNXPlugin vPlugin = connected(sub(Arrays.asList(light("NEVER"),
				var("Temp", "1/0/3", "9.001", "OUT", "NEVER", "0", "")), "Light", "Temp"));
		// A read of Temp returns its value with the unit, and a name absent from the table answers
		// "*NONE" instead of an error.
		assertEquals(OK, invoke(vPlugin, "Light", "1", "Temp", "21.5").getData("*OK"));
		IoTConnectorResponse vResp = invoke(vPlugin, "Light", "*READ", "Temp", "*READ", "Door", "*READ");
		assertEquals("on", vResp.getData("Light"));
		assertEquals("21.5 °C", vResp.getData("Temp"));
		assertEquals("*NONE", vResp.getData("Door"));
		// 0 and 1 are a boolean only for a 1-bit type
		assertEquals(OK, invoke(vPlugin, "Temp", "1").getData("*OK"));
		// Writing "1" to the 9.001 variable gave the number 1.0, not a boolean.
		assertEquals("1.0 °C", invoke(vPlugin, "Temp", "*READ").getData("Temp"));
	}

	@Test
	public void writeAnswersOkAndRefusesWhatItMayNotWrite() {
		KNXPlugin vPlugin = connected(sub(Arrays.asList(light("NEVER"),
				var("Sensor", "1/0/2", "1.001", "IN", "NEVER", "off", "")), "Light", "Sensor"));
		assertEquals(OK, invoke(vPlugin, "Light", "0").getData("*OK"));
		// A null input and a write to an IN variable or to an unknown name each answer under
		// "*ERROR", not "*OK".
		assertEquals("Ricevuto messaggio vuoto", vPlugin.invoke(null).getData("*ERROR"));
		assertEquals("Solo variabili non ammesse", invoke(vPlugin, "Sensor", "1").getData("*ERROR"));
		assertEquals("Solo variabili non ammesse", invoke(vPlugin, "Door", "1").getData("*ERROR"));

		// When writes and reads are mixed, the response has no "*OK" key. The next read still
		// shows that "TRUE" switched Light on, while Sensor's value depends on the gateway.
		IoTConnectorResponse vMixed = invoke(vPlugin, "Light", "TRUE", "Sensor", "*READ");
		assertNull(vMixed.getData("*OK"));
		assertTrue(vMixed.getData("Sensor").matches("on|off"));
		assertEquals("on", invoke(vPlugin, "Light", "*READ").getData("Light"));
	}

	@Test
	public void pollingFiresEventsWithRetAndAllwaysVariables() throws Exception {
		// Light, whose Ret list names Switch and Level, is polled for change from default, Switch
		// by its own mode, Temp always, and Level never. Level is not among the message names.
		KNXPlugin vPlugin = connected(sub(Arrays.asList(
				var("Light", "1/0/1", "1.001", "OUT", "ONCHGDFT", "off", "Switch;Level"),
				var("Switch", "1/0/2", "1.001", "OUT", "ONSETDFT", "on", ""),
				var("Temp", "1/0/3", "9.001", "OUT", "ALLWAYS", "0", ""),
				var("Level", "1/0/4", "5.001", "OUT", "NEVER", "0", "")), "Light", "Switch", "Temp"));
		// Known start values; events caused by this setup are given 1 s to arrive and are then
		// dropped.
		invoke(vPlugin, "Light", "0", "Switch", "0");
		Thread.sleep(1000);
		iEvents.clear();

		invoke(vPlugin, "Light", "1");
		await(() -> !iEvents.isEmpty(), 5000);
		// The extra 500 ms checks that no second event follows the first.
		Thread.sleep(500);
		assertEquals(1, iEvents.size());
		// The event carries the changed Light, its Ret variable Switch and the always-read Temp.
		// Level is missing although Light's Ret list names it.
		assertEquals(new HashSet<String>(Arrays.asList("Light", "Switch", "Temp")), iEvents.get(0).getDataTable().keySet());
		assertEquals("on", iEvents.get(0).getDataTable().get("Light"));
		assertEquals("off", iEvents.get(0).getDataTable().get("Switch"));
		iEvents.clear();

		// Switch, whose default is "on", is set to 1, and an event with Switch "on" follows.
		invoke(vPlugin, "Switch", "1");
		await(() -> !iEvents.isEmpty(), 5000);
		assertEquals("on", iEvents.get(0).getDataTable().get("Switch"));
	}

	@Test
	public void pollingFiresNoEventForAFailedRead() throws Exception {
		// no device answers 1/0/5: each read times out after 10 s
		connected(sub(Arrays.asList(var("Ghost", "1/0/5", "1.001", "OUT", "ONCHGDFT", "off", "")), "Ghost"));
		// 12 s lets one 10 s read time out; no event may come from that failed read.
		Thread.sleep(12000);
		assertTrue(iEvents.isEmpty());
	}

	@Test
	public void unplugClosesTheLinkForGood() throws Exception {
		KNXPlugin vPlugin = connected(sub(Arrays.asList(light("NEVER")), "Light"));
		KNXNetworkLink vLink = vPlugin.iKNXNetLink;
		assertTrue(vPlugin.unplug());
		Thread.sleep(2000);
		assertFalse(vPlugin.ping());
		assertFalse(vLink.isOpen());
		// After 2 s the field still holds the closed link, so nothing reconnected after unplug.
		assertEquals(vLink, vPlugin.iKNXNetLink);

		// unplug also ends the retries of a reconnect that is under way
		KNXPlugin vRetrying = plugin();
		vRetrying.init(null, conf(null, "RemotePort", "x"));
		// reStart keeps retrying on its own thread because port "x" never connects; after unplug
		// it must end within the 20 s join.
		Thread vReStart = new Thread(vRetrying::reStart);
		vReStart.start();
		vRetrying.unplug();
		vReStart.join(20000);
		assertFalse(vReStart.isAlive());
	}

	@Test
	public void reconnectsWhenTheGatewayIsBack() throws Exception {
		KNXPlugin vPlugin = connected(sub(Arrays.asList(light("NEVER")), "Light"));
		KNXNetworkLink vLink = vPlugin.iKNXNetLink;
		// Restarting the gateway breaks the plug-in's link, and the plug-in must replace it within
		// 60 s.
		KnxGateway.stop();
		KnxGateway.start();
		// A link taken while the gateway shut down dies on its first read and is replaced again;
		// the read is tried on an open link only, so that invoke does not initialise it itself.
		await(() -> vPlugin.ping() && vPlugin.iKNXNetLink != vLink && vPlugin.iKNXNetLink.isOpen()
				&& invoke(vPlugin, "Light", "*READ").getData("Light").matches("on|off"), 60000);

		// invoke on a closed link initialises again first
		vPlugin.unplug();
		// After unplug the link is closed. The next invoke opens a new link and still answers the
		// read.
		KNXNetworkLink vClosed = vPlugin.iKNXNetLink;
		assertTrue(invoke(vPlugin, "Light", "*READ").getData("Light").matches("on|off"));
		assertNotSame(vClosed, vPlugin.iKNXNetLink);

		KNXPlugin vBad = plugin();
		vBad.init(null, conf(null, "RemotePort", "x"));
		// When the connection cannot be opened, the read answers this text under "*ERROR".
		assertEquals("Impossibile aprire la connessione", invoke(vBad, "Light", "*READ").getData("*ERROR"));
	}

	@Test
	public void mainWritesItsValue() throws Exception {
		KNXPlugin vPlugin = connected(sub(Arrays.asList(light("NEVER")), "Light"));
		// Light is set to off first, so "on" afterwards can only come from main.
		invoke(vPlugin, "Light", "0");
		// main takes key=value arguments and writes K10VAL to the address K10IND over a link of
		// its own.
		KNXPlugin.main(new String[] { "LocalHost=127.0.0.1", "RemoteHost=127.0.0.1", "K10VAR=Light",
				"K10IND=1/0/1", "K10VAL=1" });
		assertEquals("on", invoke(vPlugin, "Light", "*READ").getData("Light"));
	}
}
