/*
 * Maps SQL queries and stored-procedure calls onto Java objects through JDBC, taking connections
 * from the configured DataSource. Each public query or call goes through stsql or stSp, which
 * rewrite #name# placeholders to '?' and bind values from a list, array, map, bean getters or
 * plain varargs. getEle then turns each row into a scalar, map, array or bean, with getRsObject
 * choosing the JDBC getter. Each public call opens its own connection and closes it in a finally
 * block. setDataSource sets dbtype, which paging later reads to choose MySQL limit or Oracle
 * rownum wrapping; insert builds its statement from a bean's getters, filtered by the table's
 * columns cached per table name.
 */
package com.melveren.common;

import com.melveren.common.annotation.db.Id;
import com.melveren.common.annotation.db.Page;
import com.melveren.common.annotation.db.Table;
import com.melveren.common.bean.PagingResult;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class DB {


	/**
	 * 配置数据源，然后框架根据数据源的driver自动判断数据库类型以及分页逻辑
	 */
	DataSource dataSource;

	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Besides storing the source, picks dbtype by a case-insensitive substring match on the driver
	 * class name, and only for a BasicDataSource; any other source or driver leaves dbtype as it
	 * was (0 on a new instance), so paging then runs its sql unpaged.
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		if (dataSource instanceof BasicDataSource) {
			BasicDataSource bds = (BasicDataSource) dataSource;
			String driver = bds.getDriverClassName().toLowerCase();
			if (driver.indexOf("oracle") >= 0) {
				dbtype = oracle;
			} else if (driver.indexOf("mysql") >= 0) {
				dbtype = mysql;
			}
		}

	}

	static final int mysql = 1;
	static final int oracle = 2;
	// 0=other,1=mysql,2=oracle
	int dbtype;

	private static final Logger log = Logger.getLogger(DB.class.getName());

	/**
	 * Returns null when no data source is set; the query methods pass this connection straight on
	 * to statement preparation.
	 */
	protected Connection getConnection() throws SQLException {
		if (getDataSource() != null) {
			return getDataSource().getConnection();
		}

		return null;
	}

	/**
	 * 查询一个对象，这时也能查询一个结果集，如果不是一个结果，那将会抛出异常
	 * sql可以是传统的sql也可以是框架封装的sql
	 * @param sql		sql 标准的sql或者框架封装过的sql
	 * @param cls		要转换为的类类型
	 * @param param		参数
	 * @return			cls的某个实例
	 * @throws Exception
	 */
	public <E> E sqlObject(String sql, Class<E> cls, Object... param) throws Exception {
		// sqlList returns null rather than an empty list, so the null check is the no-row case;
		// two rows, for example, raise an exception carrying the count 2.
		LinkedList<E> list = sqlList(sql, cls, param);
		if (list == null) {
			return null;
		}
		if (list.size() == 1) {
			return list.getFirst();
		} else if (list.size() > 1) {
			throw new Exception("many rseult,not one[" + list.size() + "]");
		} else {
			return null;
		}
	}

	/**
	 * 返回查询的数据
	 * @param sql		sql 标准的sql或者框架封装过的sql
	 * @param cls		要转换为的类类型
	 * @param params	参数
	 * @return			cls的实例向量
	 * @throws Exception
	 */
	public <E> LinkedList<E> sqlList(String sql, Class<E> cls, Object... params) throws Exception {
		// Gives null, not an empty list, when no row matches, so every caller must test for null;
		// paging passes that null on to setResult.
		LinkedList<E> list = new LinkedList<E>();

		Connection conn = this.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// stsql both rewrites #name# placeholders and binds the parameters; the finally block
			// closes the result set, statement and connection even when preparing or reading
			// fails.
			stmt = this.stsql(conn, sql, params);
			rs = stmt.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			int columnCount = md.getColumnCount();  //获取列的数量
			while (rs.next()) {
				// Metadata and column count are read once before the loop and reused for every
				// row.
				list.add(this.<E>getEle(cls, columnCount, md, rs));
			}
		} finally {
			this.close(conn, stmt, rs);
		}

		if (list.size() == 0) {
			return null;
		} else {
			return list;
		}
	}

	/**
	 * 这是调用存储过程的返回结果，返回结果只有一条数据
	 * 它应该为结果集,如果无结果就返回null
	 * 如果有多条则使用spList执行
	 * @param spname		调用的存储过程接口
	 * @param cls			返回的对象类型
	 * @param param			参数数组
	 * @return				实例对象
	 * @throws Exception
	 */
	public <E> E spObject(String spname, Class<E> cls, Object... param) throws Exception {
		// Same single-row rule as sqlObject, applied to the list produced by the stored-procedure
		// path.
		LinkedList<E> list = spList(spname, cls, param);
		if (list == null) {
			return null;
		}
		if (list.size() == 1) {
			return list.getFirst();
		} else if (list.size() > 1) {
			throw new Exception("many rseult,not one[" + list.size() + "]");
		} else {
			return null;
		}
	}

	/**
	 * 返回多个结果集
	 * @param sql		sql 标准的sql或者框架封装过的sql
	 * @param cls		类集合，和结果集个数个对应
	 * @param param		查询参数
	 * @throws Exception
	 */
	public Object[] getMultiList(String sql, Class<?>[] cls, Object... param) throws Exception {
		// The n-th result set is mapped with cls[n]; a statement that yields more result sets than
		// cls has entries fails with ArrayIndexOutOfBoundsException, and fewer leave the trailing
		// slots null. Unlike sqlList, an empty set gives an empty LinkedList here.
		Object[] result = new Object[cls.length];
		LinkedList<Object> list;
		int columnCount;
		Connection conn = this.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = this.stsql(conn, sql, param);
			rs = stmt.executeQuery();
			int node = 0;
			while (true) {
				ResultSetMetaData md = rs.getMetaData();
				columnCount = md.getColumnCount();  //获取列的数量
				list = new LinkedList<Object>();
				while (rs.next()) {
					list.add(this.getEle(cls[node], columnCount, md, rs));
				}
				result[node] = list;
				node++;
				// getMoreResults returns true only when the next result is a result set, so an
				// update count after the last set ends the loop.
				if (!stmt.getMoreResults()) {
					break;
				}
				// The current set is closed before being replaced, so the finally block only has
				// the last one left to close.
				rs.close();
				rs = stmt.getResultSet();
			}
		} finally {
			this.close(conn, stmt, rs);
		}

		return result;
	}

	/**
	 * 执行sql
	 * sql中参数在会自动了匹配传入的参数
	 * @param sql		sql 标准的sql或者框架封装过的sql
	 * @param param		查询或者插入更新删除的参数
	 * @return 			成功执行后返回更新条数，失败返回0
	 * @throws SQLException
	 */
	public int sqlExec(String sql, Object... param) throws SQLException {
		Connection conn = this.getConnection();
		PreparedStatement stmt = null;
		int updated = 0;
		try {
			stmt = this.stsql(conn, sql, param);
			stmt.execute();
			// getUpdateCount gives the number of affected rows, or -1 when the statement produced
			// a result set, so a select passed here returns -1. Any exception is printed and
			// swallowed, leaving the 0 set above.
			updated = stmt.getUpdateCount();
			// Closing an already closed Statement is a no-op in JDBC, so the second close in the
			// finally block is harmless.
			stmt.close();
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		} finally {
			this.close(conn, stmt, null);
		}
		return updated;
	}

	/**
	 * 调用存储过程返回多个结果集
	 * @param spname		调用的存储过程接口
	 * @param param		参数数组
	 * @throws Exception
	 */
	public LinkedList<?>[] spMultiList(String spname, Class<?>[] cls, Object... param) throws Exception {
		LinkedList<?>[] result = new LinkedList[cls.length];
		LinkedList<Object> list;
		int columnCount;
		Connection conn = this.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// stSp has already executed the call, so the first result set is read directly, and
			// the procedure's first result must be a result set for getMetaData to work.
			stmt = this.stSp(conn, spname, param);
			rs = stmt.getResultSet();
			int node = 0;
			while (true) {
				ResultSetMetaData md = rs.getMetaData();
				columnCount = md.getColumnCount();  //获取列的数量
				list = new LinkedList<Object>();
				while (rs.next()) {
					list.add(this.getEle(cls[node], columnCount, md, rs));
				}
				result[node] = list;
				node++;
				if (!stmt.getMoreResults()) {
					break;
				}
				rs.close();
				rs = stmt.getResultSet();
			}
		} finally {
			this.close(conn, stmt, rs);
		}
		return result;
	}

	/**
	 * 调用存储过程进行结果的返回
	 * @param spname		调用的存储过程接口
	 * @param param		参数数组
	 * @return			结果向量
	 * @throws Exception
	 */
	public <E> LinkedList<E> spList(String spname, Class<E> cls, Object... param) throws Exception {
		LinkedList<E> list = new LinkedList<E>();
		Connection conn = this.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = this.stSp(conn, spname, param);
			// As in spMultiList, the call already ran inside stSp; the catch below prints the
			// error and rethrows it, so callers still see it.
			rs = stmt.getResultSet();
			ResultSetMetaData md = rs.getMetaData();
			int columnCount = md.getColumnCount();  //获取列的数量
			while (rs.next()) {
				list.add(this.<E>getEle(cls, columnCount, md, rs));

			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		} finally {
			this.close(conn, stmt, rs);
		}
		if (list.size() == 0) {
			return null;
		} else {
			return list;
		}
	}

	/**
	 * 调用存储过程进行插入更新删除
	 * @param spname		调用的存储过程接口
	 * @param param		参数数组
	 * @return			JDBC返回结果
	 * @throws Exception
	 */
	public int spExec(String spname, Object... param) throws Exception {
		Connection conn = this.getConnection();
		PreparedStatement stmt = null;
		int update = 0;
		try {
			stmt = this.stSp(conn, spname, param);
			// Reads the update count of the call's first result: affected rows, or -1 when that
			// result is a result set or there is none.
			update = stmt.getUpdateCount();
			stmt.close();
		} finally {
			this.close(conn, stmt, null);
		}
		return update;
	}

	/**
	 * Picks the JDBC getter by target type. getInt, getLong and getFloat return 0 for SQL NULL, so
	 * numeric targets never come back null; only String, Date, Character, Boolean and the
	 * getObject fallback can, and getEle skips those nulls. Date is read as a Timestamp, which
	 * keeps the time of day. Other types get whatever object the driver returns, which the target
	 * field or setter must accept.
	 */
	protected Object getRsObject(ResultSet rs, int i, Class<?> cls) throws SQLException {
		if (cls == String.class) {
			return rs.getString(i);
		} else if (cls == Integer.class || cls == int.class) {
			return rs.getInt(i);
		} else if (cls == Long.class || cls == long.class) {
			return rs.getLong(i);
		} else if (cls == Date.class) {
			return rs.getTimestamp(i);
		} else if (cls == Float.class || cls == float.class) {
			return rs.getFloat(i);
		} else if (cls == Character.class || cls == char.class) {
			String val = rs.getString(i);
			return val == null || val.isEmpty() ? null : val.charAt(0);
		} else if (cls == Boolean.class || cls == boolean.class) {
			// Only "true" in any case, or "1", counts as true; every other string is false, and
			// NULL stays null.
			String val = rs.getString(i);
			if (val == null) {
				return null;
			}
			if (val.equalsIgnoreCase("true") || val.equals("1")) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}

		return rs.getObject(i);
	}

	protected <E> E getEle(Class<E> cls, int columnCount, ResultSetMetaData md, ResultSet rs) throws Exception {
		E ele;
		String name = cls.getName();
		// Branch order matters: a single column mapped to a class whose name has no dot (a
		// primitive such as int) or lies in java.lang becomes a scalar, e.g. Integer.class with
		// "select count(*)" gives rs.getInt(1). Maps are checked before arrays and beans.
		if (columnCount == 1 && (!cls.isArray()) && (name.indexOf('.') < 0 || name.startsWith("java.lang."))) {
			ele = (E) getRsObject(rs, 1, cls);
		} else if (Map.class.isAssignableFrom(cls)) {
			Map<String, Object> map;
			// An interface such as Map itself gets a HashMap; a concrete class needs a public
			// no-arg constructor. Duplicate column labels overwrite earlier entries.
			if (cls.isInterface()) {
				map = new HashMap<String, Object>();
			} else {
				map = (Map<String, Object>) cls.newInstance();
			}
			String label;
			for (int i = 1; i <= columnCount; i++) {
				label = md.getColumnLabel(i);
				map.put(label, rs.getObject(i));
			}

			ele = (E) map;
		} else if (cls.isArray()) {
			//data为数组
			String n = cls.getSimpleName();
			if (n.equals("String[]")) {
				String[] row = new String[columnCount];
				for (int i = 1; i <= columnCount; i++) {
					row[i - 1] = rs.getString(i);
				}
				return (E) row;
			} else if (n.equals("int[]")) {
				int[] row = new int[columnCount];
				for (int i = 1; i <= columnCount; i++) {
					row[i - 1] = rs.getInt(i);
				}
				return (E) row;
			} else if (n.equals("long[]")) {
				long[] row = new long[columnCount];
				for (int i = 1; i <= columnCount; i++) {
					row[i - 1] = rs.getLong(i);
				}
				return (E) row;
			} else {
				throw new Exception("unsurport type:" + cls.getSimpleName());
			}
		} else {
			// Beans need a public no-arg constructor and are filled in two passes: public fields
			// first, then public one-argument setters. When both match a column the setter runs
			// last, so its value stands.
			ele = (E) cls.newInstance();
			int i;
			String label;
			Field[] fields = cls.getFields();
			for (i = 1; i <= columnCount; i++) {
				label = md.getColumnLabel(i);
				int idx = label.indexOf('.');
				// Drops a table prefix, so the label "t.name" matches a field called name; a label
				// that starts with a dot is kept whole.
				if (idx > 0) label = label.substring(idx + 1);
				for (Field f : fields) {
					if (f.getName().equalsIgnoreCase(label)) {
						Object v = getRsObject(rs, i, f.getType());
						// Null values are skipped, leaving the field at whatever the constructor
						// set.
						if (v != null) f.set(ele, v);
						break;
					}
				}
			}
			Method[] methods = cls.getMethods();
			//通过set方法设置
			for (i = 1; i <= columnCount; i++) {
				label = md.getColumnLabel(i);
				for (Method m : methods) {
					if (m.getParameterTypes().length == 1) {
						// Labels are not stripped here, so "t.name" looks for "sett.name", which
						// matches no setter; prefixed columns reach only public fields.
						if (m.getName().equalsIgnoreCase("set" + label)) {
							Object v = getRsObject(rs, i, m.getParameterTypes()[0]);
							if (v != null) m.invoke(ele, v);
							break;
						}
					}
				}
			}
		}
		return ele;
	}

	/**
	 * Close the specified connection, statement, and result set.
	 *
	 * @param rs Result set to be closed, or <code>null</code> if there is none
	 * @param stmt Statement to be closed, or <code>null</code> if there is none
	 * @param conn Connection to be closed, or <code>null</code> if there is none
	 */
	protected void close(Connection conn, Statement stmt, ResultSet rs) {
		// All three closes share one try, so an exception from an earlier close skips the later
		// ones and is only printed.
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	} 

	/**
	 * 生成preparedStatement,并进行参数的绑定
	 * @param conn
	 * @param sql
	 * @param param
	 * @throws Exception
	 */
	private PreparedStatement stsql(Connection conn, String sql, Object[] param) throws Exception {
		LinkedList<String> paraName = new LinkedList<String>();
		String sqlstr;
		// Parsing starts only when '#' appears after index 0. For "select * from t where a=#name#
		// and b=#age#", the text before the first '#' is copied, "name" collects as a token, the
		// next '#' writes '?' and records the name, " and b=" is copied, and the same repeats for
		// "age". The result is "... a=? and b=?" with names [name, age].
		int idx = sql.indexOf('#');
		if (idx > 0) {
			StringBuffer sb = new StringBuffer();
			int length = sql.length();
			sb.append(sql.substring(0, idx));
			String token = "";
			boolean isFind = true;
			// isFind is true while inside a name: characters then go to token instead of the sql.
			for (int i = idx + 1; i < length; i++) {
				char c = sql.charAt(i);
				if (c == '#') {
					if (token.isEmpty()) {
						//find start;
						isFind = true;
					} else {
						//add to sql
						isFind = false;
						paraName.addLast(token);
						sb.append('?');
						token = "";
					}
				} else {
					if (isFind) {
						token += c;
					} else {
						sb.append(c);
					}
				}
			}
			// A leftover token means a placeholder was never closed, as in "a=#name".
			if (!token.isEmpty()) {
				throw new SQLException("column name is not end!name=" + token + "sql=" + sql);
			}

			sqlstr = sb.toString();
		} else {
			sqlstr = sql;
		}
		PreparedStatement stmt = conn.prepareStatement(sqlstr);
		//参数绑定

		if (param.length == 1 && param[0] != null) {
			Class<?> cls = param[0].getClass();

			if (List.class.isAssignableFrom(cls)) {
				List<?> list = (List<?>) param[0];
				for (int i = 0; i < list.size(); i++) {
					stmt.setObject(i + 1, list.get(i));
				}
				return stmt;
			} else if (cls.isArray()) {
				for (int i = 0; i < Array.getLength(param[0]); i++) {
					stmt.setObject(i + 1, Array.get(param[0], i));
				}
				return stmt;
			} else {
				if (paraName.size() > 0) {
					if (Map.class.isAssignableFrom(cls)) {
						Map<String, ?> paramMap = (Map<String, ?>) param[0];
						for (int i = 0; i < paraName.size(); i++) {
							// A key missing from the map passes null to setObject.
							stmt.setObject(i + 1, paramMap.get(paraName.get(i)));
						}
						return stmt;
					}
					Method[] methods = cls.getMethods();
					for (int i = 0; i < paraName.size(); i++) {
						//获取相应的get方法
						String methodName = "get" + paraName.get(i).toLowerCase();
						boolean isFind = false;
						for (Method method : methods) {
							if (methodName.equals(method.getName().toLowerCase())) {
								stmt.setObject(i + 1, method.invoke(param[0], nullobj));
								isFind = true;
								break;
							}
						}

						if (!isFind) {
							throw new SQLException("not find method:" + methodName);
						}
					}
					return stmt;
				}
				// A bean or Map with no #name# and no '?' in the sql, as in an unfiltered count,
				// has nothing to bind.
				if (sqlstr.indexOf('?') < 0) {
					return stmt;
				}
			}
		}
		// The original sql, placeholders included, is passed only for the log line; each vararg is
		// bound by position.
		this.stsql(stmt, sql, param);
		return stmt;
	}

	/**
	 * 绑定参数
	 * @param stmt
	 * @param sql
	 * @param param
	 * @throws Exception
	 */
	private void stsql(PreparedStatement stmt, String sql, Object[] param) throws Exception {
		// A null array binds nothing. With info logging on, the sql is logged followed by each
		// value and a comma, e.g. "... 5,a," for the arguments 5 and "a".
		if (param != null) {
			for (int i = 0; i < param.length; i++) {
				stmt.setObject(i + 1, param[i]);
			}
			if (log.isInfoEnabled()) {
				String sqlinfo = sql + "  ";
				for (int i = 0; i < param.length; i++)
					sqlinfo += (param[i] + ",");
				log.info(sqlinfo);
			}
		}
	}

	/**
	 * Builds a JDBC call escape and executes it before returning, so callers only read results. A
	 * bare name such as "proc" with two arguments becomes "{call proc(?,?)}", and with none "{call
	 * proc()}". Text containing '(' is taken as written, with #name# placeholders rewritten as in
	 * stsql.
	 */
	private PreparedStatement stSp(Connection conn, String spName, Object[] param) throws Exception {
		LinkedList<String> paraName = new LinkedList<String>();
		String sqlstr;
		if (spName.indexOf('(') < 0) {
			sqlstr = "call " + spName + "(";
			if (param != null && param.length > 0) {
				for (int i = 0; i < param.length; i++) {
					sqlstr += "?,";
				}
				sqlstr = sqlstr.substring(0, sqlstr.length() - 1);
			}
			sqlstr += ")";
		} else {
			int idx = spName.indexOf('#');
			if (idx > 0) {
				StringBuffer sb = new StringBuffer();
				int length = spName.length();
				sb.append(spName.substring(0, idx));
				String token = "";
				boolean isFind = true;
				for (int i = idx + 1; i < length; i++) {
					char c = spName.charAt(i);
					if (c == '#') {
						if (token.isEmpty()) {
							//find start;
							isFind = true;
						} else {
							//add to sql
							isFind = false;
							paraName.addLast(token);
							sb.append('?');
							token = "";
						}
					} else {
						if (isFind) {
							token += c;
						} else {
							sb.append(c);
						}
					}
				}
				if (!token.isEmpty()) {
					throw new SQLException("column name is not end!name=" + token + "sql=" + spName);
				}
				sqlstr = sb.toString();
			} else {
				sqlstr = spName;
			}
		}
		sqlstr = "{" + sqlstr + "}";

		CallableStatement stmt = conn.prepareCall(sqlstr);
		log.info(sqlstr);
		// Named placeholders require param[0] to be non-null. The list, array and map branches
		// bind input values only; output parameters are handled only in the bean branch.
		if (paraName.size() > 0) {
			Class<?> cls = param[0].getClass();

			if (List.class.isAssignableFrom(cls)) {
				List<?> list = (List<?>) param[0];
				for (int i = 0; i < list.size(); i++) {
					stmt.setObject(i + 1, list.get(i));
				}
				stmt.execute();
				return stmt;
			} else if (cls.isArray()) {
				// Casting to Object[] means a primitive array argument fails with
				// ClassCastException here.
				Object[] vals = (Object[]) param[0];
				for (int i = 0; i < vals.length; i++) {
					stmt.setObject(i + 1, vals[i]);
				}
				stmt.execute();
				return stmt;
			} else if (Map.class.isAssignableFrom(cls)) {
				Map<String, ?> paramMap = (Map<String, ?>) param[0];
				for (int i = 0; i < paraName.size(); i++) {
					stmt.setObject(i + 1, paramMap.get(paraName.get(i)));
				}
				stmt.execute();
				return stmt;
			} else {
				String tailName;
				boolean isFind;
				Method[] methods = cls.getMethods();
				for (int i = 0; i < paraName.size(); i++) {
					//获取相应的get方法，"类型.名称"形式的参数注册为输出参数
					tailName = paraName.get(i).toLowerCase();
					int idx = tailName.indexOf('.');
					int type = 0;
					if (idx > 0) {
						type = Integer.parseInt(tailName.substring(0, idx).trim());
						tailName = tailName.substring(idx + 1);
					}
					String methodName = "get" + tailName;
					isFind = false;
					for (Method method : methods) {
						if (methodName.equals(method.getName().toLowerCase())) {
							if (idx < 0) {
								stmt.setObject(i + 1, method.invoke(param[0], nullobj));
							} else {
								stmt.registerOutParameter(i + 1, type);
							}
							isFind = true;
							break;
						}
					}

					if (!isFind) {
						throw new SQLException("not find method:" + methodName);
					}
				}
				stmt.execute();
				// After execution, each output value is copied into the bean through "set" plus
				// the name; null values are skipped, and a missing setter is silently passed over.
				for (int i = 0; i < paraName.size(); i++) {
					//通过set方法回写输出参数
					tailName = paraName.get(i).toLowerCase();
					int idx = tailName.indexOf('.');
					if (idx > 0) {
						tailName = tailName.substring(idx + 1);
						String methodName = "set" + tailName;
						for (Method method : methods) {
							if (methodName.equals(method.getName().toLowerCase())) {
								Object obj = stmt.getObject(i + 1);
								if (obj != null)
									method.invoke(param[0], obj);
								break;
							}
						}
					}
				}
			}
			return stmt;
		}
		// Positional arguments must match the '?' count, which for a bare procedure name is their
		// own count.
		if (param != null) {
			for (int i = 0; i < param.length; i++) {
				stmt.setObject(i + 1, param[i]);
			}
		}
		if (log.isInfoEnabled()) {
			String sqlinfo = sqlstr + "  ";
			for (int i = 0; i < param.length; i++)
				sqlinfo += (param[i] + ",");
			log.info(sqlinfo);
		}
		stmt.execute();
		return stmt;
	}

	/**
	 * 获取类的主键名称，如果注解没有name属性就返回字段名称，没有注解就返回"id"
	 * @param cls
	 */
	public static String getIDName(Class<?> cls) {
		try {
			// Only the class's own declared fields are searched, not inherited ones, and the first
			// @Id field found wins; the reflection API does not promise field order.
			Field[] declaredFields = cls.getDeclaredFields();
			Id n;
			for (Field f : declaredFields) {
				n = f.getAnnotation(Id.class);
				if (n != null) {
					if (n.name().isEmpty())
						return f.getName();
					else
						return n.name();
				}
			}
			return "id";
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return "id";
	}

	/**
	 * 将对象自动插入到数据库表中
	 * 表名称由Table标签的name属性决定，默认时类名称
	 * 主键如果没有在obj中就必须由getIDName方法获取，默认就是"id"
	 * 必须要保证输入的obj是合法的
	 * 通过生成转化的sql和参数，调用sqlExec插入到数据库
	 * @param obj		要保存的对象
	 * @throws SQLException
	 */
	public void insert(Object obj) throws SQLException {
		// A class without an @Id field treats "id" as the generated key, so getId is left out of
		// the columns and setId receives the new key.
		this.insert(obj, getIDName(obj.getClass()));
	}

	/**
	 * 将对象自动插入到数据库表中
	 * 表名称由Table标签的name属性决定，默认时类名称
	 * 主键如果没有在obj中就必须由getIDName方法获取，默认就是"id"
	 * 必须要保证输入的obj是合法的
	 * 通过生成转化的sql和参数，然后调用sqlExec执行保存
	 * @param obj			要保存的对象
	 * @param autopk		自增主键的名称，插入后把生成的主键写回对象
	 * @throws SQLException
	 */
	public void insert(Object obj, String autopk) throws SQLException {
		// The key's getter is excluded from the columns; its presence alone decides whether the
		// generated key is read back.
		String pk = "get" + autopk;
		boolean findpk = false;
		Method[] methods = obj.getClass().getMethods();
		StringBuffer sb = new StringBuffer("insert into ");
		StringBuffer valuesBuf = new StringBuffer();
		Table tbl = obj.getClass().getAnnotation(Table.class);
		String tblName;
		if (tbl != null) {
			tblName = tbl.name();
		} else {
			// Without @Table the name is the prefix plus the simple class name, e.g. TBPreFix "t_"
			// and class User give "t_User".
			tblName = this.TBPreFix + obj.getClass().getSimpleName();
		}

		sb.append(tblName);

		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = this.getConnection();
			// The table's column labels arrive lower-cased and comma-wrapped, such as
			// ",id,name,age,", so the check below only matches whole names: getName finds
			// ",name,", but a getter called getNam would not.
			String cols = getColumns(tblName, conn);
			ArrayList<Object> list = new ArrayList<Object>();
			sb.append("(");
			for (Method m : methods) {
				String n = m.getName();
				if (n.equalsIgnoreCase(pk)) {
					findpk = true;
					continue;
				}
				if (n.equals("getClass")) continue;

				// Only zero-argument getters whose value is non-null become columns, so null
				// properties are left to the column defaults; "is" getters are never included.
				if (m.getParameterTypes().length == 0 && n.startsWith("get")) {
					Object val = m.invoke(obj, nullobj);
					if (val != null) {
						n = n.substring(3);
						if (cols.indexOf(',' + n.toLowerCase() + ',') < 0) {
							continue;
						}
						// The column name is the getter suffix with its first letter lower-cased:
						// getUserName becomes userName.
						sb.append(Character.toLowerCase(n.charAt(0))).append(n.substring(1)).append(",");
						valuesBuf.append("?,");

						list.add(val);
					}
				}
			}

			// Removes the trailing comma from both the column list and the placeholder list.
			sb.delete(sb.length() - 1, sb.length());
			valuesBuf.delete(valuesBuf.length() - 1, valuesBuf.length());
			sb.append(")values(").append(valuesBuf).append(")");
			//执行插入并获取主键
			log.info(sb);
			if (findpk) {
				// RETURN_GENERATED_KEYS makes getGeneratedKeys return the key created by the
				// insert.
				stmt = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
				this.stsql(stmt, sb.toString(), list.toArray());
				stmt.execute();
				String setterName = "set" + autopk;
				for (Method m : methods) {
					if (m.getName().equalsIgnoreCase(setterName) && m.getParameterTypes().length == 1) {
						Class<?> cls = m.getParameterTypes()[0];
						// The setter's parameter type is recognized by its first letter: int or
						// Integer gives 'i' and getInt, long or Long gives 'l' and getLong; any
						// other type leaves the key unset.
						char c = cls.getSimpleName().toLowerCase().charAt(0);
						ResultSet rs = stmt.getGeneratedKeys();
						if (rs.next()) {
							if (c == 'i') m.invoke(obj, rs.getInt(1));
							else if (c == 'l') m.invoke(obj, rs.getLong(1));
						}
						rs.close();
						break;
					}
				}
				stmt.close();
			} else {
				// Without a key getter, the row is inserted through sqlExec, which prints its own
				// errors and returns 0 for them.
				if (this.sqlExec(sb.toString(), list.toArray()) == 0) {
					throw new SQLException("insert failed:" + sb);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Reflection failures and other non-SQL exceptions are wrapped, so callers only ever
			// catch SQLException.
			throw ex instanceof SQLException ? (SQLException) ex : new SQLException(ex);
		} finally {
			this.close(conn, stmt, null);
		}
	}

	/**
	 * Holds column lists per table name for this DB instance; an entry is filled on the first
	 * insert into that table and never refreshed.
	 */
	private HashMap<String, String> insertcolumnsmap = new HashMap<String, String>();

	private String getColumns(String tblName, Connection conn) throws SQLException {
		if (insertcolumnsmap.containsKey(tblName)) {
			return insertcolumnsmap.get(tblName);
		}

		Statement stmt = conn.createStatement();
		// The condition 1=2 matches no row, so the query yields only the column metadata.
		ResultSet res = stmt.executeQuery("select * from " + tblName + " where 1=2");

		ResultSetMetaData rmd = res.getMetaData();
		int count = rmd.getColumnCount();

		StringBuffer sb = new StringBuffer(",");

		for (int i = 0; i < count; i++) {
			sb.append(rmd.getColumnLabel(i + 1).toLowerCase()).append(',');
		}
		String columns = sb.toString();
		this.insertcolumnsmap.put(tblName, columns);
		res.close();
		stmt.close();

		return columns;
	}

	/**
	 * An empty argument array used when invoking zero-argument getters.
	 */
	private static final Object[] nullobj = new Object[0];

	/**
	 * 修改数据 暂时不实现
	 * @param obj
	 */
	public void update(Object obj) throws Exception {
		throw new Exception("not implement auto update");
	}

	/**
	 * 表名前缀，类没有Table注解时加在类名前
	 */
	public String TBPreFix = "";

	/**
	 * 分页处理，先计算总数后分页，查看dbtype,然后用对应的分页逻辑
	 * @param page		分页数据
	 * @param pageAnn	分页注解
	 * @param cls		
	 * @throws Exception
	 */
	public <E> void paging(PagingResult<E> page, Page pageAnn, Class<E> cls) throws Exception {
		// The count query gets the page object as its single argument, so its #name# placeholders
		// read the page's getters, and its one column is read as an Integer.
		int count = this.sqlObject(pageAnn.count(), Integer.class, page);
		page.setCount(count);
		String sqllist;
		if (dbtype == mysql) {
			//mysql
			if (page.page < 1) {
				page.page = 1;
			}
			sqllist = pageAnn.sql();
			// For example, page 3 with pageSize 10 gives "limit 20,10". A page below 1 is raised
			// to 1, but only on MySQL.
			sqllist += (" limit " + (page.page - 1) * page.pageSize + "," + page.pageSize);
		} else if (dbtype == oracle) {
			//oracle 通过rownum分页
			sqllist = "SELECT * FROM (SELECT A.*, rownum r"
					+ "\tFROM(" + pageAnn.sql() + ") A "
					+ "WHERE rownum <= " + (page.page * page.pageSize) + ") B "
					+ "WHERE r >  " + (page.page - 1) * page.pageSize;
		} else {
			// Any other database runs the full query with no paging.
			sqllist = pageAnn.sql();
		}

		// The list query is also bound from the page object, and a page with no rows receives null
		// from sqlList.
		page.setResult(this.sqlList(sqllist, cls, page));
	}
}
