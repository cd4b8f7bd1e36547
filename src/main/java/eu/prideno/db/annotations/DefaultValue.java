package eu.prideno.db.annotations;

import eu.prideno.common.sdb.RecordsetDefaultValue;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives the column of a DatabaseSchemaObject field a default value filled by the database.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DefaultValue
{

	RecordsetDefaultValue value();

}
