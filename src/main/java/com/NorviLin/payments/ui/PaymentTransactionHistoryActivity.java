/*
 * Shows stored payment transactions, or payment requests when the launch intent sets
 * extra_show_requests, as a list grouped under day headers, with a toolbar search that filters it.
 * Each reload cancels any running LoadTransactionsTask and starts a new one on AppInfo's executor.
 * The task reads the store, keeps the rows whose note, counterparty name or amount text starts
 * with all the search words, and groups them into day sections. onPostExecute hands the rows to
 * TransactionAdapter and replaces the shared sections list, which the adapter reads for its
 * headers. Reloads come from onCreate, each query change, a PaymentsNotifier update and
 * onActionCompleted.
 */
package com.NorviLin.payments.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.BaseActivity;
import com.NorviLin.R;
import com.NorviLin.SearchToolbarHelper;
import com.NorviLin.StickyHeadersRecyclerView;
import com.NorviLin.core.locale.DateFormats;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.payments.PaymentActionButtons;
import com.NorviLin.payments.PaymentCallbacks;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.payments.PaymentsNotifier;
import com.NorviLin.payments.messages.PaymentMessageFormatter;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.WordSplitter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PaymentTransactionHistoryActivity extends BaseActivity implements PaymentActionButtons.Listener {

    /**
     * Built in the constructor with whatsAppLocale; the load task uses it as the outer instance
     * for every DateSection it creates.
     */
    public final SectionFactory sectionFactory;
    /**
     * Day headers in list order; replaced on the UI thread when a load task finishes and read by the
     * adapter on the UI thread.
     */
    public final ArrayList<SectionFactory.DateSection> sections = new ArrayList();
    /**
     * Created in onCreate; onBackPressed and onSearchRequested both depend on it being set.
     */
    SearchToolbarHelper searchBar;
    /**
     * Selects payment requests (true) or transactions (false) as the data source; the load task
     * reads it on the worker thread when it runs, and it is kept across saved instance state.
     */
    public boolean showRequests = false;

    /**
     * The constructor casts its view to PaymentTransactionRowView, so it must only be given views
     * of that type, which is what onCreateViewHolder supplies.
     */
    private final class TransactionRowHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        public com.NorviLin.payments.ui.widget.PaymentTransactionRowView transactionRow;

        TransactionRowHolder(View view) {
            super(view);
            transactionRow = (com.NorviLin.payments.ui.widget.PaymentTransactionRowView) view;
        }
    }

    /**
     * Loads, filters and groups rows off the UI thread; each instance captures the search terms
     * when it is created, so a change to the terms needs a new task.
     */
    @SuppressLint({"StaticFieldLeak"})
    private final class LoadTransactionsTask extends AsyncTask<Void, Void, List<PaymentTransaction>> {
        // Null means no filter; the copy keeps later changes to the passed list from reaching the
        // worker thread.
        private final ArrayList<String> filterTerms;
        private List<PaymentTransaction> loadedTransactions;
        private final ArrayList<SectionFactory.DateSection> loadedSections = new ArrayList();

        public LoadTransactionsTask(ArrayList<String> terms) {
            if (terms != null) {
                filterTerms = new ArrayList(terms);
            } else {
                filterTerms = null;
            }
        }

        @Override
        public final List<PaymentTransaction> doInBackground(Void[] voids) {
            List<PaymentTransaction> transactions;
            // showRequests is read here, at run time, rather than captured when the task is
            // created.
            if (showRequests) {
                transactions = paymentManager.getSettingsStore().getPaymentRequests(-1);
            } else {
                transactions = paymentManager.getSettingsStore().getPaymentTransactions(-1);
            }
            // This task's own header list is built below and handed over in onPostExecute.
            loadedSections.clear();
            loadedTransactions = new ArrayList();
            // Only a non-null, non-empty term list filters; either null or an empty list keeps
            // every row.
            if (filterTerms != null) {
                if (!filterTerms.isEmpty()) {
                    Iterator it = transactions.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        PaymentTransaction txn = (PaymentTransaction) it.next();
                        Message2 message = messageStore.getMessageForPayment(txn);
                        String messageText = null;
                        if (message != null) {
                            messageText = message.getText();
                        }
                        // A row is kept when all terms match the note text (left null when no
                        // message is linked), else the counterparty name, else the amount text;
                        // the else chain adds each row at most once.
                        if (WordSplitter.startsWithAll(messageText, filterTerms, whatsAppLocale)) {
                            loadedTransactions.add(txn);
                        } else if (WordSplitter.startsWithAll(paymentTextFormatter.getCounterpartyName(txn), filterTerms, whatsAppLocale)) {
                            loadedTransactions.add(txn);
                        } else if (WordSplitter.startsWithAll(paymentTextFormatter.getAmountText(txn), filterTerms, whatsAppLocale)) {
                            loadedTransactions.add(txn);
                        }
                        // On cancellation the filtered rows are dropped and replaced by the full
                        // list before leaving the loop; a cancelled AsyncTask does not get
                        // onPostExecute, so this result is not shown.
                        if (isCancelled()) {
                            loadedTransactions.clear();
                            loadedTransactions.addAll(transactions);
                            break;
                        }
                    }
                } else {
                    loadedTransactions.addAll(transactions);
                }
            } else {
                loadedTransactions.addAll(transactions);
            }
            // Group consecutive transactions by calendar day into section headers
            SectionFactory.DateSection section = null;
            for (PaymentTransaction transaction : loadedTransactions) {
                SectionFactory factory = sectionFactory;
                long timestamp = transaction.timestamp;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(timestamp));
                // Calendar field 6 is DAY_OF_YEAR, kept as the section id, and fields 1, 2 and 5
                // are YEAR, MONTH and DAY_OF_MONTH, so the section's time is local midnight of the
                // transaction's day.
                SectionFactory.DateSection current = factory.new DateSection(factory.locale, calendar.get(6),
                        new GregorianCalendar(calendar.get(1), calendar.get(2), calendar.get(5)));
                // Sections are compared with GregorianCalendar.equals, so only consecutive rows on
                // the same day share one; a day that comes back after another day opens a second
                // section. Example: days A, A, B, A give sections A with 2, B with 1 and A with 1.
                if (section == null || !section.equals(current)) {
                    if (section != null) {
                        loadedSections.add(section);
                    }
                    // The count restarts when a section opens and is incremented for every row,
                    // the first included, so it equals the number of rows under that header.
                    current.count = 0;
                    section = current;
                }
                section.count++;
            }
            // The last open section is only added here; with no rows no section exists, and the
            // list stays empty.
            if (section != null) {
                loadedSections.add(section);
            }
            return loadedTransactions;
        }

        @Override
        protected final void onPostExecute(List<PaymentTransaction> list) {
            TransactionAdapter transactionAdapter = adapter;
            // The task's own list is handed to the adapter as is, without a copy; the sections
            // built in doInBackground are copied in here on the UI thread.
            transactionAdapter.transactions = list;
            sections.clear();
            sections.addAll(loadedSections);
            // Notified only after both rows and sections are swapped, so the adapter reads row and
            // header counts from the same load.
            transactionAdapter.notifyDataSetChanged();
            // The spinner hides after the first load finishes.
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Holds the StringResources every DateSection receives; DateSection is an inner class, so
     * instances are made through factory.new.
     */
    static final class SectionFactory {

        final StringResources locale;

        public final class DateSection extends GregorianCalendar {

            /**
             * Number of rows under this header, set by the load task and returned by
             * getHeaderItemCount.
             */
            public int count;
            private StringResources whatsAppLocale;
            /**
             * Day of the year of the section's date.
             */
            public int id;

            /**
             * Only the instant of date is copied, so the section stands for that day's midnight.
             */
            DateSection(StringResources locale, int day, Calendar date) {
                whatsAppLocale = locale;
                id = day;
                setTime(date.getTime());
            }

            @Override
            public final String toString() {
                long timeInMillis = getTimeInMillis();
                // A time at or before the epoch, zero or negative, is shown as the unknown label
                // instead of a date.
                if (timeInMillis <= 0L) {
                    return whatsAppLocale.getString(R.string.unknown);
                }
                StringResources resources = StringResources.getInstance();
                Locale l = StringResources.toJavaLocale(resources.displayLocale);
                Calendar calendar = Calendar.getInstance(l);
                calendar.setTimeInMillis(timeInMillis);
                // The section's YEAR is compared with the current YEAR, both in the display
                // locale's calendar: a match uses the month-and-day format, anything else the full
                // date format with style 0.
                return (calendar.get(1) == Calendar.getInstance(l).get(1) ? DateFormats.monthDayFormat(resources)
                        : DateFormats.dateFormat(resources, 0)).format(calendar.getTime());
            }
        }

        SectionFactory(StringResources locale) {
            this.locale = locale;
        }
    }

    /**
     * Supplies rows from transactions and headers from the activity's sections list; the header
     * methods expose each section's title, row count and id.
     */
    private final class TransactionAdapter extends android.support.v7.widget.RecyclerView.Adapter implements StickyHeadersRecyclerView.HeaderAdapter {
        private final Context context;
        List<PaymentTransaction> transactions;

        TransactionAdapter(Context context, List<PaymentTransaction> transactions) {
            this.context = context;
            // Only this initial list is copied; later loads assign the field directly in
            // onPostExecute.
            this.transactions = new ArrayList(transactions);
        }

        @Override
        public final int getItemCount() {
            return this.transactions.size();
        }

        @Override
        public final android.support.v7.widget.RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            View inflate = getLayoutInflater().inflate(R.layout.transaction_history_section_row, viewGroup, false);
            inflate.setClickable(false);
            inflate.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
            return new SectionHeaderHolder(inflate);
        }

        @Override
        public final android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new TransactionRowHolder(new com.NorviLin.payments.ui.widget.PaymentTransactionRowView(viewGroup.getContext()));
        }

        @Override
        public final void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int i) {
            final TransactionRowHolder transactionRowHolder = (TransactionRowHolder) holder;
            com.NorviLin.payments.ui.widget.PaymentTransactionRowView row = transactionRowHolder.transactionRow;
            // Every text field is cleared and the receiver colour reset before binding, because a
            // recycled row may still hold text or highlights from an earlier position.
            row.receiverView.setText("");
            row.receiverView.setTextColor(android.support.v4.content.ContextCompat.getColor(row.getContext(), R.color.list_item_title));
            row.summaryView.setText("");
            row.amountView.setText("");
            row.statusView.setText("");
            row.expiryStatusView.setText("");
            // With an empty list nothing is bound and the row stays blank.
            if (transactions.size() != 0) {
                // A null entry fails here rather than being bound.
                final PaymentTransaction transaction = Preconditions.checkNotNull(transactions.get(i));
                row.bind(transaction, PaymentTransactionHistoryActivity.this);
                // The highlight picks the same field the filter matched first: note, then counterparty,
                // then amount as the fallback.
                if (filterTerms != null) {
                    // filterTerms is the activity's current value, which can change before the
                    // matching load finishes, so highlights may follow newer terms than the ones
                    // the rows were filtered with.
                    Message2 message = messageStore.getMessageForPayment(transaction);
                    String msgText = null;
                    if (message != null) {
                        msgText = message.getText();
                    }
                    String counterpartyName = paymentTextFormatter.getCounterpartyName(transaction);
                    if (WordSplitter.startsWithAll(msgText, filterTerms, whatsAppLocale)) {
                        row.summaryView.setHighlightedText(msgText, filterTerms);
                    } else if (WordSplitter.startsWithAll(counterpartyName, filterTerms, whatsAppLocale)) {
                        // The counterparty's name is highlighted in the receiver view, which shows it.
                        row.receiverView.setHighlightedText(counterpartyName, filterTerms);
                    } else {
                        // Also reached when neither the note nor the name matches, so the amount
                        // text gets the highlight call in that case too.
                        row.amountView.setHighlightedText(paymentTextFormatter.getAmountText(transaction), filterTerms);
                    }
                }
            }
        }

        @Override
        public final int getHeaderCount() {
            // The header count comes from the shared sections list, not from the transactions.
            return sections.size();
        }

        @Override
        public final void onBindHeaderViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int i) {
            ((SectionHeaderHolder) holder).sectionTitle.setText(sections.get(i).toString());
        }

        @Override
        public final int getHeaderItemCount(int i) {
            return sections.get(i).count;
        }

        @Override
        public final long getHeaderId(int i) {
            // The id is the negated midnight time in milliseconds, so two sections for the same
            // day share an id.
            return -sections.get(i).getTimeInMillis();
        }
    }

    /**
     * Looks up the title view once, when the header view is created.
     */
    static final class SectionHeaderHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        public TextView sectionTitle;

        SectionHeaderHolder(View view) {
            super(view);
            sectionTitle = (TextView) view.findViewById(R.id.transaction_history_section);
        }
    }

    /**
     * Runs the load tasks and the payment sync off the UI thread.
     */
    private final AppInfo taskExecutor;

    /**
     * The most recent load task; replaced on each reload and cleared in onDestroy.
     */
    private LoadTransactionsTask loadTask;
    public TransactionAdapter adapter;
    /**
     * The current search words, or null when the query has none; read by each new load task and by
     * onBindViewHolder.
     */
    public ArrayList<String> filterTerms;
    public final PaymentsManager paymentManager = PaymentsManager.getInstance();
    public final PaymentMessageFormatter paymentTextFormatter = PaymentMessageFormatter.getInstance();
    public final MessageStore messageStore = MessageStore.getInstance();
    private final PaymentCallbacks paymentCallbacks = PaymentCallbacks.getInstance();
    private final PaymentsNotifier paymentRegistry = PaymentsNotifier.getInstance();
    /**
     * Any update reported by PaymentsNotifier reloads the whole list; the listener is registered
     * in onCreate and unregistered in onDestroy.
     */
    private final PaymentsNotifier.Listener paymentChangeListener = new PaymentsNotifier.Listener() {
        @Override
        public final void onTransactionUpdated(PaymentTransaction paymentTransaction) {
            reloadTransactions();
        }
    };

    public PaymentTransactionHistoryActivity() {
        sectionFactory = new SectionFactory(whatsAppLocale);
        taskExecutor = AppInfo.getInstance();
    }

    /**
     * Cancels the previous task, with interruption, so its result is not delivered, then starts a
     * fresh one with the current filterTerms.
     */
    final void reloadTransactions() {
        LoadTransactionsTask task = loadTask;
        if (task != null) {
            task.cancel(true);
        }
        loadTask = new LoadTransactionsTask(filterTerms);
        taskExecutor.executeTask(loadTask, new Void[0]);
    }

    /**
     * Acts only when this activity is the task root and a settings activity class exists for the
     * country. From Lollipop on it finishes and removes the task, starts that activity and returns
     * true; on older versions it starts the activity but returns false, so the caller goes on with
     * its own back handling.
     */
    private boolean returnToPaymentSettings() {
        if (isTaskRoot() && paymentManager.getAccountHelper().getPaymentSettingByCountry() != null) {
            Intent intent = new Intent(this, paymentManager.getAccountHelper().getPaymentSettingByCountry());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
                startActivity(intent);
                return true;
            }
            startActivity(intent);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // An open search bar is closed first; only when it is closed can back leave the screen.
        if (searchBar.isSearchOpen()) {
            searchBar.closeSearch(true);
        } else if (!returnToPaymentSettings()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Integer.MIN_VALUE equals FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which exists only from
            // Lollipop on, hence the version check.
            getWindow().addFlags(Integer.MIN_VALUE);
        }
        super.onCreate(savedInstanceState);
        Preconditions.checkNotNull(paymentManager.isPaymentsEnabled());
        setContentView(R.layout.payment_transaction_history);
        // The sync runs without waiting; the list is loaded on its own by the reload at the end of
        // onCreate.
        taskExecutor.runInBackground(paymentCallbacks::syncPayments);
        paymentRegistry.register(paymentChangeListener);
        // The adapter starts empty; the first load fills it.
        adapter = new TransactionAdapter(this, new ArrayList());
        RecyclerView recyclerView = (StickyHeadersRecyclerView) findViewById(R.id.transaction_list);
        recyclerView.setAdapter(adapter);
        android.support.v4.view.ViewCompat.setNestedScrollingEnabled(recyclerView, true);
        android.support.v4.view.ViewCompat.setNestedScrollingEnabled(findViewById(android.R.id.empty), true);
        // The spinner stays until onPostExecute.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        searchBar = new SearchToolbarHelper(this, whatsAppLocale, findViewById(R.id.search_holder), toolbar, new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String str) {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String str) {
                // Each change splits the query into words; an empty result becomes null so that
                // neither the load nor row binding filters, then a reload replaces any load still
                // running.
                filterTerms = WordSplitter.splitWords(str, whatsAppLocale);
                if (filterTerms.isEmpty()) {
                    filterTerms = null;
                }
                reloadTransactions();
                return false;
            }
        });
        // Must be read before the reloadTransactions call below, since the task reads showRequests
        // when it runs.
        showRequests = getIntent().getBooleanExtra("extra_show_requests", false);
        android.support.v7.app.ActionBar support = getSupportActionBar();
        if (support != null) {
            if (showRequests) {
                // The requests title uses the plural string with quantity 2.
                support.setTitle(whatsAppLocale.getQuantityString(R.plurals.payments_settings_payment_requests, 2));
            } else {
                support.setTitle(whatsAppLocale.getString(R.string.payments_settings_payment_history));
            }
            support.setDisplayHomeAsUpEnabled(true);
        }
        reloadTransactions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 10 is SHOW_AS_ACTION_IF_ROOM (2) plus SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW (8).
        menu.add(0, R.id.menuitem_search, 0, whatsAppLocale.getString(R.string.search)).setIcon(R.drawable.ic_action_search).setShowAsAction(10);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the running load and unregisters the listener so no reload starts after
        // destruction; loadTask is cleared last.
        LoadTransactionsTask task = loadTask;
        if (task != null) {
            task.cancel(true);
        }
        paymentRegistry.unregister(paymentChangeListener);
        loadTask = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuitem_search) {
            onSearchRequested();
            return true;
        } else if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            finish();
            // finish() runs before returnToPaymentSettings, whose result is ignored here; the up
            // action is always consumed.
            returnToPaymentSettings();
            return true;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and replaces the value read from the intent; later reloads use this
        // one.
        showRequests = savedInstanceState.getBoolean("extra_show_requests");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_show_requests", showRequests);
    }

    @Override
    public boolean onSearchRequested() {
        // Opens the bar, sets the hint only when a search view exists, and wires the back arrow to
        // PaymentHistorySearchBackListener; it returns false because no system search UI is
        // started.
        searchBar.openSearch();
        SearchToolbarHelper helper = this.searchBar;
        String hint = whatsAppLocale.getString(R.string.search_hint);
        if (helper.searchView != null) {
            helper.searchView.setQueryHint(hint);
        }
        ((ImageView) findViewById(R.id.search_back)).setOnClickListener(new PaymentHistorySearchBackListener(this));
        return false;
    }

    @Override
    public final void onActionCompleted() {
        // A completed payment action reloads the list with the current filter.
        reloadTransactions();
    }
}
