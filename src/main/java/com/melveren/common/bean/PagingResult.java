/*
 * Plain page holder: the caller sets the public page and pageSize before a paging call, and that
 * call writes count and result back through the setters.
 */
package com.melveren.common.bean;

import java.util.List;

/**
 * 分页数据：page从1开始，pageSize为每页条数，DB.paging填入总数和当前页的结果。
 * 它本身作为sql的参数，子类的get方法提供#name#查询条件。
 */
public class PagingResult<E> {
	public int page;
	public int pageSize;
	private int count;
	private List<E> result;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * 没有数据时为null
	 */
	public List<E> getResult() {
		return result;
	}

	public void setResult(List<E> result) {
		this.result = result;
	}
}
