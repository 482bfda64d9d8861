/*
 * Runs a screen for picking several contacts from a list, with a horizontal strip of chosen
 * contacts that slides in above the list. Startup restores any saved selection and starts a
 * background load. The load result reaches setContacts, which applies preselected jids once and
 * starts a background filter. The filter copies matching contacts into filteredContacts, the list
 * the row adapter draws from. Row taps go through toggleContact, which keeps selectedContacts, the
 * strip adapter, the row check marks and the strip animation in step, while subclasses supply
 * limits, titles and the next action through the abstract and overridable hooks.
 */
package com.NorviLin;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.core.PermissionManager;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactBlocker;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.gb.atnfas.GB;
import com.lanvedor.fieldstats.FieldStats;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.KeyboardHelper;
import com.lanvedor.util.PermissionUtils;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.ViewClickListener;
import com.lanvedor.util.WordSplitter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MultipleContactPicker extends BaseActivity {
	public View selectedList;
	protected ContactLoaderFactory.AvatarLoader photoLoader;
	public ContactRowAdapter adapter;
	public ListView contactList;
	public View selectedDivider;
	/**
	 * Full loaded list; setContacts replaces the reference, and change events and the filter task
	 * read whatever list is current.
	 */
	public List<ChatEntry2> contacts = new ArrayList<>();
	/**
	 * Positions in this adapter are indices into selectedContacts, so every insert or removal
	 * there must be reported at the same index.
	 */
	public final SelectedItemsAdapter selectedAdapter = new SelectedItemsAdapter();
	/**
	 * Cleared after the first setContacts, so preselected jids are applied and added by the load
	 * task only on the first load.
	 */
	public boolean initialLoad = true;
	protected List<String> preselectedJids;
	/**
	 * Ordered selection shared by the strip adapter, toggleContact, the title and saved state;
	 * entries are appended on select and removed by index on deselect.
	 */
	protected final List<ChatEntry2> selectedContacts = new ArrayList<>();
	protected final AppConfig2 chatCache = AppConfig2.getInstance();
	protected final AppInfo mediaUtils = AppInfo.getInstance();
	protected final JidResolver jidStore = JidResolver.getInstance();
	protected final InviteLauncher blockList = new InviteLauncher(StringResources.getInstance());
	protected final ChatManager groupManager = ChatManager.getInstance();
	protected final ContactStore contactStore = ContactStore.getInstance();
	protected final ContactNames contactManager = ContactNames.getInstance();
	protected final FieldStats fieldStats = FieldStats.getInstance();
	protected final ContactBlocker blockManager = ContactBlocker.getInstance();
	protected final PermissionManager userPrefs = PermissionManager.getInstance();
	private final KeyboardHelper scrollTracker = KeyboardHelper.getInstance();
	/**
	 * Backing list of the row adapter, which holds this exact instance, so the filter task refills
	 * it in place instead of replacing it.
	 */
	private final ArrayList<ChatEntry2> filteredContacts = new ArrayList<>();
	private MenuItem searchMenuItem;
	private LoadSelectedContactsTask loadTask;
	private FilterContactsTask filterTask;
	private final ContactChangeNotifier observable = ContactChangeNotifier.instance;
	private String searchQuery;
	private ArrayList<String> searchTerms;
	/**
	 * Set whenever the activity is recreated from a bundle, so intent preselection does not
	 * override the restored selection.
	 */
	private boolean restoredSelection;
	/**
	 * Registered only between onResume and onPause; edits the loaded list in place for
	 * single-contact events and reloads everything on a bulk change.
	 */
	private final ContactChangeNotifier.ContactChangeListener observer = new ContactChangeNotifier.ContactChangeListener() {
		@Override
		public final void onContactsChanged() {
			// Cancels any running load and filter and starts a fresh load with the current
			// selection.
			MultipleContactPicker.startLoadTask(MultipleContactPicker.this);
		}

		@Override
		protected final void onContactAdded(Jid jid) {
			if (!JidUtils.isValid(jid)) {
				ChatEntry2 contact = contactStore.getContact(jid);
				ChatEntry2.AddEvent addEvent = new ChatEntry2.AddEvent(contact);
				// applyChange reports whether the list changed; only then are both the rows and
				// the strip redrawn.
				if (ChatEntry2.applyChange(contacts, addEvent)) {
					adapter.notifyDataSetChanged();
					selectedAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public final void onContactsUpdated(Collection<Jid> collection) {
			// Only redraws rows; list membership and the selection are untouched.
			adapter.notifyDataSetChanged();
		}

		@Override
		public final void onContactRemoved(Jid jid) {
			if (!JidUtils.isValid(jid)) {
				ChatEntry2 contact = contactStore.getContact(jid);
				ChatEntry2.RemoveEvent removeEvent = new ChatEntry2.RemoveEvent(contact);
				if (ChatEntry2.applyChange(contacts, removeEvent)) {
					adapter.notifyDataSetChanged();
					selectedAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public final void onContactUpdated(Jid jid) {
			ChatEntry2 contact = contactStore.getContact(jid);
			ChatEntry2.UpdateEvent updateEvent = new ChatEntry2.UpdateEvent(contact);
			// An update can change how a row looks but not the selection, so only the main list is
			// redrawn.
			if (ChatEntry2.applyChange(contacts, updateEvent)) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	private View warningView;
	public int getContentLayout() {
		return R.layout.multiple_contact_picker;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// An IllegalArgumentException thrown while dispatching is swallowed and the touch is
		// reported as unhandled, so the event is dropped instead of ending the activity.
		try {
			return super.dispatchTouchEvent(event);
		} catch (IllegalArgumentException ignore) {
			return false;
		}
	}

	/**
	 * Collects each selected contact's jidString, in selection order.
	 */
	protected final ArrayList<String> getSelectedNames() {
		ArrayList<String> list = new ArrayList<>(selectedContacts.size());
		for (ChatEntry2 contact : selectedContacts) {
			list.add(contact.jidString);
		}
		return list;
	}

	final void trackOpen() {
		// Records a FieldStats event and then starts the InviteLauncher with this activity.
		fieldStats.record(22, Integer.valueOf(7));
		blockList.start(this);
	}

	/**
	 * Shows exactly one state view, by priority: no contacts permission, then loading (loadTask
	 * still set), then no search matches for a non-empty query, then the plain empty view.
	 */
	private void updateEmptyViews() {
		View permissionDeniedView = findViewById(R.id.contacts_empty_permission_denied);
		View emptyView = findViewById(R.id.contacts_empty);
		View searchEmptyView = findViewById(R.id.search_no_matches);
		View loadingView = findViewById(R.id.init_contacts_progress);
		if (!userPrefs.hasContactsPermission()) {
			loadingView.setVisibility(View.GONE);
			permissionDeniedView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			searchEmptyView.setVisibility(View.GONE);
		} else if (loadTask != null) {
			loadingView.setVisibility(View.VISIBLE);
			permissionDeniedView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			searchEmptyView.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(searchQuery)) {
			loadingView.setVisibility(View.GONE);
			permissionDeniedView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			searchEmptyView.setVisibility(View.VISIBLE);
			((TextView) searchEmptyView).setText(stringResources.getString(
					R.string.search_no_results, searchQuery));
		} else {
			loadingView.setVisibility(View.GONE);
			permissionDeniedView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			searchEmptyView.setVisibility(View.GONE);
		}

		ImageView nextButton = findViewById(R.id.next_btn);
		// The next button is hidden when nothing is loaded and nothing is selected; otherwise it
		// is only shown if the subclass has one, and is left alone if it has none.
		if (!contacts.isEmpty() || !selectedContacts.isEmpty()) {
			if (hasNextButton()) {
				nextButton.setVisibility(View.VISIBLE);
			}
		} else {
			nextButton.setVisibility(View.GONE);
		}
	}

	public int getSelectedItemLayout() {
		return R.layout.selected_contact;
	}

	private void updateWarningView() {
		// The warning appears only while the strip is not visible and the subclass gave warning
		// text; when GB.g_3 is true it is hidden again right after being colored.
		if (selectedList.getVisibility() != View.VISIBLE && hasWarning) {
			warningView.setVisibility(View.VISIBLE);
			GB.ColorBackContacts(warningView);
			if (GB.g_3) warningView.setVisibility(View.GONE);
		} else {
			warningView.setVisibility(View.GONE);
		}
	}

	/**
	 * A running load is cancelled and replaced rather than nulled, so loadTask stays non-null and
	 * updateEmptyViews keeps showing progress until setContacts clears it.
	 */
	public static void startLoadTask(MultipleContactPicker multipleContactPicker) {
		if (multipleContactPicker.loadTask != null) {
			multipleContactPicker.loadTask.cancel(true);
		}

		if (multipleContactPicker.filterTask != null) {
			multipleContactPicker.filterTask.cancel(true);
			multipleContactPicker.filterTask = null;
		}

		// The task snapshots the selected jids now, and marks loaded contacts selected from that
		// snapshot.
		multipleContactPicker.loadTask = new LoadSelectedContactsTask(multipleContactPicker, multipleContactPicker.selectedContacts);
		multipleContactPicker.mediaUtils.runTask(multipleContactPicker.loadTask, new Void[0]);
	}

	private void startFilterTask() {
		if (filterTask != null) {
			filterTask.cancel(true);
			filterTask = null;
		}

		// The task copies the search terms and the contact list, so later changes to either do not
		// affect this run.
		filterTask = new FilterContactsTask(this, searchTerms, contacts);
		mediaUtils.runTask(filterTask, new Void[0]);
	}

	/**
	 * Pixel height of the strip; the contact list's top margin is animated between 0 and this
	 * value so the strip never covers the list.
	 */
	private int selectedListHeight;
	private final class SelectedListUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		public SelectedListUpdateListener() {
		}

		/**
		 * Moves the contact list's top margin to the animated value on each frame, so the list
		 * slides with the strip.
		 */
		public final void onAnimationUpdate(ValueAnimator valueAnimator) {
			FrameLayout.LayoutParams contactListParams = (FrameLayout.LayoutParams) contactList.getLayoutParams();
			contactListParams.setMargins(
					contactListParams.leftMargin,
					(Integer) valueAnimator.getAnimatedValue(),
					contactListParams.rightMargin,
					contactListParams.bottomMargin
			);
			contactList.setLayoutParams(contactListParams);
		}
	}

	private final class SelectedListAnimatorListener implements Animator.AnimatorListener {
		public SelectedListAnimatorListener() {
		}

		public final void onAnimationCancel(Animator animator) {
		}

		/**
		 * Decided by the selection at the time the animation ends: after an expand the divider
		 * appears; after a collapse the strip is hidden.
		 */
		public final void onAnimationEnd(Animator animator) {
			if (!selectedContacts.isEmpty()) {
				selectedDivider.setVisibility(View.VISIBLE);
				return;
			}
			selectedList.setVisibility(View.INVISIBLE);
		}

		public final void onAnimationRepeat(Animator animator) {
		}

		public final void onAnimationStart(Animator animator) {
			// Before an expand the strip is made visible so it shows while the list slides down;
			// before a collapse the divider is hidden at once.
			if (!selectedContacts.isEmpty()) {
				selectedList.setVisibility(View.VISIBLE);
				return;
			}
			selectedDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * Expand set and collapse animator; each ends the other before starting so their margin
	 * updates never run together.
	 */
	private AnimatorSet animatorSet;
	private ValueAnimator slideAnimator;

	/**
	 * Expands the list margin from 0 to selectedListHeight over 240 ms and, when action buttons
	 * are used, then slides both buttons along the layout direction.
	 */
	private void animateSelectedList() {
		int actionFab1Margin = getResources().getDimensionPixelSize(R.dimen.selected_list_action_fab_1_margin_right);
		int actionFab2Margin = getResources().getDimensionPixelSize(R.dimen.selected_list_action_fab_2_margin_right);
		// A collapse still in flight is finished first, so its end callback hides the strip before
		// this expand makes it visible again.
		if (slideAnimator != null && slideAnimator.isRunning()) {
			slideAnimator.end();
		}

		ValueAnimator expandAnimator = ValueAnimator.ofInt(0, selectedListHeight);
		expandAnimator.addUpdateListener(new SelectedListUpdateListener());
		expandAnimator.addListener(new SelectedListAnimatorListener());
		expandAnimator.setDuration(240);
		animatorSet = new AnimatorSet();
		if (hasActionFabs()) {
			int direction = stringResources.isRtl() ? -1 : 1;
			// Target offset is margin plus button size, negated in RTL; for example a 16 px margin
			// and a 56 px button give translationX 72, or -72 in RTL.
			ObjectAnimator slideFab1 = ObjectAnimator.ofFloat(
					actionFab1,
					"translationX",
					(actionFab1Margin + fabSize) * direction
			);
			slideFab1.setDuration(240).setInterpolator(new DecelerateInterpolator());
			slideFab1.setStartDelay(50);

			direction = stringResources.isRtl() ? -1 : 1;
			ObjectAnimator slideFab2 = ObjectAnimator.ofFloat(
					actionFab2,
					"translationX",
					(actionFab2Margin + fabSize) * direction
			);
			slideFab2.setDuration(240).setInterpolator(new DecelerateInterpolator());
			// Both button slides start after the expand finishes, and the first waits another 50
			// ms.
			animatorSet.play(slideFab1).with(slideFab2).after(expandAnimator);
		} else {
			animatorSet.play(expandAnimator);
		}

		animatorSet.start();
	}

	final void onRowClick(View rowView) {
		SelectionCheckView selectionCheck = rowView.findViewById(R.id.selection_check);
		// Rows without a selection check are ignored; the check's tag, set in bindRow, carries the
		// row's contact.
		if (selectionCheck == null) return;
		ChatEntry2 contactRow = (ChatEntry2) selectionCheck.getTag();
		// Taps on blocked contacts never toggle; they go to the onContactDeselected hook instead.
		if (blockManager.isBlocked(contactRow.jidString)) {
			onContactDeselected(contactRow);
		} else {
			toggleContact(contactRow);
		}
	}

	public boolean hasNextButton() {
		return true;
	}

	/**
	 * When false, onCreate hides both action buttons and the animations skip them; the icon and
	 * description ids below are read only when this returns true.
	 */
	public boolean hasActionFabs() {
		return false;
	}

	public int getFab1IconResId() {
		return 0;
	}

	public int getFab1DescriptionResId() {
		return 0;
	}

	public int getFab2IconResId() {
		return 0;
	}

	public int getFab2DescriptionResId() {
		return 0;
	}

	public boolean isFastScrollEnabled() {
		return true;
	}

	public int getListPaddingStart() {
		return 0;
	}

	public int getSelectedListHeight() {
		return getResources().getDimensionPixelSize(R.dimen.selected_contacts_layout_height);
	}

	/**
	 * Empty text makes hasWarning false, so the warning view is never shown.
	 */
	protected String getWarningText() {
		return "";
	}

	public boolean shouldShowStatus() {
		return true;
	}

	/**
	 * Called for taps on blocked contacts.
	 */
	public void onContactDeselected(ChatEntry2 contact) {}

	public void onFab1Clicked() {}

	public void onFab2Clicked() {}

	public void onListDismissed() {}

	public void onContactsLoaded() {}

	/**
	 * Row views are recycled, so each visual property the blocked branch changes (status,
	 * typeface, colors, alpha, check) is reset in the other branch.
	 */
	public void bindRow(ContactRowHolder holder, ChatEntry2 contactRow) {
		if (photoLoader != null) {
			photoLoader.loadPhoto(contactRow, holder.photoView, true);
		}

		holder.nameLabel.bind(contactRow, searchTerms);
		// Blocked rows show an italic unblock hint, a gray name and a half-transparent photo, and
		// are drawn unchecked whatever their selected flag.
		if (blockManager.isBlocked(contactRow.jidString)) {
			holder.statusLabel.setVisibility(View.VISIBLE);
			holder.statusLabel.setText(stringResources.getString(R.string.tap_unblock));
			int blockedColor = GB.TextColorGroupContacts(this, Color.GRAY);
			holder.statusLabel.setTextColor(blockedColor);
			holder.statusLabel.setTypeface(null, Typeface.ITALIC);
			holder.nameLabel.setTextColor(blockedColor);
			holder.photoView.setAlpha(0.5f);
			holder.selectionCheck.setChecked(false, false);
		} else {
			if (contactRow.statusText != null && shouldShowStatus()) {
				holder.statusLabel.setVisibility(View.VISIBLE);
				holder.statusLabel.setEmojiText(contactRow.statusText, null);
			} else {
				holder.statusLabel.setVisibility(View.GONE);
			}
			holder.photoView.setAlpha(1.0f);
			// Sets the status text again with an empty fallback, so a recycled row never keeps an
			// earlier contact's status.
			holder.statusLabel.setEmojiText(contactRow.statusText != null ? contactRow.statusText : "", null);
			holder.statusLabel.setTypeface(null, 0);
			holder.nameLabel.setTextColor(GB.TextColorGroupContacts(this, android.support.v4.content.ContextCompat.getColor(this, R.color.list_item_title)));
			holder.selectionCheck.setChecked(contactRow.selected, false);
		}
		// The tag lets onRowClick read the contact and lets findViewWithTag locate this check view
		// from the contact.
		holder.selectionCheck.setTag(contactRow);
	}

	public abstract int getTitleResId();

	public abstract int getMaxSelection();

	public abstract int getMinSelection();

	public abstract int getLimitMessageResId();

	public abstract int getNextButtonLabelResId();

	public abstract void onNextClicked();

	public abstract Drawable getNextButtonIcon();

	private WaImageButton actionFab1;
	private WaImageButton actionFab2;
	private RecyclerView selectedItemsView;
	private int fabSize;
	private SearchToolbarHelper searchHelper;

	/**
	 * Flips a contact's selection and keeps the strip, row checks, title, strip animation and
	 * duplicate rows in step.
	 */
	public void toggleContact(ChatEntry2 contactRow) {
		if (blockManager.isBlocked(contactRow.jidString)) return;
		boolean containsContact = false;
		// Looked up before the state changes; null when the row is off screen, in which case only
		// the data changes.
		SelectionCheckView contactView = contactList.findViewWithTag(contactRow);
		if (contactRow.selected) {
			contactRow.selected = false;
		} else {
			int limit = getMaxSelection();
			// Selecting while the selection already holds getMaxSelection entries shows the limit
			// message and leaves the row unselected.
			if (selectedContacts.size() == limit) {
				showLimitReached(contactRow);
				return;
			}

			// A new selection clears the text in the search box.
			View searchHolder = findViewById(R.id.search_holder);
			EditText searchText = searchHolder.findViewById(R.id.search_src_text);
			if (searchText != null) {
				searchText.setText("");
			}

			contactRow.selected = true;
		}

		if (contactRow.selected) {
			// Appended at the end, so the strip insert is reported at the last index.
			if (selectedContacts.add(contactRow)) {
				selectedAdapter.notifyItemInserted(selectedContacts.size() - 1);
			}
		} else {
			// Looks the row up by equals first and then by jid, because the selection may hold a
			// different instance for the same contact; if neither matches, nothing is removed.
			int index = selectedContacts.indexOf(contactRow);
			if (index < 0) {
				// Fall back to matching by jid when this row instance isn't in the selection
				for (int i = 0; i < selectedContacts.size(); i++) {
					ChatEntry2 selected = selectedContacts.get(i);
					if (contactRow.jidString.equals(selected.jidString)) {
						index = i;
						break;
					}
				}
			}

			if (index >= 0) {
				selectedContacts.remove(index);
				selectedAdapter.notifyItemRemoved(index);
			}
		}

		if (contactView != null) {
			contactView.setChecked(contactRow.selected, true);
		}

		// The last contact was just removed, so the strip must go away.
		if (selectedContacts.isEmpty()) {
			if (!hasWarning) {
				if (animatorSet != null && animatorSet.isRunning()) {
					animatorSet.end();
				}
				// Without a warning the strip collapses over 240 ms while the action buttons jump
				// back by the same offset animateSelectedList moved them.
				slideAnimator = ValueAnimator.ofInt(selectedListHeight, 0);
				slideAnimator.addUpdateListener(new SelectedListUpdateListener());
				slideAnimator.addListener(new SelectedListAnimatorListener());
				slideAnimator.setDuration(240);
				int actionFab1Margin = getResources().getDimensionPixelSize(R.dimen.selected_list_action_fab_1_margin_right);
				int actionFab2Margin = getResources().getDimensionPixelSize(R.dimen.selected_list_action_fab_2_margin_right);
				if (hasActionFabs()) {
					int direction = stringResources.isRtl() ? 1 : -1;
					actionFab1.setTranslationX(actionFab1.getTranslationX() + (actionFab1Margin + fabSize) * direction);

					direction = stringResources.isRtl() ? 1 : -1;
					actionFab2.setTranslationX(actionFab2.getTranslationX() + (actionFab2Margin + fabSize) * direction);
				}
				slideAnimator.start();
			} else {
				// With a warning the strip is swapped for the warning at once and the list margin
				// drops to 0 without animation.
				selectedList.setVisibility(View.INVISIBLE);
				updateWarningView();
				setListTopMargin(0);
			}
		} else {
			// A visibility of 0 is View.VISIBLE; if the strip is hidden or still collapsing it
			// expands again, unless the warning is showing, in which case the warning is swapped
			// for the strip at once.
			if (selectedList.getVisibility() != 0 || (slideAnimator != null && slideAnimator.isRunning())) {
				if (warningView.getVisibility() != 0) {
					animateSelectedList();
				} else {
					warningView.setVisibility(View.GONE);
					setListTopMargin(selectedListHeight);
					selectedList.setVisibility(View.VISIBLE);
				}
			} else {
				// The strip is already up, so a new selection only scrolls to its newest item.
				if (contactRow.selected) {
					selectedItemsView.scrollToPosition(selectedContacts.size() - 1);
				}
			}
		}

		updateTitle(selectedContacts.size());
		// Other entries with the same jid are separate rows for the same contact; they take the
		// same selected flag and the list is redrawn if any exist.
		for (ChatEntry2 chatEntry2 : contacts) {
			if (chatEntry2 != contactRow && contactRow.jidString.equals(chatEntry2.jidString)) {
				containsContact = true;
				chatEntry2.selected = contactRow.selected;
			}
		}

		if (containsContact) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called from the load task's background thread to fill the list of contacts to show.
	 */
	public void saveContacts(ArrayList<ChatEntry2> list) {
		contactStore.fillContacts(list);
	}

	/**
	 * Receives the load result on the main thread; clearing loadTask ends the loading state shown
	 * by updateEmptyViews.
	 */
	public final void setContacts(List<ChatEntry2> list) {
		loadTask = null;
		contacts = list;

		startFilterTask();
		if (initialLoad) {
			Set<String> selectedJidSet = new HashSet<>();
			// On the first load without restored state, preselected jids are added once each in
			// list order until the maximum is reached; for example, with a maximum of 5 and 7
			// matches only the first 5 are added.
			if (!restoredSelection && preselectedJids != null && !preselectedJids.isEmpty()) {
				for (ChatEntry2 contact : contacts) {
					if (preselectedJids.contains(contact.jidString)) {
						// The flag is set before the duplicate check, so extra rows for an already
						// added jid are marked selected without a second strip entry.
						contact.selected = true;
						if (!selectedJidSet.contains(contact.jidString)) {
							selectedContacts.add(contact);
							selectedJidSet.add(contact.jidString);
							if (selectedContacts.size() >= getMaxSelection()) {
								break;
							}
						}
					}
				}
				selectedAdapter.notifyDataSetChanged();
			}

			initialLoad = false;
		}

		updateTitle(selectedContacts.size());
		// Runs on every load, so the strip is shown and expanded whenever a selection exists after
		// a reload.
		selectedList.setVisibility(selectedContacts.isEmpty() ? View.INVISIBLE : View.VISIBLE);
		if (!selectedContacts.isEmpty()) {
			animateSelectedList();
		}

		// The menu item is null until the options menu has been created.
		if (searchMenuItem != null) searchMenuItem.setVisible(!contacts.isEmpty());
	}

	public void showLimitReached(ChatEntry2 contact) {
		SelectionCheckView contactView = contactList.findViewWithTag(contact);
		int maxSelection = getMaxSelection();
		// The maximum is both the plural quantity and the format argument.
		showMessage(stringResources.getQuantityString(getLimitMessageResId(), maxSelection, maxSelection));
		if (contactView != null) {
			// The check is forced off without animation in case the view had already toggled on.
			contactView.setChecked(false, false);
		}
	}

	public final void setSearchQuery(String query) {
		searchQuery = query;
		// A query with no words sets searchTerms to null, while searchQuery keeps the raw text for
		// the no-matches message.
		searchTerms = WordSplitter.splitWords(query, stringResources);
		if (searchTerms.isEmpty()) searchTerms = null;

		startFilterTask();
	}

	public void updateTitle(int count) {
		android.support.v7.app.ActionBar actionBar = Preconditions.checkNotNull(getSupportActionBar());
		int maxSelection = getMaxSelection();
		// With a positive maximum the subtitle reads as a count out of the maximum (for example 3
		// of 256); otherwise it shows only the count.
		if (maxSelection > 0) {
			actionBar.setSubtitle(stringResources.getQuantityString(R.plurals.n_of_m_contacts_selected, count, count, maxSelection));
			return;
		}

		actionBar.setSubtitle(stringResources.getQuantityString(R.plurals.n_contacts_selected, count, count));
	}

	/**
	 * Sets the list margin directly, for changes that skip the slide animation.
	 */
	private void setListTopMargin(int top) {
		FrameLayout.LayoutParams contactListParams = (FrameLayout.LayoutParams) this.contactList.getLayoutParams();
		contactListParams.topMargin = top;
		contactList.setLayoutParams(contactListParams);
	}

	@SuppressWarnings({"override"})
	public void onBackPressed() {
		// Back closes an open search before it closes the screen.
		if (searchHelper.isSearchOpen()) {
			searchHelper.closeSearch(true);
		} else {
			finish();
		}
	}

	public boolean onContextItemSelected(MenuItem menuItem) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		ChatEntry2 contactRow = (ChatEntry2) getContactListAdapter().getItemAtPosition(menuInfo.position);
		// Item id 0 is the unblock entry added by onCreateContextMenu; any other item is passed to
		// the superclass.
		if (menuItem.getItemId() != 0) {
			return super.onContextItemSelected(menuItem);
		}
		blockManager.showUnblockDialog(this, false, Preconditions.checkNotNull(contactRow.jid));
		return true;
	}

	/**
	 * Order matters: the intent preselection and the bundle selection are read before
	 * startLoadTask, because the load task snapshots the selection when it is created.
	 */
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		preselectedJids = getIntent().getStringArrayListExtra("selected");

		setContentView(ViewInflater.inflate(stringResources, getLayoutInflater(), getContentLayout(), null));

		// ActionBar
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		GB.TitlenewGroup(toolbar);
		GB.StatusNavColorContacts(getWindow(), 223);

		android.support.v7.app.ActionBar actionBar = Preconditions.checkNotNull(getSupportActionBar());
		actionBar.setDisplayHomeAsUpEnabled(true);
		GB.ActionBarColor(this,actionBar);
		GB.setColorIconBackContacts(this,actionBar);
		actionBar.setDisplayShowCustomEnabled(true);
		photoLoader = ContactLoaderFactory.get().create(this);

		searchHelper = new SearchToolbarHelper(
				this,
				stringResources,
				findViewById(R.id.search_holder),
				toolbar,
				new SearchView.OnQueryTextListener() {
					public boolean onQueryTextChange(String query) {
						MultipleContactPicker.this.setSearchQuery(query);
						return false;
					}

					@Override
					public boolean onQueryTextSubmit(String query) {
						return false;
					}
				}
		);

		setTitle(stringResources.getString(getTitleResId()));
		// getContactListAdapter returns the ListView that the rows and context menu use.
		contactList = getContactListAdapter();

		contactList.setFastScrollAlwaysVisible(isFastScrollEnabled());
		GB.ColorBackContacts(contactList);

		contactList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Restored jids with no known contact are skipped; the rest are marked selected and put
		// back in saved order.
		selectedContacts.clear();
		if (bundle != null) {
			restoredSelection = true;
			ArrayList<String> selectedJids = bundle.getStringArrayList("selected_jids");
			List<Jid> jids = null;
			if (selectedJids != null) {
				jids = jidStore.toJids(selectedJids);
			}
			if (jids != null && !jids.isEmpty()) {
				for (Jid jid : jids) {
					ChatEntry2 contact = contactStore.findContact(jid);
					if (contact != null) {
						contact.selected = true;
						selectedContacts.add(contact);
					}
				}
			}
		}

		startLoadTask(this);
		selectedDivider = findViewById(R.id.selected_items_divider);
		selectedItemsView = findViewById(R.id.selected_items);
		selectedItemsView.setPadding(
				getListPaddingStart(),
				selectedItemsView.getPaddingTop(),
				selectedItemsView.getPaddingRight(),
				selectedItemsView.getPaddingBottom()
		);

		final int margins = getResources().getDimensionPixelSize(R.dimen.selected_contacts_top_offset);
		selectedItemsView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
				// Gives each strip item the same top and bottom offset.
				rect.set(0, margins, 0, margins);
			}
		});

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		selectedItemsView.setLayoutManager(linearLayoutManager);
		// bind items

		selectedItemsView.setAdapter(selectedAdapter);
		selectedItemsView.setItemAnimator(new SelectedItemAnimator());
		contactList.setOnScrollListener(new ListView.OnScrollListener() {
			int lastScrollState = 0;

			@Override
			public final void onScrollStateChanged(AbsListView absListView, int i) {
				// Scroll state 0 is SCROLL_STATE_IDLE, so the keyboard is hidden when scrolling
				// starts from rest.
				if (lastScrollState == 0 && i != lastScrollState) {
					scrollTracker.hideKeyboard(absListView);
				}
				lastScrollState = i;
			}

			@Override
			public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		contactList.setFastScrollEnabled(true);
		contactList.setScrollbarFadingEnabled(true);

		// In RTL the scrollbar moves to the left and the left and right paddings swap.
		if (stringResources.isRtlLayout()) {
			contactList.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
			contactList.setPadding(getResources().getDimensionPixelSize(R.dimen.contact_list_padding_right), 0, getResources().getDimensionPixelSize(R.dimen.contact_list_padding_left), 0);
		} else {
			contactList.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
			contactList.setPadding(getResources().getDimensionPixelSize(R.dimen.contact_list_padding_left), 0, getResources().getDimensionPixelSize(R.dimen.contact_list_padding_right), 0);
		}
		contactList.setOnItemClickListener(new ListItemClickListener(this));

		selectedListHeight = getSelectedListHeight();
		selectedList = findViewById(R.id.selected_list);
		FrameLayout.LayoutParams selectedListParams = (FrameLayout.LayoutParams) selectedList.getLayoutParams();
		// The strip height comes from the overridable hook; the strip starts invisible until a
		// selection exists.
		selectedListParams.height = selectedListHeight;
		selectedList.setLayoutParams(selectedListParams);
		selectedList.setVisibility(View.INVISIBLE);

		actionFab1 = findViewById(R.id.selected_list_action_fab_1);
		actionFab2 = findViewById(R.id.selected_list_action_fab_2);
		fabSize = getResources().getDimensionPixelSize(R.dimen.selected_contacts_list_action_fab_size);
		// The action buttons are set up only when the subclass uses them, including their icons,
		// descriptions, click handlers and negative end margins.
		if (!hasActionFabs()) {
			actionFab1.setVisibility(View.GONE);
			actionFab2.setVisibility(View.GONE);
		} else {
			actionFab1.setVisibility(View.VISIBLE);
			actionFab2.setVisibility(View.VISIBLE);
			actionFab1.setImageResource(getFab1IconResId());
			actionFab2.setImageResource(getFab2IconResId());
			actionFab1.setContentDescription(stringResources.getString(getFab1DescriptionResId()));
			actionFab2.setContentDescription(stringResources.getString(getFab2DescriptionResId()));
			actionFab1.setOnClickListener(new ActionFab1ClickListener(this));
			actionFab2.setOnClickListener(new ActionFab2ClickListener(this));
			ViewInflater.setMargins(stringResources, actionFab1, 0, 0, (-fabSize), 0);
			ViewInflater.setMargins(stringResources, actionFab2, 0, 0, (-fabSize), 0);
		}

		warningView = findViewById(R.id.warning);
		TextView warningText = findViewById(R.id.warning_text);
		warningText.setText(getWarningText());
		GB.TextColorGroupContacts(warningText);

		// Derived from the text actually set, so an empty getWarningText disables the warning path
		// in toggleContact.
		hasWarning = !TextUtils.isEmpty(warningText.getText());
		updateWarningView();

		// Bound to filteredContacts, which the filter task refills in place.
		adapter = new ContactRowAdapter(this, R.layout.multiple_contact_picker_row, filteredContacts);
		setListAdapter(adapter);
		ImageView nextButton = Preconditions.checkNotNull(findViewById(R.id.next_btn));
		if (hasNextButton()) {
			nextButton.setImageDrawable(getNextButtonIcon());
			GB.NewGroupButton(nextButton);
			nextButton.setContentDescription(stringResources.getString(getNextButtonLabelResId()));
			nextButton.setOnClickListener(new ViewClickListener() {
				public final void onViewClick(View v) {
					// Below the minimum a plural message is shown instead of proceeding; for
					// example, a minimum of 2 with 1 selected shows the message.
					if (selectedContacts.size() < getMinSelection()) {
						showMessage(stringResources.getQuantityString(R.plurals.n_contacts_must_be_selected, getMinSelection(), getMinSelection()));
					} else {
						onNextClicked();
					}
				}
			});
		} else {
			nextButton.setVisibility(View.GONE);
		}

		findViewById(R.id.button_tell_a_friend).setOnClickListener(new TellFriendClickListener(this));
		findViewById(R.id.button_open_permission_settings).setOnClickListener(new ViewClickListener() {
			public final void onViewClick(View view) {
				PermissionUtils.openPermissionSettings(MultipleContactPicker.this);
		}});

		// The menu only gets items for blocked contacts, as onCreateContextMenu shows.
		registerForContextMenu(contactList);
		updateEmptyViews();
	}

	/**
	 * Rows for contacts that are not blocked get no menu, and the superclass is not called for
	 * them.
	 */
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
		ChatEntry2 contactRow = (ChatEntry2) getContactListAdapter().getItemAtPosition(menuInfo.position);
		if (!blockManager.isBlocked(contactRow.jidString)) return;
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		contextMenu.add(0, 0, 0, stringResources.getString(R.string.block_list_menu_unblock, contactManager.getDisplayName(contactRow)));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		searchMenuItem = GB.paintDrawableMenu(this,
				menu.add(Menu.NONE, R.id.menuitem_search, Menu.NONE, stringResources.getString(R.string.search)),
				R.drawable.ic_action_search);
		// 2 is MenuItem.SHOW_AS_ACTION_ALWAYS.
		searchMenuItem.setShowAsAction(2);
		searchMenuItem.setVisible(!contacts.isEmpty());
		return super.onCreateOptionsMenu(menu);
	}

	public void onDestroy() {
		super.onDestroy();
		// Resets GB.g_3, which updateWarningView checks.
		GB.g_3 = false;
		contacts.clear();
		filteredContacts.clear();
		if (photoLoader != null) {
			photoLoader.cancel();
			photoLoader = null;
		}

		// Cancelling an AsyncTask means onPostExecute is not delivered, so these results never
		// reach this destroyed activity.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (filterTask != null) {
			filterTask.cancel(true);
			filterTask = null;
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Every item is reported as handled; home closes the screen.
		if (itemId == R.id.menuitem_search) {
			onSearchRequested();
		} else if (itemId == android.R.id.home) {
			finish();
		}
		return true;
	}

	public void onPause() {
		super.onPause();
		// Paired with onResume, so events only arrive while the screen is in the foreground.
		observable.removeObserver(observer);
	}

	public void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		searchHelper.restoreState(bundle);
	}

	public void onResume() {
		super.onResume();
		observable.addObserver(observer);
		// Redraws rows so changes made while paused are shown.
		adapter.notifyDataSetChanged();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The key is written only when something is selected; on restore a missing key leaves the
		// selection empty.
		if (!selectedContacts.isEmpty()) {
			List<Jid> jids = new ArrayList<>(selectedContacts.size());
			for (ChatEntry2 contactRow : selectedContacts) {
				jids.add(contactRow.jid);
			}
			outState.putStringArrayList("selected_jids", JidResolver.toStrings(jids));
		}
		searchHelper.saveState(outState);
	}

	public boolean onSearchRequested() {
		// Opens the search bar and returns false.
		searchHelper.openSearch();
		return false;
	}

	private boolean hasWarning;
	/**
	 * Builds the contact list off the main thread and returns it with the selected flags already
	 * set.
	 */
	private static final class LoadSelectedContactsTask extends AsyncTask {
		/**
		 * Snapshot of the selected jids at construction, used to mark loaded contacts.
		 */
		final Set<String> jidSet = new HashSet<>();
		final ContactStore chatStore = ContactStore.getInstance();
		final ContactNames contactHelper = ContactNames.getInstance();
		final StringResources sortHelper = StringResources.getInstance();
		/**
		 * Weak so a pending task does not keep a finished activity alive; when it is cleared, an
		 * empty list is returned and dropped.
		 */
		final WeakReference<MultipleContactPicker> activityRef;

		LoadSelectedContactsTask(MultipleContactPicker multipleContactPicker, List<ChatEntry2> list) {
			for (ChatEntry2 contactRow : list) {
				jidSet.add(contactRow.jidString);
			}
			activityRef = new WeakReference<>(multipleContactPicker);
		}

		public final Object doInBackground(Object[] params) {
			ArrayList<ChatEntry2> newContacts = new ArrayList<>();
			MultipleContactPicker multipleContactPicker = activityRef.get();
			if (multipleContactPicker != null) {
				multipleContactPicker.saveContacts(newContacts);
				// On the first load only, preselected user jids missing from the list are added
				// when AppConfig.broadcastNoncontacts is set (read under a lock on
				// AppConfig.class) or the contact has a badge.
				if (multipleContactPicker.preselectedJids != null && !multipleContactPicker.preselectedJids.isEmpty() && multipleContactPicker.initialLoad) {
					Set<String> newJidSet = new HashSet<>();
					for (ChatEntry2 contactRow : newContacts) {
						newJidSet.add(contactRow.jidString);
					}
					for (String preselectedJid : multipleContactPicker.preselectedJids) {
						if (!newJidSet.contains(preselectedJid) && JidUtils.isUserJid(preselectedJid)) {
							ChatEntry2 contact = chatStore.getContact(preselectedJid);
							boolean hasSecurityCodeCard = false;
							synchronized (AppConfig.class) {
								hasSecurityCodeCard = AppConfig.broadcastNoncontacts;
							}
							if (hasSecurityCodeCard || contact.badge != null) {
								newContacts.add(contact);
							}
						}
					}
				}
				// Contacts with a badge sort ahead of those without one
				Collections.sort(newContacts, new ContactSortComparator(contactHelper, sortHelper) {
					@Override
					public final int compareContacts(ChatEntry2 lhs, ChatEntry2 rhs) {
						boolean lhsVerified = lhs.badge != null;
						boolean rhsVerified = rhs.badge != null;
						if (lhsVerified == rhsVerified) return super.compareContacts(lhs, rhs);
						if (lhsVerified) return -1;
						return 1;
					}
				});
			}

			for (ChatEntry2 contactRow : newContacts) {
				contactRow.selected = jidSet.contains(contactRow.jidString);
			}
			return newContacts;
		}

		/**
		 * Runs on the main thread and passes the list to setContacts if the activity still exists.
		 */
		protected final void onPostExecute(Object result) {
			List<ChatEntry2> contactRows = (List<ChatEntry2>) result;
			MultipleContactPicker multipleContactPicker = activityRef.get();
			if (multipleContactPicker != null) {
				multipleContactPicker.setContacts(contactRows);
			}
		}
	}

	/**
	 * Draws the strip from selectedContacts, one item per selected contact.
	 */
	private final class SelectedItemsAdapter extends RecyclerView.Adapter {
		public SelectedItemsAdapter() {
		}

		@Override
		public final int getItemCount() {
			return selectedContacts.size();
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int idx) {
			View selectedItemView = getLayoutInflater().inflate(getSelectedItemLayout(), parent, false);
			return new SelectedItemHolder(selectedItemView);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			SelectedItemHolder selectedItemHolder = (SelectedItemHolder) holder;
			final ChatEntry2 contactRow = selectedContacts.get(position);
			selectedItemHolder.nameView.setText(contactManager.getShortDisplayName(contactRow));
			if (photoLoader != null) {
				photoLoader.loadPhoto(contactRow, selectedItemHolder.photoView, true);
			}

			// A new listener is attached on each bind, so the remove button always acts on the
			// contact currently bound.
			selectedItemHolder.removeView.setOnClickListener(new SelectedItemClickListener(this, contactRow));
		}
	}

	/**
	 * Caches the row's views in the row tag so recycled rows skip repeated lookups.
	 */
	static final class ContactRowHolder {
		final ImageView photoView;
		final ContactNameView nameLabel;
		final SelectionCheckView selectionCheck;
		final TextEmojiLabel statusLabel;
		final View rowView;
		ContactRowHolder(View contactRowView) {
			rowView = contactRowView;
			photoView = contactRowView.findViewById(R.id.contact_photo);

			nameLabel = new ContactNameView(contactRowView, R.id.chat_able_contacts_row_name);
			// 2 is IMPORTANT_FOR_ACCESSIBILITY_NO.
			ViewCompat.setImportantForAccessibility(nameLabel.rowView, 2);
			ScreenUtils.initView(nameLabel.rowView);
			statusLabel = (TextEmojiLabel) contactRowView.findViewById(R.id.chat_able_contacts_row_status);
			GB.TextColorStatusContacts((TextView) statusLabel);
			selectionCheck = contactRowView.findViewById(R.id.selection_check);
		}
	}

	private final class ContactRowAdapter extends ArrayAdapter<ChatEntry2> {
		public ContactRowAdapter(Context context, int layoutResId, List<ChatEntry2> contactRows) {
			super(context, layoutResId, contactRows);
		}

		/**
		 * Inflates a row and its holder only when there is no view to recycle, and always rebinds
		 * through bindRow.
		 */
		public final View getView(int position, View convertView, ViewGroup viewGroup) {
			View rowView = convertView;
			ChatEntry2 contactRow = Preconditions.checkNotNull(getItem(position));
			ContactRowHolder contactRowHolder;
			if (rowView == null) {
				rowView = ViewInflater.inflate(
						stringResources,
						getLayoutInflater(),
						R.layout.multiple_contact_picker_row,
						viewGroup,
						false
				);
				contactRowHolder = new ContactRowHolder(rowView);
				rowView.setTag(contactRowHolder);
			} else {
				contactRowHolder = (ContactRowHolder) rowView.getTag();
			}
			bindRow(contactRowHolder, contactRow);
			return rowView;
		}
	}

	/**
	 * Filters the loaded contacts by the current search terms in the background. The terms are
	 * copied at construction, so later edits to the query do not change a running filter. The
	 * source list is copied too, so changes to contacts mid-run do not affect this task.
	 */
	private static final class FilterContactsTask extends AsyncTask {
		/**
		 * Copy of the search terms, or null when there are none.
		 */
		private final ArrayList<String> filterJids;
		private final List<ChatEntry2> filterSource;
		private final WeakReference<MultipleContactPicker> activityRef;
		final ContactNames contactHelper = ContactNames.getInstance();
		FilterContactsTask(MultipleContactPicker multipleContactPicker, List<String> list, List<ChatEntry2> list2) {
			filterJids = list != null ? new ArrayList<>(list) : null;
			filterSource = new ArrayList<>(list2);
			activityRef = new WeakReference<>(multipleContactPicker);
		}

		public final Object doInBackground(Object[] objArr) {
			ArrayList<ChatEntry2> results = new ArrayList<>();
			for (ChatEntry2 contactRow : filterSource) {
				// Adds each contact that matchesFilter accepts for the copied terms, keeping the
				// loaded order.
				if (contactHelper.matchesFilter(contactRow, filterJids)) {
					results.add(contactRow);
				}
			}
			return results;
		}

		protected final void onPostExecute(Object result) {
			List<ChatEntry2> filtered = (List<ChatEntry2>) result;
			MultipleContactPicker multipleContactPicker = activityRef.get();
			if (multipleContactPicker != null) {
				// Clears the task reference first, then refills the adapter's list in place and
				// updates the state views.
				multipleContactPicker.filterTask = null;
				multipleContactPicker.filteredContacts.clear();
				multipleContactPicker.filteredContacts.addAll(filtered);
				if (multipleContactPicker.adapter != null) {
					multipleContactPicker.adapter.notifyDataSetChanged();
				}
				multipleContactPicker.updateEmptyViews();
			}
		}
	}
}
