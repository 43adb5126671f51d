package com.obvalin.customview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvalin.model.subtask.Body;
import com.obvalin.model.subtask.Head;

/**
 * One cell of a table custom field: the column's label with the cell's value below it.
 */
public class TableField {
    private final Context context;

    public TableField(Context context) {
        this.context = context;
    }

    public View render(Body body, Head head) {
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        TextView textView = new TextView(context);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(head.getLabel() + "\n" + body.getVal(""));
        return textView;
    }
}
