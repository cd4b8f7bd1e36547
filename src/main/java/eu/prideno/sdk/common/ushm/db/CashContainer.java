package eu.prideno.sdk.common.ushm.db;

import eu.prideno.common.sdb.Record;

/**
 * One row of the CashContainer table: a hopper, cash box or stacker and what it holds.
 */
public class CashContainer
{

	private String cashContainerId;
	private String name;
	private int value;
	private int count;
	private int sum;
	private int capacity;

	CashContainer(Record record)
	{
		read(record);
	}

	/**
	 * Takes the figures of the row, read again.
	 */
	void read(Record record)
	{
		cashContainerId = record.getValue("CashContainerId");
		name = record.getValue("Name");
		value = record.getInteger("Value");
		count = record.getInteger("Count");
		sum = record.getInteger("Sum");
		capacity = record.getInteger("Capacity");
	}

	/**
	 * @return the row id as text
	 */
	public String getCashContainerId()
	{
		return cashContainerId;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return the value of one piece in hundredths
	 */
	public int getValue()
	{
		return value;
	}

	/**
	 * @return how many pieces the container holds
	 */
	public int getCount()
	{
		return count;
	}

	/**
	 * @return the total the container holds in hundredths
	 */
	public int getSum()
	{
		return sum;
	}

	/**
	 * @return how many pieces the container can hold
	 */
	public int getCapacity()
	{
		return capacity;
	}
}
