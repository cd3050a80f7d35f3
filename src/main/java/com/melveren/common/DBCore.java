/*
 * Runs parameterized SQL against a configurable DataSource. sqlExec gets a connection, has stsql
 * rewrite #name# placeholders to '?' and bind the arguments, executes the statement, and closes
 * the connection and statement in its finally block. Arguments bind by position, from a single
 * List or array, from a single Map by placeholder name, or from a single bean through getters that
 * match each name.
 */
package com.melveren.common;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DBCore {
	private final static Logger LOG = Logger.getLogger(DBCore.class);
	protected DataSource dataSource;
	/**
	 * Empty argument array passed to Method.invoke when calling the no-argument getters of a bean
	 * parameter.
	 */
	final static protected Object[] nullobj = new Object[0];

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	/**
	 * Failures are printed and thrown as an SQLException.
	 */
	public void sqlExec(String sql,Object ... param) throws SQLException{
		Connection conn=getConnection();
		PreparedStatement stmt=null;
		try {
			stmt=stsql(conn, sql, param);
			stmt.execute();
			stmt.close();
		} catch (Exception ex) {
				System.out.println(ex.getMessage());
				ex.printStackTrace();
				// Non-SQL failures, such as reflection errors from getter calls, are wrapped so
				// callers only have to handle SQLException.
				throw ex instanceof SQLException?(SQLException)ex:new SQLException(ex);
		}finally{
			close(conn, stmt, null);
		}
	}
	/**
	 * Prepares the statement; named parameters written as #name# are replaced by '?'
	 * and bound from a Map or from the matching getters of a single bean parameter.
	 */
	protected PreparedStatement stsql(Connection conn,String sql,Object[] param) throws Exception{
		// Placeholder names in the order they appear; the name at index i is bound to statement
		// parameter i+1.
		LinkedList<String> paraName=new LinkedList<String>();
		int idx=sql.indexOf('#');
		String sqlstr;
		if(idx>0){
			StringBuffer sb=new StringBuffer();
			int length=sql.length();
			sb.append(sql.substring(0, idx));
			String token="";
			boolean isFind=true;
			// Characters after an opening '#' collect into token, and the closing '#' records the
			// name and writes '?'; e.g. "update t set a=#a# where id=#id#" becomes "update t set
			// a=? where id=?" with names [a, id].
			for(int i=idx+1;i<length;i++){
				char c=sql.charAt(i);
				if(c=='#'){
					if(token.isEmpty()){
						isFind=true;
					}else{
						isFind=false;
						paraName.addLast(token);
						sb.append('?');
						token="";	
					}
				}else if(isFind){
					token+=c;
					
				}else{
					sb.append(c);
				}
			}
			// A name still open at the end means its closing '#' never came.
			if(!token.isEmpty()){
				throw new SQLException("column name is not end!name="+token+"sql="+sql);
			}
			sqlstr=sb.toString();
		}else{
			sqlstr=sql;
		}
		
		PreparedStatement stmt=conn.prepareStatement(sqlstr);
		// The List, array, Map and bean forms apply only when exactly one non-null argument is
		// passed; otherwise the arguments bind by position below.
		if(param.length==1&&param[0]!=null){
			Class cls=param[0].getClass();
			if(List.class.isAssignableFrom(cls)){
				List list=(List)param[0];
				for(int i=0;i<list.size();i++){
					stmt.setObject(i+1, list.get(i));
				}
				return stmt;
			}
			if(cls.isArray()){
				for(int i=0;i<Array.getLength(param[0]);i++){
					stmt.setObject(i+1, Array.get(param[0], i));
				}
				return stmt;
			}
			if(paraName.size()>0){
				if(Map.class.isAssignableFrom(cls)){
					Map<String,?> paramMap=(Map<String,?>)param[0];
					for(int i=0;i<paraName.size();i++){
						stmt.setObject(i+1, paramMap.get(paraName.get(i)));
					}
					return stmt;
				}
				// Getter lookup ignores case: the name "userId" matches getUserId or getuserid,
				// and the first match in getMethods order is used.
				Method[] methods=cls.getMethods();
				next:for(int i=0;i<paraName.size();){
					String methodName="get"+paraName.get(i).toLowerCase();
					for(Method method:methods){
						if(methodName.equals(method.getName().toLowerCase())){
							stmt.setObject(i+1, method.invoke(param[0], nullobj));
							i++;
							continue next;
						}			
					}
					throw new SQLException("not find method:"+methodName);
				}
				return stmt;
			}
			// A bean or Map with no #name# and no '?' in the sql has nothing to bind.
			if(sqlstr.indexOf('?')<0){
				return stmt;
			}
		}
		for(int i=0;i<param.length;i++){
			stmt.setObject(i+1, param[i]);
		}
		// Logs the sql as passed in, followed by each argument and a comma; the List, array, Map
		// and bean paths return earlier and are not logged.
		if(LOG.isInfoEnabled()){
			String sqlinfo=sql+"  ";
			for(int i=0;i<param.length;i++){
				sqlinfo+=param[i]+",";
			}
			LOG.info(sqlinfo);
		}
		return stmt;
	}
	protected Connection getConnection() throws SQLException{
		if(dataSource!=null)
			return dataSource.getConnection();
		// Returns null when no DataSource has been set.
		return null;
	}
	protected void close(Connection conn,Statement stmt,ResultSet rs){
		try{
			if(rs!=null)
				rs.close();
			if(stmt!=null)
				stmt.close();
			if(conn!=null)
				conn.close();
		}catch(SQLException e){
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
