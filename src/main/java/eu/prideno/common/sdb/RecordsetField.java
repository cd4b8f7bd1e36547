/*
 * Immutable description of one recordset column: its position, name and type. toString gives the
 * name followed by " <field>", for example "price <field>".
 */
package eu.prideno.common.sdb;

public class RecordsetField {
    private final int index;
    private final String name;
    private final RecordsetFieldType fieldType;

    public RecordsetField(int index, String name, RecordsetFieldType fieldType) {
        this.index = index;
        this.name = name;
        this.fieldType = fieldType;
    }

    public String getName() {
        return name;
    }
    
    public RecordsetFieldType getFieldType() {
        return fieldType;
    }

    public int getIndex() {
    	return index;
    }
    
    @Override
    public String toString() {
    	return name + " <field>";
    }
}
