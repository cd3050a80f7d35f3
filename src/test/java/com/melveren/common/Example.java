/*
 * Demonstrates DB end to end on the local database. It recreates example_user, inserts two users
 * (tom's generated id is written back), lists rows above an age, then fetches one page using the
 * Page annotation placed on main. The same connection settings are shared with the tests.
 */
package com.melveren.common;

import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;

import com.melveren.common.annotation.db.Id;
import com.melveren.common.annotation.db.Page;
import com.melveren.common.annotation.db.Table;
import com.melveren.common.bean.PagingResult;

/**
 * 示例：在本机MariaDB上建表，插入两个对象，查询并分页后打印结果。
 * 数据库和用户由db/setup.sh创建。
 */
public class Example {
	/**
	 * 本机MariaDB的连接，测试也使用它
	 */
	static BasicDataSource dataSource() {
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName("com.mysql.cj.jdbc.Driver");
		// allowMultiQueries lets one call carry several statements, which the multi-list test
		// relies on.
		ds.setUrl("jdbc:mysql://localhost:3306/melveren?allowMultiQueries=true");
		ds.setUsername("melveren");
		ds.setPassword("melveren");
		return ds;
	}

	/**
	 * insert writes to example_user instead of a name derived from the class.
	 */
	@Table(name = "example_user")
	public static class User {
		@Id
		private int id;
		private String name;
		private int age;

		public User() {
		}

		public User(String name, int age) {
			this.name = name;
			this.age = age;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getAge() {
			return age;
		}
		public void setAge(int age) {
			this.age = age;
		}
		public String toString() {
			return id + " " + name + " " + age;
		}
	}

	/**
	 * 分页条件：年龄不小于minAge
	 */
	public static class UserPage extends PagingResult<User> {
		public int getMinAge() {
			// 18 admits both users (ages 20 and 30), so count is 2, and page 2 of size 1 holds
			// jerry.
			return 18;
		}
	}

	@Page(sql = "select * from example_user where age>=#minAge# order by id", count = "select count(*) from example_user where age>=#minAge#")
	public static void main(String[] args) throws Exception {
		DB db = new DB();
		db.setDataSource(dataSource());
		// Dropping first makes ids start from the first auto-increment value on every run.
		db.sqlExec("drop table if exists example_user");
		db.sqlExec("create table example_user(id int auto_increment primary key,name varchar(20),age int)");
		User tom = new User("tom", 20);
		db.insert(tom);
		db.insert(new User("jerry", 30));
		System.out.println("inserted tom with id " + tom.getId());
		List<User> users = db.sqlList("select * from example_user where age>?", User.class, 10);
		System.out.println("sqlList: " + users);
		UserPage page = new UserPage();
		page.page = 2;
		page.pageSize = 1;
		db.paging(page, Example.class.getMethod("main", String[].class).getAnnotation(Page.class), User.class);
		System.out.println("paging: count " + page.getCount() + ", page 2 " + page.getResult());
	}
}
