/*
 * Shows a single article. afterViews wraps the loading, content, empty, error and container views
 * in a UIStateDelegate, wires the retry and add-to-dashboard buttons, and calls load when an
 * article is set. load either uses the article as it is when it is complete, or fetches it through
 * ArticleManager by importId or by id; both callbacks end in onDataLoaded or onDataError.
 * onDataLoaded stores the result and then either embeds a fragment built from a class name for
 * linked articles or fills the layout's ViewStubs through block delegates. The options menu adds
 * sharing of the name and plain-text description.
 */
package fr.zenberel.modules.article.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.core.ArticleManager;
import fr.zenberel.modules.article.ui.blocks.AssociatedItemsListDelegate;
import fr.zenberel.modules.article.ui.blocks.AssociatedItemsSlidingDelegate;
import fr.zenberel.modules.article.ui.blocks.DescriptionDelegate;
import fr.zenberel.modules.article.ui.blocks.GridBlockDelegate;
import fr.zenberel.modules.article.ui.blocks.HeaderDelegate;
import fr.zenberel.modules.article.ui.blocks.InformationDelegate;
import fr.zenberel.modules.article.ui.blocks.PaymentMethods;
import fr.zenberel.modules.article.ui.blocks.PrestationAccessibility;
import fr.zenberel.modules.article.ui.blocks.PrestationActivity;
import fr.zenberel.modules.article.ui.blocks.PrestationAmenities;
import fr.zenberel.modules.article.ui.blocks.PrestationCommodities;
import fr.zenberel.modules.article.ui.blocks.PrestationServices;
import fr.zenberel.modules.article.ui.blocks.PriceDelegate;
import fr.zenberel.modules.article.ui.blocks.ScheduleDelegate;
import fr.zenberel.modules.article.ui.blocks.SlidingDelegate;
import fr.zenberel.modules.article.ui.blocks.VideoDelegate;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.ui.DynamicDataDelegate;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.ShareUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import org.joda.time.DateTime;

public class ArticleFragment extends AbstractModuleFragment {

    /**
     * One manager per fragment instance, used only by load.
     */
    private ArticleManager articleManager = new ArticleManager();

    protected Article article;

    /**
     * L'import id de l'article, si spécifié, les articles seront recherchés avec cette info.
     */
    protected String importId;

    /**
     * Objet de gestion des états de chargements à mutualiser entre les traitements asynchrones.
     */
    private UIStateDelegate stateDelegate;
    /**
     * To know that the article activity is launch by the picker
     */
    protected boolean picker;

    /**
     * Only stored and returned through the accessors at the end of the class.
     */
    private String slidingSelectName;

    void afterViews() {
        View v = getView();
        // Without a view, the method returns before stateDelegate is created, so load must not run
        // in that case.
        if (v == null) {
            return;
        }
        stateDelegate = new UIStateDelegate(v.findViewById(R.id.loading), v.findViewById(R.id.content), v.findViewById(R.id.empty), v.findViewById(R.id.error), v.findViewById(R.id.container));
        View retryButton = v.findViewById(R.id.retry_button);
        if (retryButton != null) {
            // Retry reruns the whole load path, including the isComplete shortcut.
            retryButton.setOnClickListener(v1 -> load());
        }
        final View addToDabshboardView = v.findViewById(R.id.add_to_dashboard);
        // In picker mode, a click sets result code 1 on the host activity and finishes it;
        // otherwise the button is hidden.
        if (picker) {
            addToDabshboardView.setOnClickListener(view -> {
                FragmentActivity parent = getActivity();
                if (parent != null) {
                    parent.setResult(1);
                    parent.finish();
                }
            });
        } else {
            addToDabshboardView.setVisibility(View.GONE);
        }
        // With no article nothing is loaded, and load depends on this check because it
        // dereferences article.
        if (article != null) {
            load();
        }
    }

    private void load() {
        // A complete article is shown directly with no request, so the LOADING state is skipped.
        if (article.isComplete()) {
            onDataLoaded(article);
        } else {
            stateDelegate.setState(UIStateDelegate.UIState.LOADING);
            // A non-empty importId takes precedence; a null or empty importId falls back to lookup
            // by the current article's id.
            if (StringUtils.hasLength(importId)) {
                articleManager.retrieveArticleByImportId(new ApiCache.Callback<Article>() {
                    @Override
                    public void onDataRetrieved(Article data, DateTime lastModified, boolean wasInCache, Exception e) {
                        // data may be null here; onDataLoaded turns that into the error state.
                        ArticleFragment.this.onDataLoaded(data);
                    }

                    @Override
                    public void onDataNotRetrieved(Exception e) {
                        ArticleFragment.this.onDataError(e);
                    }
                }, importId);
            } else {
                articleManager.retrieveArticle(new ApiCache.Callback<Article>() {
                    @Override
                    public void onDataRetrieved(Article data, DateTime lastModified, boolean wasInCache, Exception e) {
                        ArticleFragment.this.onDataLoaded(data);
                    }

                    @Override
                    public void onDataNotRetrieved(Exception e) {
                        ArticleFragment.this.onDataError(e);
                    }
                }, article.getId());
            }
        }
    }

    protected void onDataLoaded(Article data) {
        // The callback can arrive after the host activity has finished, and the view work below is
        // skipped in that case.
        if (isActivityFinished()) return;
        FragmentActivity aty = getActivity();
        if (aty != null) {
            if (data != null) {
                this.article = data;
                // A title override set on the fragment wins over the article name.
                if (overrideTitle == null) {
                    topBarConfig.setTitle(this.article.getName());
                }
                requestNavigationBarsUpdate();
                // A linked article is shown by a fragment created from its class name, with the id
                // (as a string) and the name as arguments. When that creation returns null,
                // nothing below changes the state.
                if (StringUtils.hasLength(article.getLink())) {
                    Bundle arguments = new Bundle();
                    arguments.putString("id", String.valueOf(article.getId()));
                    arguments.putString("name", article.getName());
                    AbstractModuleFragment newF = AbstractModuleFragment.buildInstanceOfClass("fr.zenberel.components.pdf.PDFFragment_", arguments);
                    if (newF != null) {
                        // The state switches before the child fragment is added into
                        // R.id.container.
                        stateDelegate.setState(UIStateDelegate.UIState.PERMISSIONS);
                        // Any exception thrown while adding or committing the transaction is
                        // ignored.
                        try {
                            getChildFragmentManager().beginTransaction().add(R.id.container, newF).commit();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    View view = getView();
                    if (view == null) {
                        return;
                    }
                    HeaderDelegate headerDelegate = new HeaderDelegate();
                    // The header receives the fragment, the root view group, the article and the
                    // dashboard callback held by the base class.
                    headerDelegate.init(this, (ViewGroup) view, article, addToDashboardInterface);

                    /**
                     * Insertion du contenu dynamique
                     */
                    ViewGroup dynamicDataContainer = (ViewGroup) view.findViewById(R.id.dynamicDataContainer);
                    DynamicDataDelegate.populate(article, dynamicDataContainer);

                    InformationDelegate infoDelegate = new InformationDelegate(article, (ViewStub) view.findViewById(R.id.block_contact_info));
                    infoDelegate.init(aty);

                    DescriptionDelegate description = new DescriptionDelegate(article, (ViewStub) view.findViewById(R.id.block_description), this);
                    description.init(aty);

                    SlidingDelegate slidingDelegate = new SlidingDelegate(article, (ViewStub) view.findViewById(R.id.block_sliding), this);
                    slidingDelegate.init(aty);

                    if (article != null) {
                        VideoDelegate videoDelegate = new VideoDelegate(article, (ViewStub) view.findViewById(R.id.block_videos));
                        videoDelegate.init(aty);

                        ScheduleDelegate scheduleDelegate = new ScheduleDelegate(article, (ViewStub) view.findViewById(R.id.block_schedule));
                        scheduleDelegate.init(aty);

                        PriceDelegate priceDelegate = new PriceDelegate(article, (ViewStub) view.findViewById(R.id.block_prices));
                        priceDelegate.init(aty);

                        // Each grid block pairs one list from the article with an enum values()
                        // array, a section title string and its own ViewStub.
                        GridBlockDelegate paymentDelegate = new GridBlockDelegate(article, article.getPayments(), PaymentMethods.values(), R.string.article_section_paiement_way, (ViewStub) view.findViewById(R.id.block_payment_methods), false);

                        GridBlockDelegate amenitiesDelegate = new GridBlockDelegate(article, article.getEquipments(), PrestationAmenities.values(), R.string.article_section_equipment, (ViewStub) view.findViewById(R.id.block_amenities), true);

                        GridBlockDelegate servicesDelegate = new GridBlockDelegate(article, article.getServices(), PrestationServices.values(), R.string.article_section_services, (ViewStub) view.findViewById(R.id.block_services), true);

                        GridBlockDelegate commoditiesDelegate = new GridBlockDelegate(article, article.getCommodities(), PrestationCommodities.values(), R.string.article_section_commodities, (ViewStub) view.findViewById(R.id.block_commodities), true);

                        GridBlockDelegate accessibilitiesDelegate = new GridBlockDelegate(article, article.getAccessibilities(), PrestationAccessibility.values(), R.string.article_section_accessibility, (ViewStub) view.findViewById(R.id.block_accessibility), true);

                        GridBlockDelegate activitiesDelegate = new GridBlockDelegate(article, article.getActivities(), PrestationActivity.values(), R.string.article_section_activities, (ViewStub) view.findViewById(R.id.block_activity), true);

                        AssociatedItemsSlidingDelegate associatedItemsSlidingDelegate = new AssociatedItemsSlidingDelegate(article, (ViewStub) view.findViewById(R.id.block_associatedItemsSliding));

                        AssociatedItemsListDelegate associatedItemsListDelegate = new AssociatedItemsListDelegate(article, (ViewStub) view.findViewById(R.id.block_associatedItemsList));

                        // All grid and associated-item blocks are initialised before any isVisible
                        // check below, because the shared header depends on their visibility.
                        paymentDelegate.init(aty);
                        amenitiesDelegate.init(aty);
                        servicesDelegate.init(aty);
                        commoditiesDelegate.init(aty);
                        accessibilitiesDelegate.init(aty);
                        associatedItemsSlidingDelegate.init(aty);
                        associatedItemsListDelegate.init(aty);
                        activitiesDelegate.init(aty);

                        ViewStub serviceHeader = view.findViewById(R.id.services_header);
                        // The shared prestations header is inflated only when at least one of the
                        // six grid blocks is visible and the stub is still found in the view.
                        if ((paymentDelegate.isVisible() || amenitiesDelegate.isVisible() || servicesDelegate.isVisible() || commoditiesDelegate.isVisible() || accessibilitiesDelegate.isVisible() || activitiesDelegate.isVisible()) && serviceHeader != null) {
                            TextView serviceHeaderTxtV = serviceHeader.inflate().findViewById(R.id.header);
                            serviceHeaderTxtV.setText(R.string.article_section_prestations);
                        }
                    }
                    // DATA is set only after every block has been initialised.
                    stateDelegate.setState(UIStateDelegate.UIState.DATA);
                }
            } else {
                // A null result shows the error state without an exception.
                stateDelegate.error();
            }
            requestNavigationBarsUpdate();
        }
    }

    protected void onDataError(Exception e) {
        stateDelegate.error(e);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Sharing is offered only for articles without a link and only when the client is not in
        // kiosk mode.
        if (article != null && !StringUtils.hasLength(article.getLink()) && !ClientConfig.getInstance().isKiosk()) {
            inflater.inflate(R.menu.lp_common_share, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menuShare) {
            final String title;
            // Both values fall back to empty strings; for example, an article with a name but no
            // description shares its name with empty text.
            String txt = "";
            if (article != null) {
                title = StringUtils.hasLength(article.getName()) ? article.getName() : "";
                txt =  StringUtils.hasLength(article.getDescription()) ? article.getDescription() : "";
            } else {
                title = "";
            }
            // An HTML description is converted to plain text before it is shared.
            if (StringUtils.isHtml(txt)) {
                txt = StringUtils.fromHtml(txt).toString();
            }
            ShareUtils.shareUrlOrText(getContext(), title, txt);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setSlidingSelectName(String slidingSelectName) {
		this.slidingSelectName = slidingSelectName;
    }
    
    public String getSlidingSelectName() {
    	return slidingSelectName;
    }

}
