// Stand-in for SortableTableView: child 0 is the header row (a tap sorts by that column, a second tap reverses), child 1 the ListView of the rows (its child i shows item getFirstVisiblePosition() + i).
package de.codecrafters.tableview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.listeners.TableDataLongClickListener;

public class SortableTableView<T> extends LinearLayout {
    private final SparseIntArray weights = new SparseIntArray();
    private final SparseArray<Comparator<T>> comparators = new SparseArray<>();
    private final List<TableDataClickListener<T>> clickListeners = new ArrayList<>();
    private final List<TableDataLongClickListener<T>> longClickListeners = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bangun();
        }
    };
    private int columnCount;
    private TableHeaderAdapter headerAdapter;
    private TableDataAdapter<T> dataAdapter;
    private TableDataRowBackgroundProvider<? super T> backgroundProvider;
    private int sortedColumn = -1;
    private boolean ascending;
    private final ListView daftar;
    private final BaseAdapter barisAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return dataAdapter == null ? 0 : dataAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return dataAdapter.getRowData(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            return barisData(row);
        }
    };

    public SortableTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        daftar = new ListView(context);
        daftar.setAdapter(barisAdapter);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        bangun();
    }

    public void setColumnWeight(int columnIndex, int weight) {
        weights.put(columnIndex, weight);
        bangun();
    }

    public void setHeaderAdapter(TableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        bangun();
    }

    public void setDataRowBackgroundProvider(TableDataRowBackgroundProvider<? super T> provider) {
        backgroundProvider = provider;
        bangun();
    }

    public void setDataAdapter(TableDataAdapter<T> adapter) {
        if (dataAdapter != null) dataAdapter.unregisterDataSetObserver(observer);
        dataAdapter = adapter;
        adapter.registerDataSetObserver(observer);
        sortedColumn = -1;
        bangun();
    }

    public void setColumnComparator(int columnIndex, Comparator<T> comparator) {
        comparators.put(columnIndex, comparator);
    }

    public void addDataClickListener(TableDataClickListener<T> listener) {
        clickListeners.add(listener);
    }

    public void addDataLongClickListener(TableDataLongClickListener<T> listener) {
        longClickListeners.add(listener);
    }

    private void urutkan(int column) {
        Comparator<T> comparator = comparators.get(column);
        if (comparator == null || dataAdapter == null) return;
        ascending = column != sortedColumn || !ascending;
        sortedColumn = column;
        dataAdapter.sort(ascending ? comparator : Collections.reverseOrder(comparator));
    }

    private void bangun() {
        removeAllViews();
        LinearLayout header = baris();
        // The header shows no sort-direction arrow on the sorted column, unlike the library, whose
        // header marks the sort state of each sortable column.
        header.setBackgroundColor(0xFF616161);
        for (int col = 0; headerAdapter != null && col < columnCount; col++) {
            final int column = col;
            View v = headerAdapter.getHeaderView(col, header);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    urutkan(column);
                }
            });
            header.addView(v, sel(col));
        }
        addView(header);
        addView(daftar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        barisAdapter.notifyDataSetChanged();
    }

    private View barisData(final int rowIndex) {
        final T item = dataAdapter.getRowData(rowIndex);
        LinearLayout b = baris();
        for (int col = 0; col < columnCount; col++) b.addView(dataAdapter.getCellView(rowIndex, col, b), sel(col));
        if (backgroundProvider != null) b.setBackground(backgroundProvider.getRowBackground(rowIndex, item));
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                for (TableDataClickListener<T> l : clickListeners) l.onDataClicked(rowIndex, item);
            }
        });
        b.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean handled = false;
                for (TableDataLongClickListener<T> l : longClickListeners) handled |= l.onDataLongClicked(rowIndex, item);
                return handled;
            }
        });
        return b;
    }

    private LinearLayout baris() {
        LinearLayout b = new LinearLayout(getContext());
        b.setOrientation(HORIZONTAL);
        return b;
    }

    private LayoutParams sel(int column) {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, weights.get(column, 1));
    }
}
