package com.nortator.jinan.ui.adapter;

/**
  * 滚轮Adapter接口
  *
  */
public interface WheelAdapter {
	/**
	 * 获取Data size
	 * @return size of the data
	 */
	int getItemsCount();
	
	/**
	 * 获取数据项
	 */
	String getItem(int index);
	
	/**
	 * 获取数据的最大长度
	 * @return maximum length
	 */
	int getMaximumLength();
}
