/*
 * Builds one checkbox per status, tinted with the status's background colour and ticked from the
 * start. boxes is kept in the same order as statuses, so box i stands for status i. Validate
 * collects the ticked statuses and finishes with RESULT_OK.
 */
package fr.zenberel.modules.inform.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.ui.ToolbarDelegate;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.model.Status;

import java.util.ArrayList;

/**
 * The filter of the user's reports: a box for each status, all ticked at first; the validate
 * button returns the ticked statuses under RESULT_STATUSES.
 */
public class StatusChooserActivity extends AbstractActivity {

   public static final String RESULT_STATUSES = "statuses";

   /**
    * Read in onCreate. When it is null no box is drawn, and validate returns an empty list.
    */
   ArrayList<Status> statuses;

   private final ArrayList<CheckBox> boxes = new ArrayList<>();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.lp_inform_status_chooser_activity);
      new ToolbarDelegate((Toolbar) findViewById(R.id.toolbar)).init(this);
      LinearLayout list = findViewById(R.id.statusList);
      if (statuses != null) {
         for (Status status : statuses) {
            CheckBox box = new CheckBox(this);
            box.setText(status.getStatusTitle());
            box.setButtonTintList(ColorStateList.valueOf(status.getStatusBGColor()));
            box.setChecked(true);
            list.addView(box);
            boxes.add(box);
         }
      }
      findViewById(R.id.validate).setOnClickListener(v -> {
         ArrayList<Status> ticked = new ArrayList<>();
         // Walks the boxes by index to recover the matching status, since each box stores only its
         // title.
         for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).isChecked()) {
               ticked.add(statuses.get(i));
            }
         }
         setResult(RESULT_OK, new Intent().putExtra(RESULT_STATUSES, ticked));
         finish();
      });
   }
}
