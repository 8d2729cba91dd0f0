/*
 * Builds one mixed list. The configuration's categories come first; when showUserIssues is set, a
 * title row follows, then either a message or the user's sheets filtered by status. Loading
 * fetches the configuration first and then the sheets, both through InformManager with the same
 * cache strategy, and each callback stops if the fragment is no longer added. refreshUI rebuilds
 * every row from configuration, sheets, sheetsMessage and shownStatuses, then redraws the menu.
 * The menu's filter item goes to StatusChooserActivity, and its answer comes back through
 * onActivityResult.
 */
package fr.zenberel.modules.inform.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.InformManager;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.model.Status;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The report module's first screen: the categories to start a report in and, when the
 * configuration shows them, the user's reports, newest first, each on its status's colour. A
 * report is continued from the draft when it is in the same category. The top bar's filter keeps
 * the reports of the statuses chosen in StatusChooserActivity.
 */
public class InformListFragment extends BaseRecyclerViewFragment implements ArrayListRecyclerAdapter.OnClickListener<Object> {

   /**
    * Request code that lets onActivityResult recognise the filter's answer.
    */
   private static final int REQUEST_STATUSES = 321;

   /**
    * Copied into the manager in afterViews and passed on to the form.
    */
   boolean authenticated = false;

   /**
    * Created in afterViews, so it is null before the view exists.
    */
   private InformManager manager;
   /**
    * Null until the first configuration load succeeds. The filter menu is only inflated once it is
    * set, so onOptionsItemSelected can use it without a check.
    */
   private InformConfiguration configuration;
   /**
    * Sorted newest first on success; set to null on failure or when e-mail validation is required.
    */
   private ArrayList<InformSheet> sheets;
   /** A text shown in place of the reports: the e-mail to validate, or an error; null when none. */
   private String sheetsMessage;
   /** The statuses whose reports are shown; null shows all. */
   private ArrayList<Status> shownStatuses;

   private final RowAdapter adapter = new RowAdapter();

   /**
    * Newest first; sheets without a date come last.
    */
   public static int compareSheets(InformSheet sheet, InformSheet other) {
      DateTime date = sheet.getDate();
      DateTime otherDate = other.getDate();
      // When either date is missing, a null date sorts after a present one: (null, d) gives 1, (d,
      // null) gives -1, and two nulls count as equal.
      if (date == null || otherDate == null) {
         return date == null ? (otherDate == null ? 0 : 1) : -1;
      }
      // The arguments are swapped so the later date comes first. For example, sheet on day 2
      // against other on day 1 gives a negative result.
      return otherDate.compareTo(date);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Needed so the filter item can appear in the top bar.
      setHasOptionsMenu(true);
   }

   @Override
   protected void afterViews() {
      manager = new InformManager(requireContext());
      manager.setAuthenticated(authenticated);
      manager.setSourceId(sourceId);
      adapter.setOnClickListener(this);
      recyclerView.setAdapter(adapter);
      load(CacheStrategy.ASYNC_IF_NEEDED);
   }

   @Override
   protected void load(final int cacheStrategy) {
      // The sheets reuse the same strategy, so a forced refresh reloads both the configuration and
      // the sheets.
      manager.retrieveConfiguration(cacheStrategy, new ApiCache.Callback<InformConfiguration>() {
         @Override
         public void onDataRetrieved(InformConfiguration data, DateTime expirationDate, boolean wasInCache, Exception e) {
            // The result is dropped if the fragment was detached meanwhile, because getString and
            // the views need an attached fragment.
            if (!isAdded()) return;
            configuration = data;
            // Sheets are fetched only when the configuration shows them; otherwise the categories
            // are drawn at once.
            if (data.isShowUserIssues()) {
               loadSheets(cacheStrategy);
            } else {
               refreshUI();
            }
         }

         @Override
         public void onDataNotRetrieved(Exception e) {
            if (!isAdded()) return;
            // A failed configuration load puts the whole screen into its error state, with no
            // rows.
            stateDelegate.error(e);
         }
      });
   }

   private void loadSheets(int cacheStrategy) {
      manager.retrieveSheets(null, cacheStrategy, configuration, getContext(), new InformManager.OnSheetsRetrieved() {
         @Override
         public void onSuccess(ArrayList<InformSheet> data, boolean fromCache, Exception e) {
            if (!isAdded()) return;
            // Sorted once here, so refreshUI keeps this order while it filters.
            data.sort(InformSheetComparator.INSTANCE);
            sheets = data;
            // Clears any earlier message so the sheets show after a successful retry.
            sheetsMessage = null;
            refreshUI();
         }

         @Override
         public void onFail(Exception e) {
            if (!isAdded()) return;
            // A failed fetch still shows the categories; the error text takes the place of the
            // reports.
            sheets = null;
            sheetsMessage = getString(R.string.rest_errorGeneric);
            refreshUI();
         }

         @Override
         public void onEmailValidationRequire() {
            if (!isAdded()) return;
            sheets = null;
            sheetsMessage = getString(R.string.lp_inform_email_validation);
            refreshUI();
         }
      });
   }

   /**
    * Shows the categories, then the reports the filter keeps (or the text that stands for them).
    */
   protected void refreshUI() {
      // Rebuilt from scratch each time, so a filter change needs no reload. Categories always come
      // first.
      List<Object> rows = new ArrayList<>(configuration.getCategories());
      if (configuration.isShowUserIssues()) {
         // The title is a String, which RowAdapter draws as a plain text row.
         rows.add(getString(R.string.lp_inform_my_issues));
         // A message takes priority over sheets, so only one of the two appears.
         if (sheetsMessage != null) {
            rows.add(sheetsMessage);
         } else if (sheets != null) {
            for (InformSheet sheet : sheets) {
               // For example, with only one status chosen, sheets of any other status are skipped.
               // An empty list, which the chooser returns when nothing is ticked, hides every
               // report but keeps the title.
               if (shownStatuses == null || shownStatuses.contains(sheet.getStatus())) {
                  rows.add(sheet);
               }
            }
         }
      }
      adapter.replaceAll(rows);
      // EMPTY only happens with no categories and showUserIssues off, since the title row
      // otherwise makes the list non-empty.
      stateDelegate.setState(rows.isEmpty() ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
      // Requests the menu again so the filter item can appear now that the configuration is known.
      requireActivity().invalidateOptionsMenu();
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // The filter is offered only when reports are shown and there are statuses to choose from.
      if (configuration != null && configuration.isShowUserIssues() && CollectionUtils.hasItems(configuration.getStatuses())) {
         inflater.inflate(R.menu.lp_inform_list_menu, menu);
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.menuFilter) {
         // All configured statuses are passed, and the chooser starts with every box ticked, so
         // the previous choice is not shown again.
         StatusChooserActivity_.intent(this).statuses(configuration.getStatuses()).startForResult(REQUEST_STATUSES);
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // A cancelled or empty answer goes to super and leaves the current filter unchanged.
      if (requestCode == REQUEST_STATUSES && resultCode == Activity.RESULT_OK && data != null) {
         shownStatuses = (ArrayList<Status>) data.getSerializableExtra(StatusChooserActivity.RESULT_STATUSES);
         refreshUI();
      } else {
         super.onActivityResult(requestCode, resultCode, data);
      }
   }

   @Override
   public void onItemClick(int position, Object item) {
      if (item instanceof InformSheet) {
         // The sheet opens under the last category of the path for its category; an empty path
         // ignores the tap.
         ArrayList<InformCategory> path = configuration.getCategories(((InformSheet) item).getCategory());
         if (!path.isEmpty()) {
            openForm(path.get(path.size() - 1), (InformSheet) item);
         }
      } else if (item instanceof InformCategory) {
         final InformCategory category = (InformCategory) item;
         final ArrayList<InformCategory> subCategories = category.getCategories();
         // A category with sub-categories asks which one in a dialog. The dialog index maps
         // straight into subCategories because names is built in the same order.
         if (CollectionUtils.hasItems(subCategories)) {
            CharSequence[] names = new CharSequence[subCategories.size()];
            for (int i = 0; i < names.length; i++) {
               names[i] = subCategories.get(i).getName();
            }
            new AlertDialog.Builder(requireContext())
                  .setTitle(category.getName())
                  .setItems(names, (dialog, which) -> startReport(subCategories.get(which)))
                  .show();
         } else {
            startReport(category);
         }
      }
   }

   /**
    * Opens the form on the draft when it is in this category, else on a new sheet.
    */
   private void startReport(InformCategory category) {
      // The manager's current draft is reused only when its category matches the tapped one; any
      // other category starts a new sheet with that category's id.
      InformSheet draft = manager.getCurrentSheet();
      openForm(category, draft != null && draft.getCategory() == category.getId() ? draft : new InformSheet(category.getId()));
   }

   private void openForm(InformCategory category, InformSheet sheet) {
      // The form receives this screen's source, analytics, theme and authentication, along with
      // the chosen category and sheet.
      startFragment(InformDetailFragment_.builder()
            .sourceId(sourceId)
            .analytics(analytics)
            .themeId(themeId)
            .authenticated(authenticated)
            .configuration(configuration)
            .category(category)
            .sheet(sheet));
   }

   /**
    * A row for each category (its name), title or text (a line), and report (its category, date
    * and status).
    */
   class RowAdapter extends ArrayListRecyclerAdapter<Object, RowAdapter.ViewHolder> {

      @Override
      public int getItemViewType(int position) {
         Object item = getItem(position);
         // The layout id doubles as the view type, so onCreateViewHolder inflates it directly. Any
         // item that is neither a category nor a sheet is drawn as a text row.
         return item instanceof InformCategory ? R.layout.lp_inform_category_item
               : item instanceof InformSheet ? R.layout.lp_inform_sheet_item : R.layout.lp_inform_text_item;
      }

      @Override
      public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
      }

      @Override
      public void onBindViewHolder(ViewHolder holder, int position) {
         Object item = getItem(position);
         if (item instanceof InformCategory) {
            holder.name.setText(((InformCategory) item).getName());
         } else if (item instanceof InformSheet) {
            InformSheet sheet = (InformSheet) item;
            ArrayList<InformCategory> path = configuration.getCategories(sheet.getCategory());
            // Uses the same last-of-path category as onItemClick; an empty path leaves the name
            // blank.
            holder.name.setText(path.isEmpty() ? "" : path.get(path.size() - 1).getName());
            holder.date.setText(sheet.getDate() != null ? getString(R.string.lp_inform_create_on, DateUtils.formatShortDate(sheet.getDate())) : "");
            Status status = sheet.getStatus();
            holder.status.setText(status != null ? status.getStatusTitle() : "");
            // A sheet without a status shows empty text on a transparent background.
            holder.status.setBackgroundColor(status != null ? status.getStatusBGColor() : Color.TRANSPARENT);
         } else {
            // Only the title and message rows reach this branch, and both are Strings.
            holder.name.setText((String) item);
         }
      }

      class ViewHolder extends RecyclerView.ViewHolder {

         final TextView name;
         final TextView date;
         final TextView status;

         ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            status = itemView.findViewById(R.id.status);
            // The position is read when tapped, so it is correct even after rows have moved.
            itemView.setOnClickListener(v -> fireOnClick(getAdapterPosition()));
         }
      }
   }
}
