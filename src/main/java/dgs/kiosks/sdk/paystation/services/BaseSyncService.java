/*
 * Runs a periodic upload of local device database records to a remote API. Each iteration first
 * checks that the prefixed enabled property is true. It then asks /device/getSyncStatus for the
 * last id the server holds for each record stream and writes the operator changes it receives into
 * the local Operator table. Next it builds one DeviceSyncDTO from batches of rows after those ids
 * and posts it to /device/sync. The db connection set in provision and the lastSyncError flag are
 * the state shared across iterations.
 */
package dgs.kiosks.sdk.paystation.services;

import dgs.kiosks.sdk.RaspuiApplication;
import dgs.sdk.dgman.dto.DeviceAlertDTO;
import dgs.sdk.dgman.dto.DeviceBaseRequestDTO;
import dgs.sdk.dgman.dto.DeviceCashContainerDTO;
import dgs.sdk.dgman.dto.DeviceCashFlowDTO;
import dgs.sdk.dgman.dto.DeviceCashSnapshotDTO;
import dgs.sdk.dgman.dto.DeviceIdentityDTO;
import dgs.sdk.dgman.dto.DeviceOperatorChangeDTO;
import dgs.sdk.dgman.dto.DeviceProductMenuDTO;
import dgs.sdk.dgman.dto.DevicePropertyChangeDTO;
import dgs.sdk.dgman.dto.DeviceReportDTO;
import dgs.sdk.dgman.dto.DeviceServiceCashDTO;
import dgs.sdk.dgman.dto.DeviceServiceDTO;
import dgs.sdk.dgman.dto.DeviceServiceOpDTO;
import dgs.sdk.dgman.dto.DeviceStateChangeDTO;
import dgs.sdk.dgman.dto.DeviceSyncDTO;
import dgs.sdk.dgman.dto.DeviceSyncStatusRequestDTO;
import dgs.sdk.dgman.dto.DeviceSyncStatusResponseDTO;
import dgs.sdk.dgman.dto.DeviceTransactionCashDTO;
import dgs.sdk.dgman.dto.DeviceTransactionChangeDTO;
import dgs.sdk.dgman.dto.DeviceTransactionDTO;
import dgs.sdk.dgman.dto.DeviceTransactionEventDTO;
import dgs.sdk.dgman.types.PayModel;

import eu.prideno.api.ApiClient;
import eu.prideno.common.data.DateTime;
import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.Record;
import eu.prideno.common.sdb.SdbStatusCodes;
import eu.prideno.common.sdb.client.AlertSeverity;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.services.ContinuousService;
import eu.prideno.sdk.common.ushm.db.DeviceDbSupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class BaseSyncService extends ContinuousService {

    /**
     * Prefix for every configuration key read in execute: .enabled, .id, .url, .user and
     * .password. It is also the component name of the offline alert. With the default value, sync
     * runs only if unconfiguredsync.enabled is true. Being protected, it can be set by a subclass.
     */
    protected String propertyNamePrefix = "unconfiguredsync";
    /**
     * Controls only the error log in the catch block of execute; the offline alert is raised
     * whatever its value.
     */
    protected boolean reportFailures = true;

    @Override
    protected void setUp(ContinuousServiceSetup setup) {
        setup.setName("PrimarySync");
        setup.setInitialDelay(6000);
        // Sleep is seconds scaled by 1000, giving 6 000 in debug mode and 360 000 otherwise.
        setup.setSleepBetweenIterations((RaspuiApplication.isDebugMode() ? 6 : 360) * 1000);
    }

    /**
     * Connection used by every query, property read and alert in this class; it is null until
     * provision runs, so execute depends on provision having been called first.
     */
    SdbClientConnection db;
    @Override
    protected void provision(HashMap<Class, Object> provisionedObjects) {
        // Looked up by its class key in the provisioned map and cast to the connection type.
        db = (SdbClientConnection) provisionedObjects.get(SdbClientConnection.class);
    }


    @Override
    protected void execute() throws Exception {
        // Any Throwable from the steps below ends in the catch block, including unchecked
        // exceptions thrown inside the stream lambdas. A failed step therefore skips the rest of
        // that iteration.
        try {

            // A disabled prefix returns before any network call and leaves lastSyncError as it
            // was.
            if(!db.getPropertyBool(propertyNamePrefix+".enabled")) return;

            Log.info("Synchronization attempt");

            // setup synchronization state an API client
            String deviceId = db.getPropertyStr(propertyNamePrefix + ".id");
            // Falls back to the sync.id property when the prefixed id is null or empty.
            if (deviceId == null || deviceId.isEmpty()) deviceId = db.getPropertyStr("sync.id");

            // get latest state
            DeviceSyncStatusRequestDTO statusRequestDTO = new DeviceSyncStatusRequestDTO();
            // Both requests go through setupRequestDTO, so the status request and the upload carry
            // the same identity and forced flag.
            setupRequestDTO(statusRequestDTO, deviceId);

            ApiClient apiClient = new ApiClient(db.getPropertyStr(propertyNamePrefix + ".url"),
                    db.getPropertyStr(propertyNamePrefix + ".user"),
                    db.getPropertyStr(propertyNamePrefix + ".password"));

            // The response carries the server's last id for each record stream, which become the
            // lower bounds of the queries below. It also carries operator and property changes to
            // apply here.
            DeviceSyncStatusResponseDTO statusResponseDTO = apiClient.processApiRequest("/device/getSyncStatus", statusRequestDTO, DeviceSyncStatusResponseDTO.class);
            // A null response ends the iteration quietly: nothing is uploaded, no alert is added,
            // and lastSyncError is not reset.
            if (statusResponseDTO == null) {
                Log.warning("Unable to get synchronization status. Synchronization stopped.");
                return;
            }

            // process init request
            processPropertyChanges(statusResponseDTO.getPropertyChanges());
            // Operator changes are written locally before anything is uploaded. An IOException
            // there, rethrown as RuntimeException, stops the iteration before /device/sync is
            // called.
            processOperatorChanges(statusResponseDTO.getOperatorChanges());
            // The snapshot check runs only when the CashContainer table reports Ok, and it runs
            // before snapshots are queried for upload.
            if (db.getSdbClient().checkTableStatus("CashContainer") == SdbStatusCodes.TableStatus.Ok)
                DeviceDbSupport.checkSnapshot(db);


            // prepare new events
            DeviceSyncDTO deviceSync = new DeviceSyncDTO();
            setupRequestDTO(deviceSync, deviceId);

            // Each getter takes the server's last id for its stream and returns rows after it in
            // ascending id order, up to its own limit. For example, a last transaction of 500
            // selects ids 501 onward, at most 200 rows. A getter returns null when its table
            // status is not Ok, which leaves that list null in the request.
            deviceSync.setTransactions(getTransactionsToUpload(statusResponseDTO.getLastTransaction()));
            deviceSync.setTransactionChanges(getTransactionsByChangeToUpload(statusResponseDTO.getLastTransactionChange()));
            deviceSync.setCashFlow(getCashFlowToUpload(statusResponseDTO.getLastCashFlow()));
            deviceSync.setTransactionCash(getTransactionCashToUpload(statusResponseDTO.getLastTransactionCash()));
            deviceSync.setServiceCash(getServiceCashToUpload(statusResponseDTO.getLastServiceCash()));
            deviceSync.setTransactionEvents(getTransactionEventsToUpload(statusResponseDTO.getLastTransactionEvent()));
            // Cash containers have no cursor: the full table is sent on every run.
            deviceSync.setCashContainers(getCashContainersToUpload());
            deviceSync.setCashSnapshots(getCashSnapshotsToUpload(statusResponseDTO.getLastCashSnapshot()));
            deviceSync.setServices(getServiceToUpload(statusResponseDTO.getLastService()));
            deviceSync.setServiceOps(getServiceOpsToUpload(statusResponseDTO.getLastServiceOp()));
            deviceSync.setStateChanges(getStateChangesToUpload(statusResponseDTO.getLastStateChange()));
            deviceSync.setAlerts(getAlertsToUpload(statusResponseDTO.getLastAlert()));
            deviceSync.setReports(getReportsToUpload(statusResponseDTO.getLastReport()));
            deviceSync.setProductMenus(getProductMenusToUpload(statusResponseDTO.getLastProductMenu()));
            deviceSync.setPropertyChanges(getPropertyChangesToUpload(statusResponseDTO.getLastPropertyChange()));
            deviceSync.setOperatorChanges(getOperatorChangesToUpload(statusResponseDTO.getLastOperatorChange()));

            // The return value is not read; the upload counts as a success when this call returns
            // without throwing.
            apiClient.processApiRequest("/device/sync", deviceSync);

            // mark success and expedite
            Log.info("Synchronization success");
            // checkAgain becomes true if any list holds 100 or more entries; a null list counts as
            // empty. For example, 150 transactions set it, while 99 entries in every list leave it
            // false. Cash containers count too, so a table of 100 or more containers sets it on
            // every run.
            boolean checkAgain=false;

            checkAgain |= deviceSync.getTransactions()!=null && deviceSync.getTransactions().size()>=100;
            checkAgain |= deviceSync.getTransactionChanges()!=null && deviceSync.getTransactionChanges().size()>=100;
            checkAgain |= deviceSync.getCashFlow()!=null && deviceSync.getCashFlow().size()>=100;
            checkAgain |= deviceSync.getTransactionCash()!=null && deviceSync.getTransactionCash().size()>=100;
            checkAgain |= deviceSync.getServiceCash()!=null && deviceSync.getServiceCash().size()>=100;
            checkAgain |= deviceSync.getTransactionEvents()!=null && deviceSync.getTransactionEvents().size()>=100;
            checkAgain |= deviceSync.getCashContainers()!=null && deviceSync.getCashContainers().size()>=100;
            checkAgain |= deviceSync.getCashSnapshots()!=null && deviceSync.getCashSnapshots().size()>=100;
            checkAgain |= deviceSync.getServices()!=null && deviceSync.getServices().size()>=100;
            checkAgain |= deviceSync.getServiceOps()!=null && deviceSync.getServiceOps().size()>=100;
            checkAgain |= deviceSync.getStateChanges()!=null && deviceSync.getStateChanges().size()>=100;
            checkAgain |= deviceSync.getAlerts()!=null && deviceSync.getAlerts().size()>=100;
            checkAgain |= deviceSync.getReports()!=null && deviceSync.getReports().size()>=100;
            checkAgain |= deviceSync.getProductMenus()!=null && deviceSync.getProductMenus().size()>=100;
            checkAgain |= deviceSync.getPropertyChanges()!=null && deviceSync.getPropertyChanges().size()>=100;
            checkAgain |= deviceSync.getOperatorChanges()!=null && deviceSync.getOperatorChanges().size()>=100;


            // A large batch calls expedite with 10_000; otherwise the normal sleep between
            // iterations applies.
            if(checkAgain)
                expedite(10_000);

            // Cleared only after a full successful upload, which lets the next failure raise the
            // offline alert again.
            lastSyncError = false;
        } catch (Throwable ex) {

            if (reportFailures) Log.error("Synchronisation error", ex);

            // The alert is raised only on the first failure after a success. Three failed
            // iterations in a row add one alert, while a success between them lets the next
            // failure add another.
            if (!lastSyncError) {
                lastSyncError = true;
                // The alert text includes the configured URL, read again from the database inside
                // the catch block.
                db.addAlert(propertyNamePrefix, "sync.offline", "Error while synchronizing with " + db.getPropertyStr(propertyNamePrefix + ".url"), AlertSeverity.Error);
            }

        }
    }



    /**
     * Shared across iterations of this instance; it starts false, so the very first failure raises
     * an alert.
     */
    private boolean lastSyncError = false;
    /**
     * Marker compared with the pending change of each received operator change; a match passes
     * DateTime.now() for the Deleted column.
     */
    private static final String DELETED_GUID = "00000000-0000-0000-0000-000000000000";


    /**
     * Public helper used for both the status request and the sync payload; every request built
     * here has forced set to true.
     */
    public void setupRequestDTO(DeviceBaseRequestDTO requestDTO, String deviceId) {
        requestDTO.setDeviceIdentity(new DeviceIdentityDTO(deviceId));
        requestDTO.setForced(true);
    }


    /**
     * For each transaction with change rows after the cursor, only its highest TransactionChangeId
     * is kept, so a transaction changed several times is sent once with its current row. The
     * Transaction column is cast to int to join on TransactionId. The batch is ordered by that change
     * id, so the server's cursor passes no change that was not sent.
     */
    private List<DeviceTransactionChangeDTO> getTransactionsByChangeToUpload(int lastTransChangeId) throws IOException {

        if(db.getSdbClient().checkTableStatus("Transaction")!= SdbStatusCodes.TableStatus.Ok) return null;

        // Example with cursor 9: changes 10 and 12 for transaction 3 and change 11 for transaction
        // 5 reduce to (3, 12) and (5, 11), sent in the order 11 then 12. At most 200 rows are
        // taken.
        return db.executeQuery("with src as (select Transaction, max(TransactionChangeId) as TransactionChangeId from TransactionChange where TransactionChangeId > ? group by Transaction) select * from Transaction t join src s on t.TransactionId = s.Transaction::int order by s.TransactionChangeId limit 200;",
                lastTransChangeId).stream().map(e -> {
            DeviceTransactionChangeDTO dto = new DeviceTransactionChangeDTO();
            // TransactionChangeId comes from the src columns of the joined record; getTransaction
            // reads the other fields from the Transaction columns of the same record.
            dto.setTransactionChangeId(e.getInteger("TransactionChangeId"));
            dto.setTransaction(getTransaction(e));
            return dto;
        }).collect(Collectors.toList());
    }

    private List<DeviceTransactionDTO> getTransactionsToUpload(int lastTransId) throws IOException {
        if(db.getSdbClient().checkTableStatus("Transaction")!= SdbStatusCodes.TableStatus.Ok) return null;
        // Plain cursor query: up to 200 transactions with ids above the server's last, oldest
        // first, each mapped through getTransaction.
        return db.executeQuery("select * from Transaction where TransactionId > ? order by TransactionId limit 200;", lastTransId).stream().map(e -> {
            return getTransaction(e);
        }).collect(Collectors.toList());
    }

    /**
     * Maps one Transaction row to its DTO. It is shared by the direct transaction upload and the
     * change upload, so both send the same fields. Columns prefixed Bb fill the billing fields.
     */
    private DeviceTransactionDTO getTransaction(Record transRec){
        DeviceTransactionDTO dto = new DeviceTransactionDTO();
        dto.setTransactionId(transRec.getInteger("TransactionId"));
        dto.setCashReported(transRec.getInteger("CashReported"));
        dto.setCashIn(transRec.getInteger("CashIn"));
        dto.setCardIn(transRec.getInteger("CardIn"));
        dto.setCashRequested(transRec.getInteger("CashRequested"));
        dto.setCashOut(transRec.getInteger("CashOut"));
        dto.setProductMenu(transRec.getInteger("ProductMenu"));
        dto.setCreated(transRec.getDateTime("Created"));
        dto.setTerminated(transRec.getDateTime("Terminated"));
        dto.setTransactionType(transRec.getValue("TransactionType"));
        dto.setClientData(transRec.getValue("ClientData"));
        dto.setProductData(transRec.getValue("ProductData"));
        dto.setProductRef(transRec.getValue("ProductRef"));
        dto.setTerminalData(transRec.getValue("TerminalData"));
        dto.setClose(transRec.getValue("Close"));

        dto.setBillingStatus(transRec.getValue("BbStatus"));
        dto.setBillingId(transRec.getValue("BbTransactionNo"));
        dto.setBillingHash(transRec.getValue("BbTransactionHash"));
        dto.setBillingCreated(transRec.getDateTime("BbSent"));
        String payModel = transRec.getValue("PayModel");
        // PayModel is set only for a non-empty value. A value that names no PayModel constant
        // makes valueOf throw IllegalArgumentException, which fails the whole sync iteration.
        if(payModel!=null && !payModel.isEmpty())
            dto.setPayModel(PayModel.valueOf(payModel));

        return dto;
    }


    private List<DeviceCashFlowDTO> getCashFlowToUpload(int lastCashFlowId) throws IOException {
        if(db.getSdbClient().checkTableStatus("CashFlow")!= SdbStatusCodes.TableStatus.Ok) return null;
        // Both joined tables must report Ok, or cash flow is sent as null.
        if(db.getSdbClient().checkTableStatus("CashContainer")!= SdbStatusCodes.TableStatus.Ok) return null;

        // The inner join adds each flow's container name, so a flow is returned only when its
        // container row exists. This batch is capped at 1000 rows, not 200.
        var list = db.executeQuery("select a.*, b.name from CashFlow a join CashContainer b on a.CashContainer = b.CashContainerId where a.CashFlowId > ? order by CashFlowId limit 1000;", lastCashFlowId);
        return list.stream().map(e -> {
            DeviceCashFlowDTO dto = new DeviceCashFlowDTO();
            dto.setCashFlowId(e.getInteger("CashFlowId"));
            dto.setCashContainer(e.getInteger("CashContainer"));
            dto.setCashContainerName(e.getValue("Name"));
            dto.setChange(e.getInteger("Change"));
            dto.setCreated(e.getDateTime("Created"));
            dto.setService(e.getInteger("Service"));
            dto.setTransaction(e.getInteger("Transaction"));
            dto.setValue(e.getInteger("Value"));
            return dto;
        }).collect(Collectors.toList());
    }

    private List<DeviceAlertDTO> getAlertsToUpload(int lastAlert) throws IOException {
        if(db.getSdbClient().checkTableStatus("Alert")!= SdbStatusCodes.TableStatus.Ok) return null;
        // Alert columns are read by lowercase names, unlike the other tables here; up to 200
        // alerts are taken after the cursor.
        return db.executeQuery("select * from Alert where AlertId > ? order by AlertId limit 200;", lastAlert).stream().map(e -> {
            DeviceAlertDTO dto = new DeviceAlertDTO();
            dto.setAlertId(e.getInteger("AlertId"));
            dto.setComponent(e.getValue("component"));
            dto.setAlertClass(e.getValue("class"));
            dto.setText(e.getValue("text"));
            dto.setSeverity(e.getValue("severity"));
            dto.setCreated(e.getDateTime("created"));
            return dto;
        }).collect(Collectors.toList());
    }

    private List<DeviceReportDTO> getReportsToUpload(int lastReport) throws IOException {
        if(db.getSdbClient().checkTableStatus("Report")!= SdbStatusCodes.TableStatus.Ok) return null;
        return db.executeQuery("select * from Report where ReportId > ? order by ReportId limit 200;", lastReport).stream().map(e -> {
            // The try block is needed because Files.readAllBytes throws IOException, which a map
            // lambda cannot throw. The exception is rethrown unchecked and stops the whole
            // iteration.
            try {
                DeviceReportDTO dto = new DeviceReportDTO();
                dto.setReportId(e.getInteger("ReportId"));
                dto.setTransaction(e.getValue("Transaction"));
                dto.setService(e.getValue("Service"));
                dto.setType(e.getValue("Type"));
                dto.setName(e.getValue("Name"));
                dto.setPath(e.getValue("Path"));
                dto.setSaveResult(e.getValue("SaveResult"));
                dto.setPrintResult(e.getValue("PrintResult"));
                dto.setPrinter(e.getValue("Printer"));
                dto.setCreated(e.getDateTime("Created"));
                // The stored Path is read as a file on this device and its bytes are sent as
                // Base64. A missing file only logs a warning, and the report is sent with null
                // data.
                File dataFile = new File(dto.getPath());
                String data = null;
                if (dataFile.exists()) {
                    data = Base64.getEncoder().encodeToString(Files.readAllBytes(dataFile.toPath()));
                } else {
                    Log.warning("Report file " + dto.getPath() + " does not exists");
                }
                dto.setData(data);
                return dto;
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }).collect(Collectors.toList());
    }

    private List<DeviceProductMenuDTO> getProductMenusToUpload(int lastProductMenuId) throws IOException {
        if(db.getSdbClient().checkTableStatus("ProductMenu")!= SdbStatusCodes.TableStatus.Ok) return null;
        return db.executeQuery("select * from ProductMenu where ProductMenuId > ? order by ProductMenuId limit 200;", lastProductMenuId).stream().map(e -> {
            try {
                DeviceProductMenuDTO dto = new DeviceProductMenuDTO();
                dto.setProductMenuId(e.getInteger("ProductMenuId"));
                dto.setHash(e.getValue("FileHash"));
                dto.setCreated(e.getDateTime("Created"));
                // Unlike reports, FilePath is read straight from the row and not stored in the
                // DTO; only id, hash, creation time and Base64 content are sent.
                File dataFile = new File(e.getValue("FilePath"));
                String data = null;
                if (dataFile.exists()) {
                    data = Base64.getEncoder().encodeToString(Files.readAllBytes(dataFile.toPath()));
                } else {
                    Log.warning("Product menu file " + dataFile.getAbsolutePath() + " does not exists");
                }
                dto.setData(data);
                return dto;
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }).collect(Collectors.toList());
    }

    private List<DeviceServiceDTO> getServiceToUpload(int lastService) throws IOException {
        if(db.getSdbClient().checkTableStatus("Service")!= SdbStatusCodes.TableStatus.Ok) return null;
        // Services are sent with their operator, convoy flag and start and end times, 200 per
        // batch.
        return db.executeQuery("select * from Service where ServiceId > ? order by ServiceId limit 200;", lastService).stream().map(e -> {
            DeviceServiceDTO dto = new DeviceServiceDTO();
            dto.setServiceId(e.getInteger("ServiceId"));
            dto.setOperator(e.getValue("Operator"));
            dto.setConvoy(e.getBoolean("Convoy"));
            dto.setCreated(e.getDateTime("Created"));
            dto.setTerminated(e.getDateTime("Terminated"));
            return dto;
        }).collect(Collectors.toList());
    }

    private List<DeviceServiceOpDTO> getServiceOpsToUpload(int lastServiceOp) throws IOException {
        if(db.getSdbClient().checkTableStatus("ServiceOp")!= SdbStatusCodes.TableStatus.Ok) return null;
        return db.executeQuery("select * from ServiceOp where ServiceOpId > ? order by ServiceOpId limit 200;", lastServiceOp).stream().map(e -> {
            DeviceServiceOpDTO dto = new DeviceServiceOpDTO();
            dto.setServiceOpId(e.getInteger("ServiceOpId"));
            // The Service column holds the id of the parent service row.
            dto.setServiceId(e.getInteger("Service"));
            dto.setOperation(e.getValue("Operation"));
            dto.setCreated(e.getDateTime("Created"));
            return dto;
        }).collect(Collectors.toList());
    }

    private List<DeviceStateChangeDTO> getStateChangesToUpload(int lastStateChange) throws IOException {
        if(db.getSdbClient().checkTableStatus("StateChange")!= SdbStatusCodes.TableStatus.Ok) return null;
        // State rows whose Class ends in engaged are left out, and each change carries the Visible
        // flag of its state. Changes whose State has no matching row are dropped by the inner
        // join.
        return db.executeQuery("select a.*, b.Visible from StateChange a join State b on a.State = b.StateId where a.StateChangeId > ? and b.Class not like '%engaged' order by StateChangeId limit 200;", lastStateChange).stream().map(e -> {
                    DeviceStateChangeDTO dto = new DeviceStateChangeDTO();
                    dto.setStateChangeId(e.getInteger("StateChangeId"));
                    dto.setStateId(e.getInteger("State"));
                    dto.setStateClass(e.getValue("Class"));
                    dto.setComponent(e.getValue("Component"));
                    dto.setNewValue(e.getValue("NewValue"));
                    dto.setOldValue(e.getValue("OldValue"));
                    dto.setVisible(e.getBoolean("Visible"));
                    dto.setCreated(e.getDateTime("Created"));
                    return dto;
                }
        ).collect(Collectors.toList());
    }

    private List<DeviceOperatorChangeDTO> getOperatorChangesToUpload(int lastOperatorChange) throws IOException {
        if(db.getSdbClient().checkTableStatus("OperatorChange")!= SdbStatusCodes.TableStatus.Ok) return null;
        // Local operator changes are sent with Name, DisplayName, Secret and Role as stored, plus
        // Created and Deleted times.
        return db.executeQuery("select * from OperatorChange where OperatorChangeId > ? order by OperatorChangeId limit 200;", lastOperatorChange).stream().map(e -> {
                    DeviceOperatorChangeDTO dto = new DeviceOperatorChangeDTO();
                    dto.setOperatorChangeId(e.getInteger("OperatorChangeId"));
                    dto.setOperatorId(e.getInteger("Operator"));
                    dto.setName(e.getValue("Name"));
                    dto.setDisplayName(e.getValue("DisplayName"));
                    dto.setSecret(e.getValue("Secret"));
                    dto.setRole(e.getValue("Role"));
                    dto.setCreated(e.getDateTime("Created"));
                    dto.setDeleted(e.getDateTime("Deleted"));
                    return dto;
                }
        ).collect(Collectors.toList());
    }

    private List<DevicePropertyChangeDTO> getPropertyChangesToUpload(int lastPropertyChange) throws IOException {
        if(db.getSdbClient().checkTableStatus("PropertyChange")!= SdbStatusCodes.TableStatus.Ok) return null;
        // Property changes carry both the old and new key and the old and new value, up to 200
        // after the cursor.
        return db.executeQuery("select * from PropertyChange where PropertyChangeId > ? order by PropertyChangeId limit 200;", lastPropertyChange).stream().map(e -> {
                    DevicePropertyChangeDTO dto = new DevicePropertyChangeDTO();
                    dto.setPropertyChangeId(e.getInteger("PropertyChangeId"));
                    dto.setPropertyId(e.getInteger("Property"));
                    dto.setOldKey(e.getValue("OldKey"));
                    dto.setNewKey(e.getValue("NewKey"));
                    dto.setOldValue(e.getValue("OldValue"));
                    dto.setNewValue(e.getValue("NewValue"));
                    dto.setCreated(e.getDateTime("Created"));
                    return dto;
                }
        ).collect(Collectors.toList());
    }

    private List<DeviceCashContainerDTO> getCashContainersToUpload() throws IOException {
        if(db.getSdbClient().checkTableStatus("CashContainer")!= SdbStatusCodes.TableStatus.Ok) return null;
        // db.select reads the whole CashContainer table, so the list size equals the number of
        // containers.
        return db.select("CashContainer").stream().map(e -> {
            DeviceCashContainerDTO dto = new DeviceCashContainerDTO();
            dto.setCashContainerId(e.getInteger("CashContainerId"));
            dto.setCapacity(e.getInteger("Capacity"));
            dto.setCount(e.getInteger("Count"));
            dto.setName(e.getValue("Name"));
            dto.setSum(e.getInteger("Sum"));
            dto.setValue(e.getInteger("Value"));
            dto.setWebComponentIndex(e.getValue("WebComponentIndex"));
            dto.setWebComponentClass(e.getValue("WebComponentClass"));
            return dto;
        }).collect(Collectors.toList());
    }

    private List<DeviceCashSnapshotDTO> getCashSnapshotsToUpload(int lastCashSnapshot) throws IOException {
        if(db.getSdbClient().checkTableStatus("CashSnapshot")!= SdbStatusCodes.TableStatus.Ok) return null;
        // Up to 200 snapshots after the cursor. Date and CashContainer are sent as raw column
        // values and are not parsed.
        return db.executeQuery("select * from CashSnapshot where CashSnapshotId > ? order by CashSnapshotId limit 200", lastCashSnapshot).stream().map(e -> {
                    DeviceCashSnapshotDTO dto = new DeviceCashSnapshotDTO();
                    dto.setCashSnapshotId(e.getInteger("CashSnapshotId"));
                    dto.setCount(e.getInteger("Count"));
                    dto.setName(e.getValue("Name"));
                    dto.setDate(e.getValue("Date"));
                    dto.setSum(e.getInteger("Sum"));
                    dto.setValue(e.getInteger("Value"));
                    dto.setCashContainer(e.getValue("CashContainer"));
                    return dto;
                }
        ).collect(Collectors.toList());
    }

    private void processPropertyChanges(List<DevicePropertyChangeDTO> propertyChanges) {
        if (propertyChanges == null) return;
        // received property changes are currently not applied
        propertyChanges.forEach(e -> {
        });
    }

    private void processOperatorChanges(List<DeviceOperatorChangeDTO> operatorChanges) {
        if (operatorChanges == null) return;
        // Each received change is written to Operator through insertOrUpdate, keyed by its
        // operator id turned into a string.
        operatorChanges.forEach(e -> {
            // The pending change is used only in the comparison with DELETED_GUID that decides
            // whether Deleted is given the current time.
            var pendingChange = e.getPendingChange();
            try {
                db.insertOrUpdate("Operator", e.getOperatorId() + "")
                        .addValue("Name", e.getName())
                        .addValue("DisplayName", e.getDisplayName())
                        .addValue("Role", e.getRole())
                        .addValue("Secret", e.getSecret())
                        .addValueIf("Deleted", DateTime.now(), DELETED_GUID.equals(pendingChange))
                        .execute();
            } catch (IOException ex) {
                // Wrapped because forEach lambdas cannot throw IOException. The rethrow skips the
                // remaining changes and this iteration's upload.
                throw new RuntimeException(ex);
            }
        });
    }


    private List<DeviceTransactionCashDTO> getTransactionCashToUpload(int lastTransactionCash) throws IOException {
        if(db.getSdbClient().checkTableStatus("TransactionCash")!= SdbStatusCodes.TableStatus.Ok) return null;
        // Only rows with Done set are sent, and only those below the first open row, so the
        // server's cursor does not pass a cash record that is still open.
        var list = db.executeQuery("select * from TransactionCash where TransactionCashId > ? and Done is not null and TransactionCashId < all "
                + "(select TransactionCashId from TransactionCash where Done is null and TransactionCashId > ?) order by TransactionCashId limit 200;",
                lastTransactionCash, lastTransactionCash);
        // Example with cursor 10: rows 11 and 12 are done, 13 is open and 14 is done, so only 11
        // and 12 are sent. When no open row follows the cursor, the subquery is empty; ALL over an
        // empty set is true, so every done row after the cursor qualifies.
        return list.stream().map(e -> {
            DeviceTransactionCashDTO dto = new DeviceTransactionCashDTO();

            dto.setCountAfter(e.getInteger("CountAfter"));
            dto.setCountBefore(e.getInteger("CountBefore"));
            dto.setCountChange(e.getInteger("CountChange"));
            dto.setCurrency(e.getValue("Currency"));
            dto.setName(e.getValue("Name"));
            dto.setSumAfter(e.getInteger("SumAfter"));
            dto.setSumBefore(e.getInteger("SumBefore"));
            dto.setSumChange(e.getInteger("SumChange"));
            dto.setSumAdded(e.getInteger("SumAdded"));
            dto.setSumGivenBack(e.getInteger("SumGivenBack"));
            dto.setCountAdded(e.getInteger("CountAdded"));
            dto.setCountGivenBack(e.getInteger("CountGivenBack"));

            // The Transaction and CashContainer columns hold the ids of the related rows.
            dto.setTransactionId(e.getInteger("Transaction"));
            dto.setCashContainerId(e.getInteger("CashContainer"));

            dto.setValue(e.getInteger("Value"));
            dto.setTransactionCashId(e.getInteger("TransactionCashId"));
            return dto;
        }).collect(Collectors.toList());
    }

    private List<DeviceServiceCashDTO> getServiceCashToUpload(int lastServiceCash) throws IOException {
        if(db.getSdbClient().checkTableStatus("ServiceCash")!= SdbStatusCodes.TableStatus.Ok) return null;
        // As for transaction cash, only rows with Done set below the first open row are uploaded.
        var list = db.executeQuery("select * from ServiceCash where ServiceCashId > ? and Done is not null and ServiceCashId < all "
                + "(select ServiceCashId from ServiceCash where Done is null and ServiceCashId > ?) order by ServiceCashId limit 200;",
                lastServiceCash, lastServiceCash);
        // The cursor is bound twice, once for the outer filter and once for the subquery that
        // finds open rows.
        return list.stream().map(e -> {
            DeviceServiceCashDTO dto = new DeviceServiceCashDTO();
            dto.setCountAfter(e.getInteger("CountAfter"));
            dto.setCountBefore(e.getInteger("CountBefore"));
            dto.setCountChange(e.getInteger("CountChange"));
            dto.setCurrency(e.getValue("Currency"));
            dto.setName(e.getValue("Name"));
            dto.setSumAfter(e.getInteger("SumAfter"));
            dto.setSumBefore(e.getInteger("SumBefore"));
            dto.setSumChange(e.getInteger("SumChange"));

            dto.setCountAdded(e.getInteger("CountAdded"));
            dto.setSumAdded(e.getInteger("SumAdded"));
            dto.setCountGivenBack(e.getInteger("CountGivenBack"));
            dto.setSumGivenBack(e.getInteger("SumGivenBack"));

            dto.setServiceId(e.getInteger("Service"));
            dto.setCashContainerId(e.getInteger("CashContainer"));
            dto.setValue(e.getInteger("Value"));
            dto.setServiceCashId(e.getInteger("ServiceCashId"));
            return dto;
        }).collect(Collectors.toList());
    }

    private List<DeviceTransactionEventDTO> getTransactionEventsToUpload(int lastTransactionEvent) throws IOException {
        if(db.getSdbClient().checkTableStatus("TransactionEvent")!= SdbStatusCodes.TableStatus.Ok) return null;
        // Events are sent in id order, 200 per batch, each with the id of its transaction.
        var list = db.executeQuery("select * from TransactionEvent where TransactionEventId > ? order by TransactionEventId limit 200;", lastTransactionEvent);
        return list.stream().map(e -> {
            DeviceTransactionEventDTO dto = new DeviceTransactionEventDTO();
            dto.setTransactionEventId(e.getInteger("TransactionEventId"));
            dto.setTransactionId(e.getInteger("Transaction"));
            dto.setEvent(e.getValue("Event"));

            dto.setCreated(e.getDateTime("Created"));

            return dto;
        }).collect(Collectors.toList());
    }

}
