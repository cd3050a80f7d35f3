/*
 * Runs DB and DBCore against a live database whose tables and procedures are rebuilt once per
 * class. Each test then gets a fresh DB. The nested beans exercise column-to-bean mapping, key
 * naming, named placeholders and stored-procedure out parameters. The class-level Page query,
 * filtered by AgePage's fixed minimum age, is shared by the paging tests.
 */
package com.melveren.common;

import static org.junit.Assert.*;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melveren.common.annotation.db.Id;
import com.melveren.common.annotation.db.Page;
import com.melveren.common.bean.PagingResult;

/**
 * DB and DBCore against the local MariaDB that db/setup.sh starts.
 */
@Page(sql = "select id,name,age from seed where age>=#minAge# order by id", count = "select count(*) from seed where age>=#minAge#")
public class DBTest {
	DB db;

	/**
	 * Row bean that mixes public fields, a getter-only name and an oddly cased setter, so mapping
	 * must cope with each.
	 */
	public static class Person {
		public int id;
		public String name;
		private long age;
		public String note;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public long getAge() {
			return age;
		}
		/**
		 * The age column reaches this setter in the mapping tests even though its case differs
		 * from the column name.
		 */
		public void setAGE(long age) {
			this.age = age;
		}
		public String getNote() {
			return note;
		}
		/**
		 * This getter has no matching column in t_Person, yet the insert test still succeeds with
		 * it present.
		 */
		public String getExtra() {
			return "no such column";
		}
	}

	/**
	 * No getters at all; only the annotation's name matters to getIDName.
	 */
	public static class Keyed {
		@Id(name = "uid")
		int code;
	}

	/**
	 * 分页和存储过程的参数：minAge作为条件，total为输出参数
	 */
	public static class AgePage extends PagingResult<Person> {
		private Integer total;

		/**
		 * Fixed value 30 feeds #minAge#. Of the seed ages 20, 30 and 40, it keeps bob and cat, so
		 * count is 2.
		 */
		public int getMinAge() {
			return 30;
		}
		public Integer getTotal() {
			return total;
		}
		public void setTotal(Integer total) {
			this.total = total;
		}
	}

	/**
	 * Read once from the class annotation and passed explicitly to paging, which takes the Page as
	 * an argument.
	 */
	static final Page PAGE = DBTest.class.getAnnotation(Page.class);

	@BeforeClass
	public static void createTables() throws Exception {
		DB db = new DB();
		db.setDataSource(Example.dataSource());
		// Runs in order: drop first so every run starts from exactly three seed rows, and tables
		// before the procedures that read them.
		for (String sql : new String[] {
				"drop table if exists seed, t_Person, core",
				"create table seed(id int primary key,name varchar(20),age int)",
				"insert into seed values(1,'ann',20),(2,'bob',30),(3,'cat',40)",
				"create table t_Person(id int auto_increment primary key,name varchar(20),age bigint,note varchar(20) default 'x')",
				"create table core(a int,b varchar(20))",
				"create or replace procedure p_people(in minAge int) select id,name,age from seed where age>=minAge order by id",
				"create or replace procedure p_two() begin select name from seed order by id; select count(*) from seed; end",
				"create or replace procedure p_count(in minAge int,out total int) select count(*) into total from seed where age>=minAge" }) {
			db.sqlExec(sql);
		}
	}

	@Before
	public void connect() {
		// A new DB per test, because tests change TBPreFix, dbtype and the data source.
		db = new DB();
		db.setDataSource(Example.dataSource());
	}

	private static BasicDataSource driver(String name) {
		// Only the driver class name is set, which is all the dbtype tests need.
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName(name);
		return ds;
	}

	@Test
	public void dataSourceDriverPicksDbType() {
		db.setDataSource(driver("oracle.jdbc.OracleDriver"));
		assertEquals(DB.oracle, db.dbtype);
		DB other = new DB();
		other.setDataSource(driver("org.h2.Driver"));
		// A driver that is neither Oracle nor MySQL leaves dbtype at 0.
		assertEquals(0, other.dbtype);
		other.setDataSource(driver("com.mysql.cj.jdbc.Driver"));
		assertEquals(DB.mysql, other.dbtype);
	}

	@Test
	public void rowsMapToBeansMapsScalarsAndArrays() throws Exception {
		List<Person> people = db.sqlList("select id,name,age from seed order by id", Person.class);
		assertEquals(3, people.size());
		assertEquals(2, people.get(1).id);
		assertEquals("bob", people.get(1).name);
		assertEquals(30, people.get(1).getAge());
		Map<?, ?> map = db.sqlObject("select name,age from seed where id=1", Map.class);
		assertEquals("ann", map.get("name"));
		// Asking for a concrete map class returns that class.
		assertTrue(db.sqlObject("select * from seed where id=1", LinkedHashMap.class) instanceof LinkedHashMap);
		assertEquals(Integer.valueOf(3), db.sqlObject("select count(*) from seed", Integer.class));
		// A String[] target receives every column as text, so id 3 becomes "3".
		assertArrayEquals(new String[] { "3", "cat" }, db.sqlObject("select id,name from seed where id=3", String[].class));
		assertArrayEquals(new int[] { 3, 40 }, db.sqlObject("select id,age from seed where id=3", int[].class));
		assertArrayEquals(new long[] { 3, 40 }, db.sqlObject("select id,age from seed where id=3", long[].class));
		assertNull(db.sqlObject("select null", Boolean.class));
	}

	@Test
	public void oneColumnIntoPrimitiveArrays() throws Exception {
		assertArrayEquals(new int[] { 3 }, db.sqlObject("select id from seed where id=3", int[].class));
		// A single-column row still yields a one-element primitive array.
		assertArrayEquals(new long[] { 40 }, db.sqlList("select age from seed where id=3", long[].class).getFirst());
	}

	@Test
	public void valuesBindByPositionListArrayMapAndBean() throws Exception {
		String sql = "select name from seed where id=? or id=? order by id";
		List<String> both = Arrays.asList("ann", "bob");
		assertEquals(both, db.sqlList(sql, String.class, 1, 2));
		assertEquals(both, db.sqlList(sql, String.class, Arrays.asList(1, 2)));
		// The cast passes the array as one argument, which DB spreads into the two placeholders.
		assertEquals(both, db.sqlList(sql, String.class, (Object) new Integer[] { 1, 2 }));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("a", 1);
		map.put("b", 2);
		assertEquals(both, db.sqlList("select name from seed where id=#a# or id=#b# order by id", String.class, map));
		Person p = new Person();
		p.name = "cat";
		// #NAME# resolves to getName despite the case difference. Person has no setter for name,
		// but getters are enough for binding.
		assertEquals(Integer.valueOf(3), db.sqlObject("select id from seed where name=#NAME#", Integer.class, p));
		// The cast binds a single null value instead of passing a null varargs array.
		assertEquals(Integer.valueOf(3), db.sqlObject("select count(*) from seed where ? is null", Integer.class, (Object) null));
	}

	@Test
	public void noRowsManyRowsAndBadNamesFail() throws Exception {
		// No rows gives null from both calls, not an empty list.
		assertNull(db.sqlList("select * from seed where id=0", Person.class));
		assertNull(db.sqlObject("select * from seed where id=0", Person.class));
		try {
			db.sqlObject("select * from seed", Person.class);
			fail();
		} catch (Exception e) {
			// More than one row for a single-object query fails, and the message carries the row
			// count, here [3].
			assertTrue(e.getMessage().contains("[3]"));
		}
		try {
			// The opening # has no closing #.
			db.sqlList("select * from seed where name=#name", Person.class, new Person());
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().startsWith("column name is not end"));
		}
		try {
			db.sqlList("select * from seed where name=#nick#", Person.class, new Person());
			fail();
		} catch (SQLException e) {
			assertEquals("not find method:getnick", e.getMessage());
		}
	}

	@Test
	public void multiListGivesOneListPerResultSet() throws Exception {
		// The two statements run in one call because the URL enables multiple queries. Each result
		// set maps to the class at the same index.
		Object[] lists = db.getMultiList("select name from seed where id=?; select count(*) from seed", new Class<?>[] { String.class, Integer.class }, 1);
		assertEquals(Arrays.asList("ann"), lists[0]);
		assertEquals(Arrays.asList(3), lists[1]);
	}

	@Test
	public void sqlExecReturnsCountOrZeroOnError() throws Exception {
		assertEquals(2, db.sqlExec("update seed set name=name where id<=?", 2));
		// An error yields 0 instead of an exception, so 0 cannot tell a failure from an update
		// that matched nothing.
		assertEquals(0, db.sqlExec("update no_such_table set a=1"));
	}

	@Test
	public void storedProcedureRows() throws Exception {
		// With minimum age 30 the procedure returns bob then cat.
		List<Person> people = db.spList("p_people", Person.class, 30);
		assertEquals(2, people.size());
		assertEquals("cat", people.get(1).name);
		assertEquals(40, db.spObject("p_people", Person.class, 40).getAge());
		try {
			db.spList("p_none", Person.class);
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("p_none"));
		}
	}

	@Test
	public void storedProcedureMultiList() throws Exception {
		List<?>[] lists = db.spMultiList("p_two", new Class<?>[] { String.class, Integer.class });
		assertEquals(Arrays.asList("ann", "bob", "cat"), lists[0]);
		assertEquals(Arrays.asList(3), lists[1]);
	}

	@Test
	public void storedProcedureOutParameterIsWrittenBack() throws Exception {
		AgePage bean = new AgePage();
		// The total placeholder is marked as an out parameter. After the call, the procedure's
		// value is written back through setTotal: two seed rows have age ≥ 30.
		db.spExec("call p_count(#minAge#,#4.total#)", bean);
		assertEquals(Integer.valueOf(2), bean.getTotal());
	}

	@Test
	public void insertWritesNonNullColumnsAndKeyBack() throws Exception {
		// Prefix plus the simple class name gives t_Person.
		db.TBPreFix = "t_";
		Person p = new Person();
		p.name = "dan";
		p.setAGE(50);
		db.insert(p);
		// The generated key is written back into the bean.
		assertTrue(p.id > 0);
		// note was null, so it was left out of the insert and the column default 'x' applies. Age
		// comes from getAge.
		assertEquals("dan|50|x", db.sqlObject("select concat_ws('|',name,age,note) from t_Person where id=?", String.class, p.id));
		Example.User u = new Example.User("eve", 60);
		// The table may already exist from running Example.
		db.sqlExec("create table if not exists example_user(id int auto_increment primary key,name varchar(20),age int)");
		db.insert(u, "id");
		assertEquals("eve", db.sqlObject("select name from example_user where id=?", String.class, u.getId()));
		assertEquals("id", DB.getIDName(Person.class));
		assertEquals("uid", DB.getIDName(Keyed.class));
		// Too long for varchar(20), so both insert variants must throw, whatever the second
		// argument is.
		p.name = "a name longer than twenty";
		for (String autopk : new String[] { "id", "none" }) {
			try {
				db.insert(p, autopk);
				fail(autopk);
			} catch (SQLException expected) {
			}
		}
	}

	@Test
	@Page(sql = "select id,name,age from seed order by id", count = "select count(*) from seed")
	public void pagingCountsAndLimits() throws Exception {
		AgePage page = new AgePage();
		page.page = 2;
		page.pageSize = 1;
		// Page 2 of size 1 over bob and cat gives cat, and the count is 2.
		db.paging(page, PAGE, Person.class);
		assertEquals(2, page.getCount());
		assertEquals(1, page.getResult().size());
		assertEquals("cat", page.getResult().get(0).name);
		// Page 0 behaves as the first page and returns bob.
		page.page = 0;
		db.paging(page, PAGE, Person.class);
		assertEquals("bob", page.getResult().get(0).name);
		PagingResult<Person> all = new PagingResult<Person>();
		all.page = 3;
		all.pageSize = 1;
		// The method-level query has no age filter: three rows, page 3 of size 1 gives cat.
		db.paging(all, getClass().getMethod("pagingCountsAndLimits").getAnnotation(Page.class), Person.class);
		assertEquals(3, all.getCount());
		assertEquals("cat", all.getResult().get(0).name);
	}

	@Test
	public void pagingOracleUsesRownumAndOtherReturnsAll() throws Exception {
		BasicDataSource ds = Example.dataSource();
		// Oracle mode lets MariaDB run the Oracle-style paging SQL that dbtype oracle selects.
		ds.setConnectionInitSqls(Arrays.asList("set sql_mode=ORACLE"));
		db.setDataSource(ds);
		db.dbtype = DB.oracle;
		AgePage page = new AgePage();
		page.page = 2;
		page.pageSize = 1;
		db.paging(page, PAGE, Person.class);
		assertEquals(1, page.getResult().size());
		assertEquals("cat", page.getResult().get(0).name);
		// With dbtype 0 no row limit is applied, so both matching rows come back.
		db.dbtype = 0;
		db.paging(page, PAGE, Person.class);
		assertEquals(2, page.getResult().size());
	}

	@Test
	public void coreExecBindsNamesListsAndPositions() throws Exception {
		// DBCore used on its own binds by name from a map or bean, from a list, or by position.
		// Unlike DB.sqlExec, it throws on error.
		DBCore core = new DBCore();
		core.setDataSource(Example.dataSource());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("a", 1);
		core.sqlExec("insert into core values(#a#,'map')", map);
		Person p = new Person();
		p.id = 2;
		core.sqlExec("insert into core values(#id#,'bean')", p);
		core.sqlExec("insert into core values(?,?)", Arrays.asList(3, "list"));
		core.sqlExec("insert into core values(?,?)", 4, "position");
		core.sqlExec("insert into core values(5,ifnull(?,'null'))", (Object) null);
		// Read back through DB; concat joins a and b, and ifnull turned the null bind into 'null'.
		assertEquals(Arrays.asList("1map", "2bean", "3list", "4position", "5null"), db.sqlList("select concat(a,b) from core order by a", String.class));
		try {
			core.sqlExec("insert into no_such_table values(1)");
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("no_such_table"));
		}
	}
}
