/*
 * Connects to a KNX installation over KNXnet/IP through Calimero and maps each configured
 * sub-section to a KNXClient that reads and writes its items. postInit closes any earlier state,
 * reads connection settings from the configuration, opens one shared link and ProcessCommunicator,
 * then builds the clients and releases them only after all are registered. invoke routes "*READ"
 * requests and writes to the client of the requested sub, reconnecting first if the link is down.
 * A link that the gateway or network drops triggers reStart on a new thread, which retries
 * initialisation until it works or unplug sets the shared volatile flag. main is a command-line
 * harness that builds a one-item configuration and sends one command.
 */
package com.telbetix.iotspi.knx;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubConfInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubMessageInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;
import Telbetix.smeui.iotspi.interaction.SPIIoTConnectorAdapter;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import tuwien.auto.calimero.CloseEvent;
import tuwien.auto.calimero.FrameEvent;
import tuwien.auto.calimero.KNXListener;
import tuwien.auto.calimero.link.KNXNetworkLink;
import tuwien.auto.calimero.link.KNXNetworkLinkIP;
import tuwien.auto.calimero.link.NetworkLinkListener;
import tuwien.auto.calimero.link.medium.KNXMediumSettings;
import tuwien.auto.calimero.link.medium.TPSettings;
import tuwien.auto.calimero.process.ProcessCommunicator;
import tuwien.auto.calimero.process.ProcessCommunicatorImpl;

public class KNXPlugin extends SPIIoTConnectorAdapter {

	/**
	 * Definizione livelli di log
	 */
	public static final int T_ALL = 0;

	public static final int T_DBG = 1;

	public static final int T_INFO = 2;

	public static final int T_WARN = 3;

	public static final int T_FATAL = 4;

	public static final int T_ERR = 5;

	public static final int T_OFF = 6;

	/**
	 * Clients keyed by sub id; postInit replaces the table on every call and invoke looks clients
	 * up here.
	 */
	private Hashtable<String, KNXClient> iKNXClientThreadList;

	/**
	 * Connection settings, reset by initParams and then overwritten from configuration on each
	 * postInit.
	 */
	public String iLclHost;

	public String iLclPort;

	public String iRmtHost;

	public String iRmtPort;

	/**
	 * Passed to the link as its NAT flag; when false, connect also skips every non-IPv4 local
	 * address.
	 */
	public boolean iNAT;

	public boolean iRouting;

	private SezInterface iSez = null;

	private Set<String> iSubId = new HashSet<String>();

	private boolean iReady = false;

	private boolean iActive = false;

	/**
	 * Volatile because unplug writes it while the Calimero close callback and the reStart thread
	 * read it.
	 */
	private volatile boolean iUnplug = false;
	
	public static String NOME_PLUGIN = "KNXPlugin";

	public KNXNetworkLink iKNXNetLink = null;

	public ProcessCommunicator iKNXPc = null;

	public KNXListener iKNXListener = null;

	/**
	 * Kept so that reStart and invoke can run initialisation again with the same configuration.
	 */
	private IoTConnectorConf iConfiguration;

	/**
	 * Sets the plugin inactive and closes the clients before the link they share is detached and
	 * closed. Closing the link from here raises a user-requested close, which the link listener
	 * ignores. Any exception is logged, not thrown.
	 */
	public void destroy() {
		try {
			log(T_INFO, "KNXPlugin.destroy() - 1");
			this.setIActive(false); // meglio dopo chiusura dei client
			closeAllKNXClient();
			log(T_INFO, "KNXPlugin.destroy() - 2 - closedAllKNXClient");

			// detach returns the link the communicator was using, so the link can be closed
			// afterwards.
			if (this.iKNXPc != null) {
				KNXNetworkLink vKNXNetLink = this.iKNXPc.detach();

				if (vKNXNetLink != null) {
					vKNXNetLink.close();
					log(T_INFO, "KNXPlugin.destroy() - 3 - Stoppato " + NOME_PLUGIN);
				} else {
					log(T_WARN, "KNXPlugin.destroy() - 3e1 KNX Net Link NULL");
				}
			} else {
				log(T_WARN, "KNXPlugin.destroy() - 3e2 KNX Process Comm in NULL");
			}
		} catch (Exception vEx) {
			log(T_ERR, "Metodo destroy - " + NOME_PLUGIN + " - " + vEx.getMessage());
		}
	}

	/**
	 * Each client is closed in its own try, so one failing client does not leave the remaining
	 * ones open.
	 */
	private void closeAllKNXClient() {
		if (this.iKNXClientThreadList != null) {
			for (String vSubId : this.iKNXClientThreadList.keySet()) {
				try {
					KNXClient vKNXClientThread = this.iKNXClientThreadList.get(vSubId);
					vKNXClientThread.closeKNX();
				} catch (Exception vEx) {
					log(T_ERR, "Metodo closeAllKNXClient - SUB [ " + vSubId + " ] - chiusura KNXClient - " + vEx.getMessage());
				}
			}
		}
	}

	public void reStart() {
		try {
			// Retries every 5000 ms with no upper limit until init returns true or the plugin is
			// unplugged; any exception, including an interrupted sleep, ends the retries.
			while (!iUnplug && !this.init(iSez, iConfiguration)) {
				log(T_DBG, "Metodo reStart - fallito tentativo di inizializzazione");
				// Nuovo tentativo di connessione dopo 5 secondi
				Thread.sleep(5000);
			}
		} catch (Exception vEx) {
			log(T_ERR, "Metodo reStart - " + vEx.getMessage());
		}
	}
	
	/**
	 * Returns false for null and for "" only; a string of blanks counts as not empty.
	 */
	private boolean isNotEmptyString(String aString){
		return  (null != aString && !"".equals(aString));
	}
	
	
	/**
	 * Defaults used when a key is missing: a null local host makes connect scan the network
	 * interfaces, local port 0 lets the system pick a port, and 3671 is the standard KNXnet/IP
	 * port.
	 */
	private void initParams() {
		iLclHost = null;
		iLclPort = "0";
		iRmtHost = "127.0.0.1";
		iRmtPort = "3671";
		iNAT = false;
		iRouting = false;
	}
	

	/**
	 * Runs in three phases with separate error handling: configuration, connection and sub setup.
	 * Returns true only when the link opened and the client table exists; a failed connection
	 * returns false without throwing.
	 */
	@Override
	public boolean postInit(SezInterface aSez, IoTConnectorConf aConfiguration) {

		boolean vReturn = false;

		try {
			iConfiguration = aConfiguration;
			iSez = aSez;
			log(T_INFO, "Metodo init - " + (null == aSez ? "NO SEZ" : aSez.getName()));

			// Closing first means a repeated initialisation never leaves the old link or old
			// clients running beside the new ones.
			destroy(); // se tentativo riaggancio
			this.iKNXClientThreadList = new Hashtable<String, KNXClient>();

			log(T_DBG, "Metodo init - lettura dei parametri di configurazione della sezione " + (null == aSez ? "NO SEZ" : aSez.getName()));

			//leggo parametri di configurazione KNX
			initParams();
			// A missing key keeps the default; a present value is trimmed and used even when it is
			// empty.
			String vLclHost = aConfiguration.getData("LocalHost");
			if (vLclHost != null) {
				iLclHost = vLclHost.trim();
			}
			String vLclPort = aConfiguration.getData("LocalPort");
			if (vLclPort != null) {
				iLclPort = vLclPort.trim();
			}
			String vRmtHost = aConfiguration.getData("RemoteHost");
			if (vRmtHost != null) {
				iRmtHost = vRmtHost.trim();
			}
			String vRmtPort = aConfiguration.getData("RemotePort");
			if (vRmtPort != null) {
				iRmtPort = vRmtPort.trim();
			}
			String vNAT = aConfiguration.getData("NAT");
			// Accepted true values are "1" and, in any case, "S", "Y" and "TRUE"; for example "y"
			// gives true, while "yes" or "0" leave the flag false.
			if (vNAT != null && isNotEmptyString(vNAT) &&
					(vNAT.trim().equals("1") || vNAT.trim().equalsIgnoreCase("S") || vNAT.trim().equalsIgnoreCase("Y") || vNAT.trim().equalsIgnoreCase("TRUE"))	 ) {
				iNAT = true;
			}
			String vRouting = aConfiguration.getData("Routing");
			if (vRouting != null && isNotEmptyString(vRouting) &&
					(vRouting.trim().equals("1") || vRouting.trim().equalsIgnoreCase("S") || vRouting.trim().equalsIgnoreCase("Y") || vRouting.trim().equalsIgnoreCase("TRUE"))	 ) {
				iRouting = true;
			}

		} catch (Exception vEx) {
			log(T_ERR, "Metodo init - " + vEx.getMessage());
			return false;
		}

		// divido in due try per differenziare errore dovuto a configurazione da quello della connessione
		try {
			// The result of connect alone decides iActive, which gates the sub setup below.
			if (this.connect(iLclHost, iLclPort, iRmtHost, iRmtPort, iNAT, iRouting)) {
				// connessione con lo IOT KNX e' andata a buon fine.
				// quindi iActive vale true
				this.setIActive(true);
			} else {
				this.setIActive(false);
			}

		} catch (Exception vEx) {
			log(T_ERR, "Metodo init - connessione KNX - " + vEx.getMessage());
			return false;
		}

		// Subs are set up only when the link is open, so clients are always built against a live
		// ProcessCommunicator.
		if (this.isIActive()) {
			try {
				// divido in due eccezioni per differenziare errore dovuto a configurazione SUB o pb con i client
				// scorro la lista di tutte le sottosezioni

				log(T_DBG, "Metodo init - lettura configurazione delle SUB ");
				ArrayList<SubInterface> vSubList = aConfiguration.getSubList();
				// A sub whose setup throws is logged and skipped; the others are still created.
				for (SubInterface vSub : vSubList) {
					try {
						// estraggo la configurazione di ogni singola subsezione
						SubConfInterface vSubConf = vSub.getConf();
						SubMessageInterface vSubMsg = vSub.getMessage();
						String vSubId = vSub.getId();
						this.iSubId.add(vSubId);

						log(T_DBG, "Metodo init - SUB [ " + vSubId + " ] - lettura della configurazione");
						KNXClient vKNXClient = new KNXClient(this, vSubId, vSubConf, vSubMsg);
						this.iKNXClientThreadList.put(vSubId, vKNXClient);

						vKNXClient.addEvents(vSubConf, vSubMsg);

					} catch (Exception vEx) {
						log(T_ERR, "Metodo init - errore in fase di inizializzazione delle SUB - " + vEx.getMessage());
					}
				}

				// This runs inside the active branch, so iReady becomes true here.
				this.setIReady(isIActive());
				log(T_DBG, "Metodo init - " + NOME_PLUGIN + " inizializzato? " + this.isIReady());

				if (this.isIReady()) {
					if (this.iKNXClientThreadList != null) {
						log(T_DBG, "Metodo init - sblocco avvio dei vari client");

						// Clients are released only after every sub has been registered and has
						// had its events added.
						for (String vSubId : this.iKNXClientThreadList.keySet()) {
							try {
								KNXClient vKNXClientThread = this.iKNXClientThreadList.get(vSubId);
								vKNXClientThread.setIClientReady(true);

							} catch (Exception vEx) {
								log(T_ERR, "Metodo init - SUB [ " + vSubId + " ] - errore su sblocco avvio del client - " + vEx.getMessage());
							}
						}
						return true;
					}
				}
			} catch (Exception vEx) {
				log(T_ERR, "Metodo init - errore configurazione SUB e avvio client - " + vEx.getMessage());
				return false;
			}
		}
		
		// Reached when the connection failed.
		return false;
	}

	/**
	 * With an explicit local host, exactly one attempt is made. Otherwise it tries each address of
	 * every interface that is up and not loopback, in the order the system lists them. Returns
	 * false when every attempt fails or an exception is thrown.
	 */
	private boolean connect(String aLclHost, String aLclPort, String aRmtHost, String aRmtPort, boolean aNAT, boolean aRouting) {

		try {

			if (aLclHost != null) {
				log(T_DBG, "Tentativo connessione su host locale " + aLclHost);
				return this.KNXconnect(aLclHost, aLclPort, aRmtHost, aRmtPort, aNAT, aRouting);
			} else {
				Enumeration<NetworkInterface> eni;
				try {
					eni = NetworkInterface.getNetworkInterfaces();
				} catch (SocketException vEx) {
					throw new Exception("Errore interfaccia di rete " + vEx.getMessage());
				}
				// Interface errors are turned into exceptions so the shared catch below logs them
				// and the method returns false.
				if (eni == null) {
					throw new Exception("Nessuna interfaccia di rete trovata");
				}

				while (eni.hasMoreElements()) {
					NetworkInterface ni = eni.nextElement();
					if (!ni.isUp()) {
						continue;
					}
					if (ni.isLoopback()) {
						continue;
					}
					Enumeration<InetAddress> ea = ni.getInetAddresses();
					while (ea.hasMoreElements()) {
						InetAddress addr = ea.nextElement();
						// An IPv4 address is 4 bytes long; without NAT, IPv6 addresses (16 bytes)
						// are not tried.
						if (!aNAT && addr.getAddress().length != 4) {
							continue;
						}
						log(T_DBG, "Tentativo connessione su host locale " + addr.getHostAddress());
						// The first address that opens a link wins; later addresses are never
						// tried.
						if (this.KNXconnect(addr.getHostAddress(), aLclPort, aRmtHost, aRmtPort, aNAT, aRouting)) {
							return true;
						}
					}
				}
			}
		} catch (Exception vEx) {
			log(T_ERR, "Metodo connect - errore apertura connessione - " + vEx.getMessage());
			vEx.printStackTrace();
		}

		log(T_INFO, "Metodo connect - Nessun tentativo di connessione riuscito");
		return false;
	}

	/**
	 * Apre il link KNX/IP e crea il ProcessCommunicator.
	 *
	 * @return true se la connessione e' stata aperta
	 */
	public boolean KNXconnect(String aLclHost, String aLclPort, String aRmtHost, String aRmtPort, boolean aNAT, boolean aRouting) {
		// Any failure, including a non-numeric port or an unknown host, is logged and reported as
		// false instead of being thrown.
		try {
			log(T_INFO, "Metodo KNXconnect - aLclHost=" + aLclHost + " aLclPort=" + aLclPort + " aRmtHost=" + aRmtHost + " aNAT=" + aNAT
					+ " aRouting=" + aRouting);
			// The medium settings describe the twisted-pair bus behind the IP gateway.
			KNXMediumSettings medium = TPSettings.TP1;
			InetSocketAddress local = new InetSocketAddress(InetAddress.getByName(aLclHost), Integer.parseInt(aLclPort));
			InetSocketAddress remote = new InetSocketAddress(InetAddress.getByName(aRmtHost), Integer.parseInt(aRmtPort));
			// Routing selects multicast routing; otherwise a tunnelling connection to the remote
			// gateway is used.
			int mode = (aRouting ? KNXNetworkLinkIP.ROUTING : KNXNetworkLinkIP.TUNNELING);
			// The Calimero constructor opens the connection, so a gateway that does not answer
			// makes it throw here.
			this.iKNXNetLink = new KNXNetworkLinkIP(mode, local, remote, aNAT, medium);

			this.iKNXNetLink.addLinkListener(new NetworkLinkListener() {

				@Override
				public void confirmation(FrameEvent aFrameEvent) {
				}

				@Override
				public void indication(FrameEvent aFrameEvent) {
				}

				@Override
				public void linkClosed(CloseEvent aCe) {
					// A link that the plugin closed itself (destroy, on unplug or on a new init) is not
					// reconnected, only one that the gateway or the connection dropped.
					if (!iUnplug && aCe.getInitiator() != CloseEvent.USER_REQUEST) { //  se e'  in unplug allora NON faccio alcun tentativo di riconnessione!!
						log(T_INFO, "iKNXNetLink.linkClosed --> reStart()");
						// reStart() runs on a thread of its own: Calimero interrupts, and waits for, the
						// thread that delivers the close event, which ended or blocked the retries.
						new Thread(KNXPlugin.this::reStart).start();
					}
				}

			});
			// The communicator wraps the new link; destroy later detaches it to find the link to
			// close.
			this.setPc(new ProcessCommunicatorImpl(this.iKNXNetLink));
			// Records the address that actually connected, for example the one picked during an
			// interface scan.
			this.iLclHost = aLclHost;
			log(T_DBG, "Set Host Locale - " + iLclHost);

		} catch (Exception vEx) {
			log(T_ERR, "Metodo KNXconnect - ", vEx);
			return false;
		}
		return true;
	}

	/**
	 *
	 * getter e setter
	 * 
	 * 
	 */
	public boolean isIReady() {
		return this.iReady;
	}

	public void setIReady(boolean aReady) {
		this.iReady = aReady;
	}

	public ProcessCommunicator getPc() {
		return this.iKNXPc;
	}

	public void setPc(ProcessCommunicator aKNXPc) {
		this.iKNXPc = aKNXPc;
	}

	/**
	 * True from a successful connect until destroy; ping reports this value.
	 */
	public boolean isIActive() {
		return this.iActive;
	}

	public void setIActive(boolean aActive) {
		this.iActive = aActive;
	}

	/**
	 * Answers with either the read values or "*OK", or with a separate response holding only
	 * "*ERROR" and the message. A closed or missing link is reopened first through init, so a
	 * request can also trigger reconnection.
	 */
	@Override
	public IoTConnectorResponse invoke(IoTConnectorInput aDataTable) {

		String vResult = "";
		String vErrMsg = "";
		String vSubId = "";
		boolean vRespData = false;
		boolean vRespError = false;
		IoTConnectorResponse vResp = new IoTConnectorResponse();
		// The error response is built apart so that no partial read data is returned together with
		// an error.
		IoTConnectorResponse vRespErr = new IoTConnectorResponse();

		try {
			// controllo se nell'INVOKE non vi siano elementi
			if (aDataTable == null) {
				throw new Exception("Ricevuto messaggio vuoto");
			}

			// The short-circuit skips reinitialisation when the link exists and is open.
			if ((this.iKNXNetLink == null || !this.iKNXNetLink.isOpen()) && !this.init(iSez, iConfiguration)) {
				throw new Exception("Impossibile aprire la connessione");
			}

			// recupera l'id della SUB a cui associare i dati richiesti
			vSubId = aDataTable.getSubId();
			if (iKNXClientThreadList.get(vSubId) == null) {
				throw new Exception("SUB " + vSubId + " non configurata");
			}

			// recupera gli indici per inviare il comando desiderato
			Set<String> vDataKeys = aDataTable.getKeys();

			// inizio a scorrere tra i vari indici del comando
			for (String vKey : vDataKeys) {
				// recupero il dato per l'indice
				String vValue = aDataTable.getData(vKey);

				// The value "*READ", in any case and with surrounding blanks, asks for a read; any
				// other value is written to the item named by the key.
				if (vValue.trim().equalsIgnoreCase("*READ")) {
					// Lettura di una singola variabile verificando il tipo di invio INPUT o OUTPUT per differenziare il tipo di messaggio da inviare!
					vResult = iKNXClientThreadList.get(vSubId).getActValueOnItem(vKey);
					vResp.addData(vKey, vResult);
					vRespData = true;

				} else {
					// write
					if (iKNXClientThreadList.get(vSubId).writeOnItem(vKey, vValue)) {
						;
					} else {
						vRespError = true;
					}
				}
			}

			// se ho avuto errori in scrittura usciamo con un messaggio, a patto di non avere degli output con i read
			if (vRespError && !vResp.getKeys().hasMoreElements()) {
				throw new Exception("Solo variabili non ammesse");
			}

			// Example: keys A="*READ" and B="1" with B rejected return A's value and no error;
			// B="1" alone and rejected returns "*ERROR"; B="1" accepted returns "*OK".
			if (!vRespData) {
				vResult = "Operazione eseguita correttamente";
				vResp.addData("*OK", vResult);

				log(T_INFO, "[" + vSubId + "] - Risposta su INVOKE - " + vResult);
			}

			return vResp;

		} catch (Exception vEx) {
			// Any exception, including a null value for a key, ends here and becomes an "*ERROR"
			// response.
			vResult = vEx.getMessage();

			// aggiungo i dati al parametro response, utilizzando anche in questo caso i due elementi del messaggio
			// in questo caso ci sara' il valore *ERROR
			vRespErr.addData("*ERROR", vResult);

			log(T_ERR, "[" + vSubId + "] - Metodo INVOKE - " + vResult);
			return vRespErr;
		}
	}

	@Override
	public SezInterface getSez() {
		return iSez;
	}
	
	/**
	 * Every message is written whatever its level; the level is passed on but does not filter.
	 */
	@Override
	public void log(int aLevel, String aMessage) {
		log(aLevel, aMessage, null);
		
	}
	
	/**
	 * Messages go to the section log when one was given to postInit, otherwise to standard output.
	 */
	public void log(int aLevel, String aMessage, Exception e) {
		aMessage += (null == e ? "" : " - " + e.getMessage());
		if (iSez != null) {
			iSez.log(aMessage);
		} else {
			
			System.out.println(aMessage);	
		}
	}

	/**
	 * The flag is set before destroy so the close event raised while the link closes, and any
	 * running reStart loop, see it and stop reconnecting.
	 */
	@Override
	public boolean unplug() {
		try {
			log(T_INFO, "Metodo unplug");
			iUnplug = true;
			destroy();
		} catch (Exception vEx) {
			log(T_ERR, "Errore metodo unplug - " + vEx.getMessage());
			return false;
		} 
		return true;
	}

	/**
	 * Reports the connection state only; it sends nothing to the gateway.
	 */
	@Override
	public boolean ping() {
		return iActive ;
	}
	
	/**
	 * Accepts key=value arguments: connection keys go into the configuration, and K10VAR, K10IND,
	 * K10VAL and K10READ describe one item to test. With K10VAR set, it initialises and then
	 * invokes once with K10VAL as the item's value.
	 */
	public static void main(String[] args) throws InterruptedException{
		KNXPlugin vPlugin = new KNXPlugin();
		IoTConnectorConf vConf = new IoTConnectorConf();
		String K10VAR="";
		String K10IND="";
		String K10VAL="";
		String K10READ="";

		for (String ss:args) {
			// The split limit of 2 keeps any further '=' inside the value; arguments without '=' or
			// with an empty value are ignored.
			String[] var = ss.split("=", 2);
			if (var.length == 2 && !var[1].isEmpty()) {
				switch (var[0]){
				case "LocalHost":	vConf.addData("LocalHost", var[1]);break;	
				case "LocalPort":	vConf.addData("LocalPort", var[1]);break;
				case "RemoteHost":	vConf.addData("RemoteHost", var[1]);break;
				case "RemotePort":	vConf.addData("RemotePort", var[1]);break;
				case "NAT":			vConf.addData("NAT", var[1]);break;
				case "Routing":		vConf.addData("Routing", var[1]);break;
				case "K10VAR":		K10VAR = var[1]; break;
				case "K10VAL":		K10VAL = var[1]; break;
				case "K10IND":		K10IND = var[1]; break;
				case "K10READ":		K10READ = var[1]; break;
				// Unknown keys are logged and skipped.
				default: vPlugin.log(T_DBG, "Chiave non corretta");break;
				}			
			}

		}


		IoTConnectorInput vInput = new IoTConnectorInput();
		if (!"".equals(K10VAR)) {
			// An in-memory sub with a fixed id; its configuration and message are created on first
			// use and then reused, so values set through repeated getConf calls accumulate.
			SubInterface aSub = new SubInterface() {
				
				SubConfInterface conf = null;
				SubMessageInterface msg = null;
				@Override
				public String getId() {
					return "FAKEId";
				}
				
				@Override
				public SubConfInterface getConf() {
					if (null==conf) {
						createConf();
					}
					return conf;
				}

				@Override
				public String getName() {
					return "FAKEName";
				}
				
				@Override
				public SubMessageInterface getMessage() {
					if (null == msg) {
						// The message table holds one row, which main fills with the item's name
						// and IO setting.
						msg = new SubMessageInterface() {
							ArrayList<Hashtable<String, String>> conf = null;
							@Override
							public ArrayList<Hashtable<String, String>> getConfTable() {
								if (null == conf) {
									conf = new ArrayList<Hashtable<String,String>>();
									conf.add(new Hashtable<String, String>());
								}
								return conf;
							}
						};
					}
					return msg;
				}
				public void createConf() {
					conf = new SubConfInterface() {
						ArrayList<Hashtable<String, String>> confTable;
						
						@Override
						public ArrayList<Hashtable<String, String>> getConfTable() {
							if (null == confTable) {
								confTable = new ArrayList<Hashtable<String,String>>();
								confTable.add(new Hashtable<String, String>());
							}
							return confTable;
						}
						
						@Override
						public boolean setValue(String aKey, String aVal) {
							// All keys are stored in the single row at index 0 and read back from
							// it.
							getConfTable().get(0).put(aKey, aVal);
							return true;
						}
						
						@Override
						public String getValue(String aKey) {
							return getConfTable().get(0).get(aKey);
						}
						
					};
					
				}
			
			};
			
			vInput.addData(K10VAR, K10VAL);
			vInput.setSubId(aSub.getId());
			// These values become the configuration that KNXClient receives for the test item.
			aSub.getConf().setValue("Name", K10VAR);
			aSub.getConf().setValue("Ind", K10IND);
			aSub.getConf().setValue("TpVar", "OUT");
			aSub.getConf().setValue("WhenRead", K10READ);
			aSub.getConf().setValue("TpDato", "1.001");
			aSub.getConf().setValue("Ret", "");
			
			aSub.getMessage().getConfTable().get(0).put("Name", K10VAR);
			aSub.getMessage().getConfTable().get(0).put("IO", "B");
			
			vConf.addSub(aSub);
		}

		// A null section sends every log line to standard output.
		if(!vPlugin.postInit(null,vConf)) {
			vPlugin.log(T_DBG, "KNXPlugin - Error init.");
		} else {
			if (!"".equals(K10VAR)) {
				// The pause gives the released clients time to start before the command is sent.
				Thread.sleep(15000);
				vPlugin.log(T_DBG, "Invoke!!");
				vPlugin.invoke(vInput);
			}			
		}
	}

}
