/*
 * Wraps a ListPage as the data of a Resp and adds chainable shortcuts that read or write the
 * page's list, paging numbers and sums. getData creates an empty page on first use and stores it
 * in the parent, so every shortcut works on a fresh response without setup. The status and message
 * setters are overridden only to return ListResp, so chains keep the subtype. The of factories and
 * asListResp build new responses whose paging numbers come from a page or from another response.
 */
package org.cyralio.lite.common.data.result;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Function;

import org.cyralio.lite.common.util.BeanUtil;
import org.cyralio.lite.common.util.CollUtil;

/**
 * 列表树形的数据的响应
 * 
 *
 */
public class ListResp<T> extends Resp<ListPage<T>> {
	private static final long serialVersionUID = -277595428891369304L;

	/**
	 * 返回一个空值的ListResp，但填入实体对象的
	 * @param <T>
	 * @return
	 */
	public static <T> ListResp<T> ofEmpty() {
		// The data stays null until the first getData call creates a page.
		return new ListResp<>();
	}

	/**
	 * 生成一个设置了数据列表的ListResp对象
	 * @param <T>
	 * @param list
	 * @return
	 */
	public static <T> ListResp<T> of(List<T> list) {
		int len = CollUtil.size(list);
		// The whole list becomes page 1, with size and total both equal to its length.
		return new ListResp<T>().list(list).page(1, len).totalCount(len);
	}

	public static <T> ListResp<T> of(List<T> list, ListResp<?> resp) {
		// resp must not be null. Only its page number, size and total are copied; its sums, status
		// and message are not.
		return new ListResp<T>().list(list).page(resp);
	}

	/**
	 * 生成一个设置了数据的完整的ListResp对象
	 * @param <T>
	 * @param data 列表数据
	 * @param pageNumber 当前页，从1开始
	 * @param pageSize 页大小
	 * @param totalCount 数量
	 * @return
	 */
	public static <T> ListResp<T> of(List<T> data, int pageNumber, int pageSize, int totalCount) {
		return new ListResp<T>().list(data).page(pageNumber, pageSize).totalCount(totalCount);
	}

	public static <T> ListResp<T> of(ListPage<T> page) {
		return new ListResp<T>().setData(page);
	}

	public ListResp<T> page(ListResp<?> resp) {
		// This reads the data field directly instead of calling getData. The source response is
		// therefore not given a page, and a missing page falls into the null branch below.
		return page(resp.data);
	}

	public ListResp<T> page(ListPage<?> page) {
		if (page == null) {
			// With no source page, the number, size and total are all reset to 0.
			getData().setPage(0, 0).setTotalCount(0);
		} else {
			getData().setPage(page.pageNumber, page.pageSize).setTotalCount(page.totalCount);
		}
		return this;
	}

	public ListResp<T> page(int pageNumber, int pageSize) {
		getData().setPage(pageNumber, pageSize);
		return this;
	}

	public ListResp<T> list(List<? extends T> list) {
		getData().setList(list);
		return this;
	}


	public List<T> list() {
		return getData().getList();
	}

	public ListResp<T> pageNumber(int pageNumber) {
		getData().setPageNumber(pageNumber);
		return this;
	}

	public int pageNumber() {
		return getData().getPageNumber();
	}

	public int pageSize() {
		return getData().getPageSize();
	}

	public ListResp<T> pageSize(int pageSize) {
		getData().setPageSize(pageSize);
		return this;
	}

	public int totalCount() {
		return getData().getTotalCount();
	}

	public ListResp<T> totalCount(int totalCount) {
		getData().setTotalCount(totalCount);
		return this;
	}


	public ListResp<T> sumValue(String key, BigDecimal value) {
		getData().putSumValue(key, value);
		return this;
	}

	@Override
	public ListPage<T> getData() {
		// The lazily created page is stored in the parent, so later calls share and modify the
		// same instance.
		ListPage<T> data = super.getData();
		if (data == null) {
			data = new ListPage<T>();
			super.setData(data);
		}
		return data;
	}

	@Override
	public ListResp<T> setData(ListPage<T> data) {
		super.setData(data);
		return this;
	}

	@Override
	public ListResp<T> setStatus(int status) {
		super.setStatus(status);
		return this;
	}

	@Override
	public ListResp<T> setSuccess(boolean success) {
		super.setSuccess(success);
		return this;
	}

	@Override
	public ListResp<T> setMsg(String msg) {
		super.setMsg(msg);
		return this;
	}

	@Override
	public ListResp<T> setMsg(String msgFormat, Object arg0) {
		super.setMsg(msgFormat, arg0);
		return this;
	}

	@Override
	public ListResp<T> setMsg(String msgFormat, Object arg0, Object arg1) {
		super.setMsg(msgFormat, arg0, arg1);
		return this;
	}

	@Override
	public ListResp<T> setMsg(String msgFormat, Object arg0, Object arg1, Object arg2) {
		super.setMsg(msgFormat, arg0, arg1, arg2);
		return this;
	}

	@Override
	public ListResp<T> setMsg(String msgFormat, Object arg0, Object arg1, Object arg2, Object arg3) {
		super.setMsg(msgFormat, arg0, arg1, arg2, arg3);
		return this;
	}

	@Override
	public ListResp<T> setMsg(String msgFormat, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
		super.setMsg(msgFormat, arg0, arg1, arg2, arg3, arg4);
		return this;
	}

	@Override
	public ListResp<T> setMsg(String msgFormat, Object... args) {
		super.setMsg(msgFormat, args);
		return this;
	}

	public <E> ListResp<E> asListResp(Class<E> type) {
		// Each item is copied into type, and only the paging numbers of this response are carried
		// to the new one.
		List<E> list = BeanUtil.copyToList(list(), type);
		return of(list, this);
	}

	public <E> ListResp<E> asListResp(Function<T, E> convertor) {
		// The list is converted with the function, then the paging numbers of this response are
		// copied.
		List<E> list = CollUtil.toList(list(), convertor);
		return of(list, this);
	}

}
