/*
 * Declares the operations a client offers on one database server: checking database and table
 * status, creating, renaming and dropping databases, tables, fields, references and indexes,
 * reading table snapshots, inserting, updating and deleting data, running queries and commands,
 * and registering listeners. Extending AutoCloseable lets callers open a client in
 * try-with-resources.
 */
package eu.prideno.common.sdb.client;

import eu.prideno.common.sdb.RecordReader;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetDefaultValue;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.SdbStatusCodes;

import java.io.IOException;
import java.util.Map;

public interface SdbClient extends AutoCloseable {
    SdbStatusCodes.DatabaseStatus checkDatabaseStatus(String databaseName) throws IOException;

    SdbStatusCodes.TableStatus checkTableStatus(String tableName) throws IOException;

    /**
     * Keeps the throws Exception clause of AutoCloseable, so a try-with-resources block over an
     * SdbClient must catch or declare Exception.
     */
    @Override
    void close() throws Exception;

    void createDatabase(String databaseName) throws IOException;

    void createField(String tableName, String fieldName, RecordsetFieldType fieldType) throws IOException;

    void createReference(String tableName, String fieldName, String referencedTableName, String referencedFieldName) throws IOException;

    public void createTable(String tableName, String fullName) throws IOException;

    /**
     * Unlike most calls here it declares no IOException, so creating a transaction object can fail
     * only with an unchecked exception.
     */
    SdbTransaction newTransaction();

    void defineFieldDefaultValue(String tableName, String fieldName, RecordsetDefaultValue defaultValue) throws IOException;

    void deleteData(String tableName, Recordset recordset) throws IOException;

    void deleteDatabase(String databaseName, boolean assertExists) throws IOException;

    void deleteFields(String tableName, String... fieldNames) throws IOException;

    void deleteTable(String tableName) throws IOException;

    long getTableLength(String tableName) throws IOException;

    Recordset getSnapshot(String tableName) throws IOException;

    RecordReader reader(String tableName) throws IOException;

    /**
     * Overload of getSnapshot that names the fields to include, given as varargs.
     */
    Recordset getSnapshot(String tableName, String... fieldNames) throws IOException;

    /**
     * The Recordset form returns a Recordset, while the Map form below returns a long.
     */
    Recordset insertData(String tableName, Recordset recordset) throws IOException;

    long insertData(String tableName, Map<String, Object> data) throws IOException;

    Iterable<String> listDatabases() throws IOException;

    Iterable<String> listFields(String tableName) throws IOException;

    Iterable<SdbFieldMetadata> listFieldMetadata(String tableName) throws IOException;

    Iterable<String> listTables() throws IOException;

    void selectDatabase(String databaseName) throws IOException;

    Recordset updateData(String tableName, Recordset recordset) throws IOException;

    long updateData(String tableName, Map<String, Object> data) throws IOException;

    String getServerInfo();

    /**
     * This call and the next three declare no checked exception, so implementations can report
     * failures only through unchecked exceptions.
     */
    Recordset executeQuery(String query, Object... params);

    void executeCommand(String commandString, Object... params);

    void createIndex(String tableName, String... fieldNames);

    void deleteIndex(String tableName, String... fieldNames);

    void renameDatabase(String databaseName, String newDatabaseName, boolean assertExists) throws IOException;

    /**
     * getHost, getPort and getDbmsType describe the connection target and declare no checked
     * exception.
     */
    String getHost();

    int getPort();

    SdbManagementSystem getDbmsType();

    /**
     * Listeners are added and removed by object reference through the matching removeListener.
     */
    void addListener(SdbListener listener);

    void removeListener(SdbListener listener);
}
