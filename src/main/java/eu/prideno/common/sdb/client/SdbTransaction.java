package eu.prideno.common.sdb.client;

import eu.prideno.common.sdb.DatabaseTransaction;

/**
 * A transaction of an SdbClient.
 */
public interface SdbTransaction extends DatabaseTransaction {
}
