/*
 * A paged list: an ArrayList of AutoType items that also carries the current page, page size,
 * totals, a success flag, an error code and a cache key. addGroup appends another page and takes
 * over its paging fields. clear empties the list and resets paging to page 0 with 20 items per
 * page. ArrayList's equals and hashCode look only at the elements, so two groups with equal items
 * are equal whatever their paging fields.
 */
package com.galvevio.mobile.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 列表集合根基承载
 * <br>该集合原初来于http，在其基础上加入了很多集合定制序列，
 * <br>一切由成员数组元素的类型决定
 */
public class Group<T extends AutoType> extends ArrayList<T> implements AutoType, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 当前页
	 */
	private int curPage = 0;
	/**
	 * 当前点
	 */
	private int curPosition;
	/**
	 * 页内数组个数
	 */
	private int pageSize = 20;
	/**
	 * 总数
	 */
	private int totalCount;
	/**
	 * 总共页
	 */
	private int totalPage;
	/**
	 * 返回成功
	 */
	private boolean result;
	/**
	 * 错误代码
	 */
	private String errorCode;
	/**
	 * 本地缓存数组唯一标识
	 */
	protected String cacheKey;

	public Group() {
	}

	public Group(int curPage) {
		this.curPage = curPage;
	}

	public Group(int curPage, int totalPage) {
		this.curPage = curPage;
		this.totalPage = totalPage;
	}

	/**
	 * Items are copied in first, then the paging fields are set; datas itself is not kept.
	 */
	public Group(int curPage, int totalPage, int total, ArrayList<T> datas) {
		this.addAll(datas);
		this.totalPage = totalPage;
		totalCount = total;
		this.curPage = curPage;
	}

	/**
	 * 用于本地数据库的缓存,若本地不做缓存务必另用其它构造
	 */
	public String getCacheKey() {
		return cacheKey;
	}

	/**
	 * 用于本地数据库的缓存,若本地不做缓存务必另用其它构造
	 */
	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	/**
	 * 在集合的某个点开始添加组
	 * 
	 * @param index 指定点
	 * @param group 组
	 */
	public void addGroup(int index, Group<T> group) {
		// Unlike the single-argument overload, this one leaves totalCount unchanged.
		this.addAll(index, group);
		curPage = group.getCurPage();
		totalPage = group.getTotalPage();
		pageSize = group.getPageSize();
	}

	/**
	 * 添加组
	 * 
	 * @param group
	 */
	public void addGroup(Group<T> group) {
		// With page 1 holding 20 items, adding a page-2 group of 20 gives 40 items and curPage 2;
		// curPosition keeps its old value.
		this.addAll(group);
		curPage = group.getCurPage();
		totalPage = group.getTotalPage();
		pageSize = group.getPageSize();
		totalCount = group.getTotalCount();
	}

	/**
	 * totalCount, curPosition, result, errorCode and cacheKey survive clear.
	 */
	@Override
	public void clear() {
		super.clear();
		curPage = 0;
		totalPage = 0;
		pageSize = 20;
	}

	public int getCurPage() {
		return curPage;
	}

	public int getCurPosition() {
		return curPosition;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public void setCurPosition(int curPosition) {
		this.curPosition = curPosition;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Prints only the paging and status fields, not the items.
	 */
	@Override
	public String toString() {
		return "Group [curPage=" + curPage + ", curPosition=" + curPosition + ", pageSize=" + pageSize
				+ ", totalCount=" + totalCount + ", totalPage=" + totalPage + ", result=" + result + ", errorCode="
				+ errorCode + ", cacheKey=" + cacheKey + "]";
	}

}
