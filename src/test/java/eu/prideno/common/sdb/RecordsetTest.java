/*
 * Exercises in-memory recordsets (StaticRecordset, its reversed view, the WrappedRecordset from
 * wrap) and DTO conversion through DatabaseDtoExchange. StaticRecordset takes column names plus
 * data stored column by column: each inner array holds one column's values. The tests show that
 * field lookups ignore case and that iteration and streaming visit every row. They also cover
 * cursor moves, eof and print output, and show that added, replaced and sorted columns stay with
 * their rows.
 */
package eu.prideno.common.sdb;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.data.Money;
import eu.prideno.utils.DatabaseDtoExchange;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class RecordsetTest {

	/**
	 * Column names in lower case, as PostgreSQL returns them.
	 */
	private static StaticRecordset items() {
		// Data is given per column, so row 0 is (1, d) and row 5 is (6, b).
		return new StaticRecordset(new String[] { "itemid", "name" },
				new String[][] { { "1", "2", "3", "4", "5", "6" }, { "d", "a", "f", "c", "e", "b" } });
	}

	private static List<String> names(Recordset rs) {
		// Looks up "Name" while the column is "name", so every use of this helper relies on
		// case-insensitive lookup.
		return rs.stream().map(r -> r.getValue("Name")).collect(Collectors.toList());
	}

	@Test
	void iterateAndStreamVisitEveryRowFromTheFirst() {
		StaticRecordset rs = items();
		List<String> ids = new ArrayList<>();
		rs.iterate().forEachRemaining(r -> ids.add(r.getValue("ItemId")));
		assertEquals(List.of("1", "2", "3", "4", "5", "6"), ids);
		assertEquals(List.of("d", "a", "f", "c", "e", "b"), names(rs));
		// The reversed view yields the rows last to first.
		assertEquals(List.of("b", "e", "c", "f", "a", "d"), names(new ReversedRecordset(items())));
		// One column with no values means zero rows and an empty list.
		assertEquals(List.of(), names(new StaticRecordset(new String[] { "name" }, new String[][] { {} })));
	}

	@Test
	void cursorTypedGettersAndPrint() {
		StaticRecordset rs = items();
		// Calling next after last returns false and sets eof instead of throwing.
		rs.last();
		assertEquals("b", rs.getValue("NAME"));
		assertFalse(rs.next());
		assertTrue(rs.eof());
		rs.first();
		assertEquals(1, rs.getInteger("itemId"));
		assertNull(rs.getValue("missing"));
		assertEquals(List.of("itemid", "name"), rs.streamFields().map(RecordsetField::getName).collect(Collectors.toList()));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped to capture print's output and restored in the finally block, so
		// later output goes to the console again.
		System.setOut(new PrintStream(printed, true));
		try {
			// Column a is {1, 2} and column b is {x, null}, so the rows are 1,x and 2,null. print
			// writes the names in angle brackets and a null as the text null.
			new StaticRecordset(new String[] { "a", "b" }, new String[][] { { "1", "2" }, { "x", null } }).print();
		} finally {
			System.setOut(out);
		}
		assertEquals(List.of("<a>,<b>", "1,x", "2,null"), printed.toString().lines().collect(Collectors.toList()));
	}

	@Test
	void wrappedRecordsetAddsReplacesAndSortsColumns() {
		WrappedRecordset rs = items().wrap();
		// The computed column is filled from each row; replaceFieldData gets each old value. 2
		// original columns plus 1 added gives 4 fields.
		rs.addField("upper", r -> r.getValue("name").toUpperCase());
		rs.replaceFieldData("itemid", (r, old) -> "#" + old);
		assertEquals(4, rs.getFieldCount());

		// After sorting by name, row a is the original row with id 2, so itemid reads "#2": the
		// replaced column moved with its row.
		rs.sort(rs.getFieldIndex("name"));
		assertEquals(List.of("a", "b", "c", "d", "e", "f"), names(rs));
		rs.first();
		assertEquals("A", rs.getValue("upper"));
		assertEquals("#2", rs.getValue("itemid"));
		rs.last();
		// Index 2 is the added upper column, after itemid at 0 and name at 1.
		assertEquals("F", rs.getValue(2));
		// Past the last sorted row: eof, not an exception.
		assertFalse(rs.next());
		assertTrue(rs.eof());

		rs.sort(Comparator.comparing((Record r) -> r.getValue("name")).reversed());
		assertEquals(List.of("f", "e", "d", "c", "b", "a"), names(rs));
		// removeSort brings back the original order, whichever sort was applied.
		rs.removeSort();
		assertEquals(List.of("d", "a", "f", "c", "e", "b"), names(rs));
	}

	@Test
	void fieldAddedAfterSortStaysWithItsRow() {
		WrappedRecordset rs = items().wrap();
		rs.sort(rs.getFieldIndex("name"));
		// Adding a column after sorting still gives each sorted row its own computed value.
		rs.addField("upper", r -> r.getValue("name").toUpperCase());
		assertEquals(List.of("A", "B", "C", "D", "E", "F"), rs.stream().map(r -> r.getValue("upper")).collect(Collectors.toList()));
	}

	public static class Dto {
		int qty;
		boolean paid;
		Money price;
		DateTime created;
		String name;
	}

	@Test
	void dtosGoToAndFromRecordsAndValueMaps() {
		StaticRecordset rs = new StaticRecordset(new String[] { "qty", "paid", "price", "created", "name", "other" },
				new String[][] { { "3" }, { "t" }, { "12.50" }, { "2024-05-01 10:20:30.123456" }, { "pen" }, { "x" } });
		// Columns map to fields by name, and "other" has no field. "t" reads as true, "12.50" as
		// new Money(1250), and the fraction .123456 becomes 123 in the last DateTime argument.
		Dto dto = DatabaseDtoExchange.fromDatabase(rs, Dto.class);
		assertEquals(3, dto.qty);
		assertTrue(dto.paid);
		assertEquals(new Money(1250), dto.price);
		assertEquals(new DateTime(2024, 5, 1, 10, 20, 30, 123), dto.created);
		assertEquals("pen", dto.name);

		Map<String, Object> map = DatabaseDtoExchange.toValueMap(dto);
		// Keys are upper-case field names, and values keep their Java types, so qty maps to the
		// Integer 3.
		assertEquals(3, map.get("QTY"));
		Dto back = DatabaseDtoExchange.toObject(map, Dto.class);
		assertEquals(dto.price, back.price);
		assertEquals(dto.created, back.created);

		Dto second = new Dto();
		// The second DTO keeps its defaults, so its name is null; String.valueOf turns that null
		// into "null" for the comparison.
		Recordset list = DatabaseDtoExchange.toRecordset(List.of(dto, second), Dto.class, false);
		assertEquals(2, list.getRowCount());
		assertEquals(List.of("pen", "null"), list.stream().map(r -> String.valueOf(r.getValue("name"))).collect(Collectors.toList()));
		list.first();
		assertEquals(new Money(1250), list.getMoney("price"));
		assertEquals(dto.created, list.getDateTime("created"));
		assertTrue(list.getBoolean("paid"));
	}
}
