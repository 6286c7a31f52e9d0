package dk.velberel.bnet.childreport;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;

/**
 * Row of the child report list: the report's title and the name of its file.
 */
public class ChildReportView extends RecyclerView.ViewHolder {

    private final TextView title;
    private final TextView fileName;

    public ChildReportView(View itemView) {
        super(itemView);
        // Views are looked up once per holder. init only sets text, so a recycled row shows the
        // new report.
        title = itemView.findViewById(R.id.child_report_item_title);
        fileName = itemView.findViewById(R.id.child_report_item_file_name);
    }

    public void init(ChildReport report) {
        title.setText(report.Title);
        fileName.setText(report.FileName);
    }
}
