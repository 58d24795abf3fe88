/*
 * Holds one page of results: the item list, the total count, a page number starting at 1, the page
 * size, and optional named BigDecimal totals. The static of factories build a page in one of two
 * ways: they treat a whole list as a single page, or they copy the paging numbers from another
 * page. The setters return this so calls can be chained. The getters return empty immutable
 * collections in place of a null list or null sums. asPage maps the items through a function and
 * keeps the paging numbers.
 */
package org.cyralio.lite.common.data.result;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.cyralio.lite.common.util.CollUtil;

/**
 * 列表树形的基础数据
 * 
 *
 */
public class ListPage<T> implements Serializable {

	private static final long serialVersionUID = 3967767435859777013L;
	/**
	 * 列表数据
	 */
	protected List<T> list;
	/**
	 * 总数
	 */
	protected int totalCount;
	/**
	 * 页码
	 */
	protected int pageNumber;
	/**
	 * 每页最大返回的数量
	 */
	protected int pageSize;

	protected Map<String, BigDecimal> sumValues;

	/**
	 * 获得一个空的列表页面
	 * 
	 * @param <T>
	 * @return
	 */
	public static <T> ListPage<T> of() {
		return of(null);
	}

	public static <T> ListPage<T> of(List<? extends T> list) {
		ListPage<T> page = new ListPage<>();
		// The caller's list is stored as the same reference through an unchecked cast, so later
		// changes to it show up in the page.
		page.list = (List<T>) list;
		// The whole list counts as one page, so the page size and the total both equal its length.
		// For example, 7 items give size 7, total 7 and page 1, and getTotalPage then returns 1.
		page.pageSize = page.totalCount = CollUtil.size(list);
		page.pageNumber = 1;
		return page;
	}
	
	public static <T> ListPage<T> of(List<? extends T> list, int pageNumber, int pageSize, int totalCount) {
		ListPage<T> page = new ListPage<>();
		page.list = (List<T>) list;
		page.totalCount = totalCount;
		page.pageNumber = pageNumber;
		page.pageSize = pageSize;
		return page;
	}

	/**
	 * 以另一个页面为页码数，生成转换后的另一个列表页面
	 * @param <T>
	 * @param list
	 * @param page
	 * @return
	 */
	public static <T> ListPage<T> of(List<? extends T> list, ListPage<?> page) {
		// page must not be null. Only its number, size and total are copied; its sum values are
		// not.
		return of(list, page.getPageNumber(), page.getPageSize(), page.getTotalCount());
	}

	/**
	 * 设置页码与页大小
	 * @param pageNumber 当前页，从1开始
	 * @param pageSize 页大小
	 * @return
	 */
	public ListPage<T> setPage(int pageNumber, int pageSize) {
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
		return this;
	}

	public ListPage<T> putSumValue(String key, BigDecimal value) {
		if (sumValues == null) {
			// The map is created on the first put, so pages without sums keep null. LinkedHashMap
			// keeps the keys in insertion order, and putting a duplicate key replaces its value.
			sumValues = new LinkedHashMap<>();
		}
		sumValues.put(key, value);
		return this;
	}

	public ListPage<T> setList(List<? extends T> list) {
		this.list = (List<T>)list;
		return this;
	}

	public ListPage<T> setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		return this;
	}

	public ListPage<T> setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
		return this;
	}

	public ListPage<T> setPageSize(int pageSize) {
		this.pageSize = pageSize;
		return this;
	}

	public ListPage<T> setSumValues(Map<String, BigDecimal> sumValues) {
		this.sumValues = sumValues;
		return this;
	}

	/**
	 * 获取列表数据
	 * @return
	 */
	public List<T> getList() {
		// A null list reads as an empty immutable list, so callers must not add to the returned
		// value.
		return list == null ? Collections.emptyList() : list;
	}

	/**
	 * 总数
	 * @return
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * 当前页，从1开始
	 * @return
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * 页大小
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}

	public Map<String, BigDecimal> getSumValues() {
		return sumValues == null ? Collections.emptyMap() : sumValues;
	}

	/**
	 * 获取页码数
	 * 
	 * @return
	 */
	public int getTotalPage() {
		// A size below 1 returns 0 instead of dividing by zero.
		if (pageSize < 1) {
			return 0;
		}
		int page = totalCount / pageSize;
		// This rounds the division up. With total 25 and size 10, page is 2, and 20 < 25 gives 3.
		// With total 20 the result stays 2.
		return page * pageSize < totalCount ? page + 1 : page;
	}

	/**
	 * 将当前列表进行转换为另一个列表页面
	 * @param <V>
	 * @param convertor
	 * @return
	 */
	public <V> ListPage<V> asPage(Function<T, V> convertor) {
		List<T> l = getList();
		if (CollUtil.isEmpty(l)) {
			// An empty source stores a null list, which getList then reads as empty. The paging
			// numbers are still carried over.
			return ListPage.of(null, this);
		} else {
			return ListPage.of(CollUtil.toList(l, convertor), this);
		}
	}

}
