package com.telbetix.iotspi.knx;

import Telbetix.smeui.iotspi.datastructure.interfaces.SubConfInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubMessageInterface;
import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import tuwien.auto.calimero.GroupAddress;
import tuwien.auto.calimero.datapoint.Datapoint;
import tuwien.auto.calimero.datapoint.DatapointMap;
import tuwien.auto.calimero.datapoint.StateDP;
import tuwien.auto.calimero.process.ProcessCommunicator;

/**
 * One client per subscription id: it loads the subscription's variables, reads and writes their
 * KNX group addresses through the plugin's ProcessCommunicator, and makes reads, writes and
 * polling wait until setIClientReady(true) is called.
 */
public class KNXClient {
    private KNXPlugin iKNXPluginInstance = null;
    private boolean iActive = false;
    private boolean iClientReady = false;
    private String iSubId = null;
    /**
     * Keyed by the "Name" column; when names repeat, the first row wins.
     */
    private Hashtable<String, EventComponent> iEventList = new Hashtable<String, EventComponent>();
    /**
     * Variables with WhenRead ALLWAYS; their names are added to every event this client fires.
     */
    private List<EventComponent> iALLWAYSVars = new ArrayList<EventComponent>();
    private Object iLock = new Object();
    private KNXGroupSynchroReaderThread iReadThread;
    private ProcessCommunicator iKNXPc = null;
    private DatapointMap iDPMap = new DatapointMap();
    /**
     * Returned for an unknown variable, an address with no datapoint, or a failed read.
     */
    private static final String NOT_READABLE = "*NONE";


    /**
     * The configuration arguments are not read here; addEvents loads them. The communicator is the
     * plugin's own, not one opened for this client.
     */
    public KNXClient(KNXPlugin aKNXPluginInstance, String aSubId, SubConfInterface aSubConf,
                     SubMessageInterface aSubMsg) {
        //set KNXPlugin Instance
        //set Sub Id
        try {
            iKNXPluginInstance = aKNXPluginInstance;
            log(KNXPlugin.T_INFO, "Classe KNXClient - Creata nuova istanza di KNXClient");
            iSubId = aSubId;
            iKNXPc = aKNXPluginInstance.iKNXPc;
        } catch (Exception vEx) {
            log(KNXPlugin.T_ERR, "Classe KNXClient - " + vEx.getMessage());
        }
    }

    /**
     * Clears the loop flag first, then interrupts so a pending sleep ends at once. If addEvents
     * never started the thread, the failure is only logged.
     */
    public void closeKNX() {
        //ThreadAskClosing
        try {
            log(KNXPlugin.T_DBG, "Metodo closeKNX - chiusura thread KNXClient");
            iReadThread.stopThread();
            iReadThread.interrupt();
        } catch (Exception vEx) {
            log(KNXPlugin.T_ERR, "Metodo closeKNX - " + vEx.getMessage());
            vEx.printStackTrace();
        }
    }

    /**
     * Order matters: variables first, then the message table flags the ones to report, then the
     * WhenRead ALLWAYS list, then datapoints and the polling thread. A bad row is logged and skipped.
     * The client is marked active even if thread creation fails.
     */
    public void addEvents(SubConfInterface aSubConf, SubMessageInterface aSubMsg) throws Exception {
        log(KNXPlugin.T_DBG, "Metodo addEvents");
        try {
            ArrayList<Hashtable<String, String>> vSubVarTable = aSubConf.getConfTable();
            log(KNXPlugin.T_DBG, "Metodo addEvents - lettura tabella delle variabili - n.righe: " + vSubVarTable.size());
            for (int i = 0; i < vSubVarTable.size(); i++) {
                //Loop on each row of table Variabili
                try {
                    String vEvtNome = vSubVarTable.get(i).get("Name");
                    log(KNXPlugin.T_DBG, "Metodo addEvents - lettura variabile " + vEvtNome);
                    if (iEventList.get(vEvtNome) != null) {
                        log(KNXPlugin.T_DBG, "Metodo addEvents - variabile " + vEvtNome + " DUPLICATA");
                    } else {
                        log(KNXPlugin.T_DBG,
                            "Metodo addEvents - creazione oggetto EventComponent per variabile " + vEvtNome);
                        EventComponent vEvtComp = new EventComponent(vEvtNome);
                        vEvtComp.setIEventName(vEvtNome);
                        vEvtComp.setIEventDesc(vSubVarTable.get(i).get("Txt"));
                        vEvtComp.setIAddress(vSubVarTable.get(i).get("Ind"));
                        vEvtComp.setIDataType(vSubVarTable.get(i).get("TpDato"));
                        vEvtComp.setIType(vSubVarTable.get(i).get("TpVar"));
                        vEvtComp.setIDftValue(vSubVarTable.get(i).get("DftVal"));
                        vEvtComp.setIWhenReadEvt(vSubVarTable.get(i).get("WhenRead"));
                        // A row without a "Ret" column fails on trim and is skipped.
                        vEvtComp.setRetVars(vSubVarTable.get(i).get("Ret").trim());
                        iEventList.put(vEvtNome, vEvtComp);
                    }
                } catch (Exception vEx) {
                    log(KNXPlugin.T_ERR,
                        "Metodo addEvents - errore su gestione variabile [ indice " + i + " ] - " + vEx.getMessage());
                }
            }

            //risaliamo il tipo di messaggio riferito alla variabile
            log(KNXPlugin.T_DBG, "Metodo addEvents - lettura tabella dei messaggi");
            ArrayList<Hashtable<String, String>> vMsgVarTable = aSubMsg.getConfTable();
            // Each message name must match a loaded variable; an unknown name fails for that row
            // only and is logged.
            for (int i = 0; i < vMsgVarTable.size(); i++) {
                try {
                    String vMsgNome = vMsgVarTable.get(i).get("Name");
                    // Only variables flagged here survive the filter applied just before an event
                    // is fired.
                    iEventList.get(vMsgNome).setIsMsgRet(true);
                } catch (Exception vEx) {
                    log(KNXPlugin.T_ERR,
                        "Metodo addEvents - errore su gestione messaggio [ indice " + i + " ] - " + vEx.getMessage());
                }
            }

            //Gestione ALLWAYS_VAR
            log(KNXPlugin.T_DBG, "Metodo addEvents - creazione della lista della variabili ALLWAYS");
            for (String vALLId : iEventList.keySet()) {
                EventComponent vALLWAYSItem = iEventList.get(vALLId);
                if (vALLWAYSItem.getIWhenReadEvt() == EventComponent.R_ALLWAYS)
                    iALLWAYSVars.add(vALLWAYSItem);
            }

            try {
                if (iEventList.size() > 0) {
                    log(KNXPlugin.T_DBG, "Metodo addEvents - creazione della mappa dei DataPoints");
                    loadDatapoints();

                    //Creazione e avvio del ReadThread solo se necessario:
                    boolean flagThreadRead = false;
                    //Switch WhenReadEvt
                    for (String vTriggerID : iEventList.keySet()) {
                        EventComponent vTriggerItem = iEventList.get(vTriggerID);
                        int vWhenReadEvt = vTriggerItem.getIWhenReadEvt();
                        // WhenRead ALLWAYS and NEVER need no polling, so the thread starts only if some
                        // variable has another value. Once running, it reads every variable.
                        if (vWhenReadEvt != EventComponent.R_NEVER && vWhenReadEvt != EventComponent.R_ALLWAYS) {
                            flagThreadRead = true;
                            break;
                        }
                    }

                    if (flagThreadRead) {
                        log(KNXPlugin.T_DBG,
                            "Metodo addEvents - creazione del thread per lettura sincrona degli eventi");
                        iReadThread = this.new KNXGroupSynchroReaderThread();
                        iReadThread.start();
                    } else
                        log(KNXPlugin.T_DBG,
                            "Metodo addEvents - Nessuna variabile da monitorare in lettura - " + "Thread per lettura sincrona degli eventi NON istanziato");

                }
            } catch (Exception vEx) {
                log(KNXPlugin.T_ERR,
                    "Metodo addEvents - errore in fase di creazione del thread di lettura sincrona - " +
                    vEx.getMessage());
                vEx.printStackTrace();
            }
            log(KNXPlugin.T_DBG, "Metodo addEvents - terminata configurazione, imposta stato ATTIVO");

            setIActive(true);
        } catch (Exception vEx) {
            log(KNXPlugin.T_ERR, "Metodo addEvents - " + vEx.getMessage());
        }
    }

    /**
     * One StateDP per variable, keyed by group address. An invalid address is logged and the
     * remaining variables are still mapped.
     */
    private void loadDatapoints() {
        //Loop on each variable
        for (String vEventId : iEventList.keySet()) {
            try {
                EventComponent vEventComp = iEventList.get(vEventId);
                GroupAddress vGA = new GroupAddress(vEventComp.getIAddress());
                //Creation of object Datapoint
                StateDP vDP =
                    new StateDP(vGA, vEventId, vEventComp.getIMainNumber(), vEventComp.getIDataType());
                iDPMap.add(vDP);
            } catch (Exception vEx) {
                log(KNXPlugin.T_ERR,
                    "Metodo loadDatapoints - Errore in fase di elttura delle variabili - " + vEx.getMessage());
            }
        }
    }


    /**
     * Blocks until the client is ready. Returns "*NONE" for an unknown name, an unmapped address
     * or a read error.
     */
    public String getActValueOnItem(String aEventName) {
        //Lettura sincrona richiesta dal Plugin dopo la creazione delle subscription

        //Add check on client State
        if (!iClientReady) {
            log(KNXPlugin.T_DBG,
                "Metodo getActValueOnItem - lettura valore della variabile " + aEventName +
                " - attesa stato READY del client");
            log(KNXPlugin.T_DBG, " --> Wait (getActValueOnItem)");
            synchronized (iLock) {
                try {
                    // Checked again under the lock, so a notify that came after the first check is
                    // not missed.
                    while (!iClientReady) iLock.wait();
                } catch (InterruptedException vExc) {
                    log(KNXPlugin.T_ERR, "     Wait (getActValueOnItem) " + vExc.getMessage());
                }
            }
            log(KNXPlugin.T_DBG, " <-- Wait (getActValueOnItem)");
        }

        // Checked again because the wait can also end by interrupt while the client is still not
        // ready.
        if (iClientReady) {
            try {
                log(KNXPlugin.T_DBG, "Metodo getActValueOnItem - lettura valore della variabile " + aEventName);
                EventComponent vEventComp = iEventList.get(aEventName);
                if (vEventComp != null) {

                    String responseString = NOT_READABLE; //by default
                    // The lookup is by group address, not by variable name.
                    Datapoint responseItem = iDPMap.get(new GroupAddress(vEventComp.getIAddress()));
                    if (responseItem != null) {
                        responseString = iKNXPc.read(responseItem);
                        log(KNXPlugin.T_INFO, "Metodo getActValueOnItem - valore [ " + responseString + " ] della " +
                                          "variabile " + aEventName);
                    }
                    return responseString;
                }
            } catch (Exception vEx) {
                log(KNXPlugin.T_ERR, "Metodo getActValueOnItem - errore lettura valore della variabile " +
                                  aEventName + " - " + vEx.getMessage());
            }
        }

        log(KNXPlugin.T_DBG, "Metodo getActValueOnItem - ritorno valore " + NOT_READABLE);
        return NOT_READABLE;
    }

    /**
     * Writes a value to a variable that is not input-only. "0"/"FALSE" and "1"/"TRUE" (any case)
     * are written as a boolean when the data type is 1-bit. Any other text, or any value of a
     * larger type, is written through the datapoint, so its data type converts it. Errors are
     * rethrown as a plain Exception that carries only the message. If the client is still not
     * ready after the wait, it returns true and writes nothing.
     */
    public boolean writeOnItem(String aEventName, String aValue) throws Exception {
        //Add check on client State
        if (!iClientReady) {
            log(KNXPlugin.T_DBG,
                "Metodo writeOnItem - scrittura valore della variabile " + aEventName +
                " - attesa stato READY del client");
            log(KNXPlugin.T_DBG, " --> Wait (writeOnItem)");
            synchronized (iLock) {
                try {
                    // Checked again under the lock, so a notify that came after the first check is
                    // not missed.
                    while (!iClientReady) iLock.wait();
                } catch (InterruptedException vExc) {
                    log(KNXPlugin.T_ERR, "     Wait (getActValueOnItem) " + vExc.getMessage());
                }
            }
            log(KNXPlugin.T_DBG, " <-- Wait (writeOnItem)");
        }


        if (iClientReady) {
            try {
                log(KNXPlugin.T_DBG,
                    "Metodo writeOnItem - scrittura valore [ " + aValue + " ] della variabile " + aEventName);
                EventComponent vEventComp = iEventList.get(aEventName);
                if (vEventComp == null) {
                    log(KNXPlugin.T_DBG,
                        "Metodo writeOnItem - EventComponent <NULL> della variabile " + aEventName);
                    return false;
                }

                // da flaggare il fatto che questo controllo lo farà ogni volta,
                // basterebbe farlo una volta e lasciare un flag
                // controllare anche in caso variabile ISTANZA di oggetto STRUCT

                if (vEventComp == null)
                    return true;
                else if (vEventComp.getIType() != EventComponent.IN) //Variabile IN non può essere scritta
                {
                    boolean aValueBool = false;
                    boolean isValueBool = false;
                    GroupAddress responseAddress = new GroupAddress(vEventComp.getIAddress());
                    Datapoint responseItem = iDPMap.get(responseAddress);
                    if (responseItem != null) {
                        try {
                            log(KNXPlugin.T_INFO,
                                "Metodo writeOnItem - verifica congruenza valore [ " + aValue +
                                " ] con la variabile " + aEventName);
                            // A null value fails here and is rethrown by the catch below.
                            if (aValue.equalsIgnoreCase("0")) {
                                aValueBool = false;
                                isValueBool = true;
                            } else if (aValue.equalsIgnoreCase("FALSE")) {
                                aValueBool = false;
                                isValueBool = true;
                            } else if (aValue.equalsIgnoreCase("1")) {
                                aValueBool = true;
                                isValueBool = true;
                            } else if (aValue.equalsIgnoreCase("TRUE")) {
                                aValueBool = true;
                                isValueBool = true;
                            }
                        } catch (Exception vEx) {
                            log(KNXPlugin.T_ERR,
                                "Metodo writeOnItem - errore scrittura valore [ " + aValue +
                                " ] sulla variabile " + aEventName + " - " + vEx.getMessage());
                            throw new Exception(vEx.getMessage());
                        }
                        if (isValueBool && vEventComp.getIMainNumber() <= 1) {
                            // A boolean goes straight to the group address and skips the
                            // datapoint's type, which is 1-bit (or unknown) here.
                            iKNXPc.write(responseAddress, aValueBool);
                        } else {
                            // Text goes through the datapoint, so it must be valid for the
                            // variable's data type.
                            iKNXPc.write(responseItem, aValue);
                        }
                        log(KNXPlugin.T_DBG,
                            "Metodo writeOnItem - scritto valore [ " + aValue + " ] sulla variabile " +
                            aEventName);
                        return true;
                    } else {
                        throw new Exception("Variabile " + aEventName + " non trovata");
                    }

                } else //Variabile di input
                {
                    log(KNXPlugin.T_ERR,
                        "Metodo writeOnItem - Scartata richiesta variabile " + aEventName +
                        " perche' di solo INPUT");
                    return false;
                }

            } catch (Exception vEx) {
                log(KNXPlugin.T_ERR,
                    "Metodo writeOnItem - errore scrittura valore [ " + aValue + " ] sulla variabile " + aEventName +
                    " - " + vEx.getMessage());
                throw new Exception(vEx.getMessage());
            }
        } else
            return true;
    }

    public boolean isIActive() {
        return iActive;
    }

    public void setIActive(boolean active) {
        iActive = active;
    }


    public boolean isIClientReady() {
        return iClientReady;
    }

    /**
     * Only true wakes the waiting callers; setting false wakes nobody.
     */
    public void setIClientReady(boolean activeAll) {
        iClientReady = activeAll;
        if (iClientReady) {
            log(KNXPlugin.T_DBG, " --> Notify");
            synchronized (iLock) {
                iLock.notifyAll();
            }
            log(KNXPlugin.T_DBG, " <-- Notify");
        }
    }


    public void log(int aLevel, String aMessage) {
        iKNXPluginInstance.log(aLevel, "[" + iSubId + "] - " + aMessage);
    }

    /**
     * Waits until the client is ready, seeds each previous value with the default, then polls
     * every variable about every 30 ms.
     */
    private class KNXGroupSynchroReaderThread extends Thread {
        /**
         * Milliseconds, as passed to Thread.sleep.
         */
        private static final int DELAY = 30;
        private boolean iAlive = true;

        public KNXGroupSynchroReaderThread() {

            log(KNXPlugin.T_INFO, "Classe KNXGroupSynchroReaderThread - Creata nuova istanza di " +
                              "KNXGroupSynchroReaderThread");
        }

        @Override
        public void run() {
            //Attesa Client non READY
            if (!iClientReady) {
                log(KNXPlugin.T_DBG, "Metodo run SyncroThread - attesa stato READY del client");
                //run() attende che il client sia READY.
                log(KNXPlugin.T_DBG, " --> Wait (run)");
                synchronized (iLock) {
                    try {
                        // Checked again under the lock, so a notify that came after the first
                        // check is not missed.
                        while (!iClientReady) iLock.wait();
                    } catch (InterruptedException vExc) {
                        log(KNXPlugin.T_DBG, "     Wait (run) " + vExc.getMessage());
                    }
                }
                log(KNXPlugin.T_DBG, " <-- Wait (run)");
            }

            //Set del valore di default appena KNXClient è Ready
            setDftValue();

            log(KNXPlugin.T_DBG, "Metodo run SyncroThread - avvio ciclo di letture sincrone");
            while (iAlive) {
                doIt();
                try {
                    sleep(DELAY);
                } catch (InterruptedException vExc) {
                    // closeKNX interrupts this sleep; the loop then exits through iAlive.
                    vExc.printStackTrace();
                }
            }
        }


        public void stopThread() {
            iAlive = false;
        }


        /**
         * Never throws: any failure, or an address with no datapoint, yields "*NONE".
         */
        private String read(String aEventAddr) {
            try {
                String responseString = NOT_READABLE; //by default
                Datapoint responseItem =
                    iDPMap.get(new GroupAddress(
                        aEventAddr));
                if (responseItem != null) {
                    responseString = iKNXPc.read(responseItem);
                } else log(KNXPlugin.T_DBG, "Metodo read SyncroThread - variabile con Address [ " +
                                aEventAddr + " ] non trovata");
                return responseString;
            } catch (Exception vEx) {
                log(KNXPlugin.T_ERR, "Metodo read SyncroThread - variabile con Address [ " +
                                  aEventAddr +
                                  " ] - " + vEx.getMessage());
                return NOT_READABLE;
            }
        }

        /**
         * Builds one event per cycle that collects every variable that fired, with its companion
         * values.
         */
        private void doIt() {
            SPIIoTEvent vEvent = new SPIIoTEvent(iSubId);

            if (iClientReady) {
                boolean vSndEvt = false;
                ArrayList<String> vSndEvtList = new ArrayList<String>();
                for (String vEventId : iEventList.keySet()) {
                    //Reset della var vSendEvt
                    vSndEvt = false;
                    // The name list resets for each variable, but the event data keeps growing
                    // over the whole cycle.
                    vSndEvtList.clear();
                    EventComponent vEventObj = iEventList.get(vEventId);

                    String actValue = "";
                    try {
                        actValue = read(vEventObj.getIAddress());
                    } catch (Exception vExc) {
                        vExc.printStackTrace();
                        continue; //In caso di errore di lettura si passa alla variabile successiva
                    }
                    // read() reports its failures as "*NONE" instead of throwing
                    if (NOT_READABLE.equals(actValue)) continue;
                    // A missing previous value compares as "".
                    String vPrevValue = null == vEventObj.getIPreviousVal() ? "" : vEventObj.getIPreviousVal();
                    //Confronto del valore letto con il valore precedente
                    //Verifica se il valore letto deve essere o no committato
                    switch (vEventObj.getIWhenReadEvt()) {
                        // WhenRead ONSETDFT fires when the value becomes equal to the default. With
                        // default "1", a read sequence of "0","1","1" fires once, on the second
                        // read.
                        case EventComponent.R_ONSETDFT: {
                            if (actValue.equals(vEventObj.getIDftValue())) {
                                if (!vPrevValue.equals(actValue) || vPrevValue.equals("")) {
                                    vSndEvt = true;
                                }
                            }
                            break;
                        }
                        // WhenRead ONCHGDFT fires when the value changes to anything other than the
                        // default. Other WhenRead values never fire.
                        case EventComponent.R_ONCHGDFT: {
                            if (!actValue.equals(vEventObj.getIDftValue())) {
                                if (!vPrevValue.equals(actValue) || vPrevValue.equals("")) {
                                    vSndEvt = true;
                                }
                            }
                            break;
                        }
                    }
                    // Stored even when nothing fires, so the next cycle compares against the
                    // latest read.
                    vEventObj.setIPreviousVal(actValue);

                    //Committo eventuale fireEventToTelbetix tramite SPIIoTEvent
                    if (vSndEvt && !actValue.trim().equals("")) {
                        vSndEvtList.add(vEventObj.getIEventName());
                        String[] vRetVars = vEventObj.getRetVars();
                        for (int vRetVarsInd = 0; vRetVarsInd < vRetVars.length; vRetVarsInd++)
                            vSndEvtList.add(vRetVars[vRetVarsInd]);
                        for (int vAllInd = 0; vAllInd < iALLWAYSVars.size(); vAllInd++)
                            vSndEvtList.add(iALLWAYSVars.get(vAllInd).getIEventName());

                        //Rimozione dei nomi duplicati
                        HashSet<String> set = new HashSet<String>(vSndEvtList);
                        vSndEvtList = new ArrayList<String>(set);

                        String vEvtNamePrimary = vEventObj.getIEventName();
                        //Set valore variabile Primaria
                        vEvent.setData(vEvtNamePrimary, actValue.trim());

                        String vValue = "";
                        String vName = "";
                        // la variabile primaria viene saltata
                        for (int vResInd = 0; vResInd < vSndEvtList.size(); vResInd++) {
                            if (!vSndEvtList.get(vResInd).equals(vEvtNamePrimary)) {
                                //Loop su tutti gli eventi
                                for (EventComponent vRetEvtObj : iEventList.values()) {
                                    if (null != vRetEvtObj) {
                                        vName = vRetEvtObj.getIEventName();
                                        if (vName.equals(vSndEvtList.get(vResInd))) {
                                            switch (vRetEvtObj.getIType()) {
                                                case EventComponent.IN:
                                                    vValue = vRetEvtObj.getIPreviousVal();
                                                    break;
                                                case EventComponent.OUT:
                                                    vValue = vRetEvtObj.getIPreviousVal();
                                                    break;
                                                default:
                                                    vValue = vRetEvtObj.getIPreviousVal();
                                                    break;
                                            }
                                            //Set valore variabile opzionale "di appoggio"
                                            vEvent.setData(vName, vValue);
                                        }
                                    }
                                }
                            }
                        }
                        log(KNXPlugin.T_DBG, "Metodo doIt - Ciclo SyncroRead - Letta variabile " +
                                          vEventObj.getIEventName() + " con valore " + actValue);
                    }
                }

                // Fires only if some variable triggered. Names not flagged by the message table
                // are dropped before the event is sent.
                if (!vEvent.getDataTable().isEmpty()) {
                    //ciclo per rimuovere le variabili da NON COMMITTARE
                    for (String vKey : vEvent.getDataTable().keySet()) {
                        if (!iEventList.get(vKey).getIsMsgRet())
                            vEvent.getDataTable().remove(vKey);
                    }

                    //fireEventToTelbetix
                    iKNXPluginInstance.fireEventToTelbetix(vEvent);
                }
            }
        }


        /**
         * Copies each default into the previous value. A failure on one variable is logged and the
         * rest continue.
         */
        private void setDftValue() {
            try {
                log(KNXPlugin.T_DBG, "Metodo setDftValue");
                for (String vALLId : iEventList.keySet()) {
                    try {
                        EventComponent vRetEvtObj = iEventList.get(vALLId);
                        vRetEvtObj.setIPreviousVal(vRetEvtObj.getIDftValue());
                    } catch (Exception vEx) {
                        log(KNXPlugin.T_ERR, "Metodo setDftValue - errore set valore della variabile " + vALLId +
                                          " - " + vEx.getMessage());
                    }
                }
            } catch (Exception vEx) {
                log(KNXPlugin.T_ERR, "Metodo setDftValue - " + vEx.getMessage());
                vEx.printStackTrace();
            }
        }


    }
}
