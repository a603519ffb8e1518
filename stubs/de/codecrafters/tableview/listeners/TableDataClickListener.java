// Stand-in for SortableTableView's TableDataClickListener: told the index and item of a clicked row.
package de.codecrafters.tableview.listeners;

public interface TableDataClickListener<T> {
    void onDataClicked(int rowIndex, T clickedData);
}
