/*
 * Reuses all of ActivityJxl's setup and routing and only swaps in the 2016 layout.
 */
package com.mirerio.yuanhe.activity.category;

import com.mirerio.yuanhe.R;

/**
 * 助养服务（2016版首页）：与ActivityJxl相同的各个馆，每个图片打开对应标签的栏目页
 */
public class ActivityJxl_2016 extends ActivityJxl {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_jxl_2016;
	}
}
