package dgs.kiosks.sdk.data;

import eu.prideno.db.DatabaseSchemaRunner;

/**
 * The kiosk's database schema: every public no-argument step expects the tables of one part of the
 * kiosk (steps run sorted by name).
 */
public class KioskDatabaseSchema extends DatabaseSchemaRunner
{

}
