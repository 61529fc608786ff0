package com.dalravex.assistance.commom.widget.recyclerviewindicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向分页网格的数据排列：GridLayoutManager(HORIZONTAL, spanCount=row) 按列填充，
 * 这里把每页的数据转成按行显示的顺序，并用 null 补满最后一页。
 */
public class GridPagerUtils {

    public static <T> List<T> transformAndFillEmptyData(List<T> data, int row, int column) {
        int pageSize = row * column;
        int pages = (data.size() + pageSize - 1) / pageSize;
        List<T> result = new ArrayList<T>(pages * pageSize);
        for (int i = 0; i < pages * pageSize; i++) {
            // 第 i 个位置显示在本页的第 (i % pageSize) % row 行、(i % pageSize) / row 列
            int inPage = i % pageSize;
            int index = i - inPage + (inPage % row) * column + inPage / row;
            result.add(index < data.size() ? data.get(index) : null);
        }
        return result;
    }
}
