// Stand-in for SortableTableView's TableDataRowBackgroundProviders: rows coloured alternately.
package de.codecrafters.tableview.toolkit;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import de.codecrafters.tableview.TableDataRowBackgroundProvider;

/**
 * Rows 0, 2, 4… get the first colour and odd rows get the second.
 */
public final class TableDataRowBackgroundProviders {
    private TableDataRowBackgroundProviders() {
    }

    public static TableDataRowBackgroundProvider<Object> alternatingRowColors(final int colorEvenRows, final int colorOddRows) {
        return new TableDataRowBackgroundProvider<Object>() {
            @Override
            public Drawable getRowBackground(int rowIndex, Object rowData) {
                return new ColorDrawable(rowIndex % 2 == 0 ? colorEvenRows : colorOddRows);
            }
        };
    }
}
