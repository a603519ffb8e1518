// Stand-in for SortableTableView's TableDataLongClickListener: told the index and item of a long-pressed row.
package de.codecrafters.tableview.listeners;

public interface TableDataLongClickListener<T> {
    boolean onDataLongClicked(int rowIndex, T clickedData);
}
