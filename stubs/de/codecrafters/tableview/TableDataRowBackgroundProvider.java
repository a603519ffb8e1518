// Stand-in for SortableTableView's row background provider: the background of a data row.
package de.codecrafters.tableview;

import android.graphics.drawable.Drawable;

public interface TableDataRowBackgroundProvider<T> {
    Drawable getRowBackground(int rowIndex, T rowData);
}
