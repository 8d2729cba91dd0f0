/*
 * Shows successMessage with a back button whose label and action both depend on showUserIssues.
 * The button restarts the report module's first source only if showUserIssues is true, a source
 * exists and the activity is a NavigationListener; in every other case it calls removeFragment(1).
 */
package fr.zenberel.modules.inform.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.navigation.NavigationListener;
import fr.zenberel.modules.inform.R;

/**
 * Shown once a report is sent, in place of the module's screens: the configuration's message and
 * a button that opens the report module again when it lists the user's reports, else closes.
 */
public class SuccessFragment extends AbstractModuleFragment {

   String successMessage;

   boolean showUserIssues;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflateViewWithTheme(inflater, container, R.layout.lp_inform_success_fragment);
      ((TextView) view.findViewById(R.id.message)).setText(successMessage);
      TextView back = view.findViewById(R.id.back);
      back.setText(showUserIssues ? R.string.lp_inform_see_my_issues : R.string.lp_inform_back);
      back.setOnClickListener(v -> {
         Source source = Config.getInstance().getFirstSourceForKey(ModuleType.INFORM);
         // All three conditions must hold. If showUserIssues is true but no source exists, the
         // button falls back to removeFragment(1) while its label still reads as the see-my-issues
         // text.
         if (showUserIssues && source != null && getActivity() instanceof NavigationListener) {
            ((NavigationListener) getActivity()).startModule(source, true);
         } else {
            removeFragment(1);
         }
      });
      return view;
   }

   @Override
   protected void setupTopBarConfig(Context context) {
      super.setupTopBarConfig(context);
      topBarConfig.setTitle(getString(R.string.lp_inform_success_title));
   }
}
