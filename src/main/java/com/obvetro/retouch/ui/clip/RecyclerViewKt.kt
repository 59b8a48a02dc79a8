/*
 * Returns the first visible adapter position, how many pixels that item has scrolled past the left
 * edge, and an estimated total horizontal scroll offset. The estimate assumes a
 * LinearLayoutManager and that every earlier item is as wide as the first visible one.
 */
package com.obvetro.retouch.ui.clip

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.getFirstVisibleScrollInfo(): Triple<Int, Int, Int> {
    // 假设使用LinearLayoutManager，其他布局管理器需要适配
    val layoutManager = this.layoutManager as LinearLayoutManager

    // 获取第一个可见项的位置
    val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()

    // 获取第一个可见项的视图
    val firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition)

    // 初始化返回值
    var firstVisibleOffset: Int
    var totalOffset: Int

    // 如果第一个可见项不为空，则计算偏移量
    if (firstVisibleView != null) {
        firstVisibleOffset = -firstVisibleView.left

        // 获取第一个可见项的宽度
        val firstVisibleItemWidth = firstVisibleView.width

        // 计算总偏移量（按横向滚动）
        totalOffset = firstVisiblePosition * firstVisibleItemWidth - firstVisibleView.left
    } else {
        // 如果第一个可见项为空，则总偏移量和第一个可见项的偏移量都为0
        totalOffset = 0
        firstVisibleOffset = totalOffset
    }

    return Triple(firstVisiblePosition, firstVisibleOffset, totalOffset)
}
