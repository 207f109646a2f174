/*
 * Lets the user enable or disable the variables of a SubstitutionManager in a dialog. The
 * variables appear as a checkable tree of groups and their Map.Entry variables, with a variable
 * column and a value column. createDialogArea builds the tree, sets the manager's group list as
 * input, expands it and loads each variable's check state from the manager, so every item exists
 * before states are read. A tree selection listener keeps group and child check states consistent
 * and colours missing absolute paths. Apply and OK write the check states and the case setting
 * back to the manager, save them to file and notify the listener. The nested content provider
 * finds an entry's group through a static map that every dialog shares, and the label provider
 * uses that lookup to render each cell.
 */
package com.belretec.resources.ui.substitution;

import com.belretec.resources.core.substitution.SubstitutionManager;
import com.belretec.resources.core.substitution.SubstitutionsGroup;
import com.belretec.resources.ui.nls.Messages;
import com.belretec.runtime.jni.Env;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class SubstitutionDialog extends TitleAreaDialog {

	SubstitutionManager fSubstitutionsMngr;
	/**
	 * Custom button id for Apply, set apart from the IDialogConstants OK and Cancel ids so that
	 * buttonPressed can store states without closing the dialog.
	 */
	private int APPLY_ID = 100;
	private TreeViewer fSubstitutionViewer;

	/**
	 * java.io.File.equals compares paths the way the platform does, so "a" and "A" compare equal
	 * only where file names ignore case, and this flag is then false.
	 */
	static final boolean fIsCaseSensitiveFileSystem = !(new File("a"))
			.equals(new File("A"));
	/**
	 * Takes the manager's setting when the box is created, then follows user clicks.
	 * storeVariableStates reads the button directly instead.
	 */
	boolean fUseCaseSensitive = false;
	protected Button fCaseSensitiveButton;
	private static final int cVariableColumn = 0;
	private static final int cValueColumn = 1;
	private IVariableSubstitutionListener fSubstitutionListener;
	/**
	 * Filled by SubstitutionsContentProvider.getChildren with each group it expands, keyed by the
	 * group; getParent scans these groups to find an entry's owner, so a group must have been
	 * expanded before its entries can be labelled with it.
	 */
	protected static final Map<SubstitutionsGroup, Set<String>> groupsWithVariables = new HashMap<SubstitutionsGroup, Set<String>>();

	public SubstitutionDialog(Shell parentShell,
			SubstitutionManager substitutionsMngr,
			IVariableSubstitutionListener listener) {
		super(parentShell);
		fSubstitutionsMngr = substitutionsMngr;
		fSubstitutionListener = listener;
	}

	public SubstitutionManager getSubstitutionManager() {
		return fSubstitutionsMngr;
	}

	protected Point getInitialSize() {
		return new Point(600, 700);
	}

	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// The base class creates the title area and returns the content composite that the
		// variables view is added to.
		Composite composite = (Composite) super.createDialogArea(parent);
		initializeDialogUnits(parent);
		getShell().setText(Messages.SubstitutionsDialog_title);

		// Create the view for enabling/disabling the substitution variables
		createPathVariablesView(composite);

		setTitle(Messages.SubstitutionsDialog_windowtitle);
		setMessage(""); //$NON-NLS-1$ 
		setMessage(Messages.SubstitutionsDialog_message);
		return composite;
	}

	/**
	 * Populate the button bar with the given buttons.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// Apply is added before OK and Cancel so it is placed leftmost, and it is not the default
		// button, so Enter triggers OK.
		createButton(parent, APPLY_ID, "Apply", false);
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/*
	 * create the view for specifying which path variables to enable/disable
	 * from the substitution
	 */
	private GridData createPathVariablesView(final Composite parent) {
		final Composite composite;
		GridLayout layout;

		composite = new Composite(parent, SWT.NULL);
		// The tree and the button column fill the first two columns; the case-sensitive checkbox
		// later spans all three on its own row.
		layout = new GridLayout(3, false); // 3 columns

		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		// treeviewer for the list of variables
		fSubstitutionViewer = new TreeViewer(new Tree(composite, SWT.MULTI
				| SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.FULL_SELECTION));
		fSubstitutionViewer.getTree().setHeaderVisible(true);
		fSubstitutionViewer.getTree().setLinesVisible(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		fSubstitutionViewer.getTree().setLayoutData(gd);

		SubstitutionsContentProvider contentProvider = new SubstitutionsContentProvider();
		fSubstitutionViewer.setContentProvider(contentProvider);

		TreeViewerColumn variableColumn = new TreeViewerColumn(
				fSubstitutionViewer, SWT.LEAD, cVariableColumn);
		variableColumn.getColumn().setText(Messages.SubstitutionsDialog_Variable);
		variableColumn.getColumn().setWidth(200);
		variableColumn.setLabelProvider(new SubstitutionsLabelProvider(
				fSubstitutionsMngr, cVariableColumn, contentProvider));

		TreeViewerColumn valueColumn = new TreeViewerColumn(fSubstitutionViewer,
				SWT.LEAD, cValueColumn);
		valueColumn.getColumn().setText(Messages.SubstitutionsDialog_Value);
		valueColumn.getColumn().setWidth(200);
		valueColumn.setLabelProvider(new SubstitutionsLabelProvider(
				fSubstitutionsMngr, cValueColumn, contentProvider));

		// The input is the manager's list of groups; getElements turns that ArrayList into the
		// top-level group items.
		fSubstitutionViewer.setInput(fSubstitutionsMngr
				.getGroupsWithSubstitutions());
		// Expanding creates the child items for every group, which loadVariableStates and the
		// check listener need because they walk TreeItem children rather than the model.
		fSubstitutionViewer.expandAll();

		// keep the check states of groups and their variables in sync
		fSubstitutionViewer.getTree().addSelectionListener(
				new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {
						// Only checkbox toggles matter here; plain row selection leaves check
						// states alone.
						if (e.detail == SWT.CHECK) {
							synchronized (this) {
								TreeItem item = (TreeItem) e.item;
								if (item.getItemCount() > 0)
									// parent item
								{
									item.setGrayed(false);
									boolean checked = item.getChecked();
									TreeItem items[] = item.getItems();
									for (int i = 0; i < items.length; i++) {
										items[i].setChecked(checked);
										items[i].setForeground(
												cValueColumn,
												Display.getDefault()
														.getSystemColor(
																SWT.COLOR_BLACK));
										if (checked
												&& !validPath(items[i].getText(
														cValueColumn))) {
											items[i].setForeground(
													cValueColumn,
													JFaceResources
															.getColorRegistry()
															.get(JFacePreferences.ERROR_COLOR));
										}
									}
								} else
								// items
								{
									TreeItem parent = item.getParentItem();
									if (parent != null) {
										TreeItem items[] = parent.getItems();

										if (items.length > 0) {
											boolean bFoundChecked = false;
											boolean bFoundUnchecked = false;

											for (int i = 0; i < items.length; i++) {
												if (items[i].getChecked()) {
													bFoundChecked = true;
												}
												if (!items[i].getChecked()) {
													bFoundUnchecked = true;
												}
												// Stops the scan as soon as both states are seen,
												// since the result is then fixed as checked and
												// grayed.
												if (bFoundChecked
														&& bFoundUnchecked) {
													break;
												}

											}
											parent.setChecked(bFoundChecked);
											parent.setGrayed(bFoundChecked
													&& bFoundUnchecked);
										}

										// Only a variable that is now checked is recoloured; its
										// value comes from the entry behind the item rather than
										// from the cell text.
										if (item.getChecked()) {
											item.setForeground(
													cValueColumn,
													Display.getDefault()
															.getSystemColor(
																	SWT.COLOR_BLACK));
											if ((item.getData() instanceof Map.Entry<?, ?>)
													&& item.getChecked()) {
												Object value = ((Map.Entry<?, ?>) item
														.getData()).getValue();
												if ((value instanceof String)
														&& !validPath((String) value)) {
													item.setForeground(
															cValueColumn,
															JFaceResources
																	.getColorRegistry()
																	.get(JFacePreferences.ERROR_COLOR));
												}
											}

										}
									}

								}

							}
						}
					}
				});

		// Needs the items created by setInput and expandAll, since it sets states on existing
		// TreeItems.
		loadVariableStates(); // do this after we set the Input

		Composite buttonGroup = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		buttonGroup.setLayout(layout);
		buttonGroup.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_FILL));
		composite.setFont(composite.getFont());

		// enable all button
		final Button enableAllButton = new Button(buttonGroup, SWT.PUSH);
		enableAllButton.setFont(buttonGroup.getFont());
		enableAllButton.setText(Messages.SubstitutionsDialog_enableAllButtonLabel);
		setButtonLayoutData(enableAllButton);
		enableAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				setAllVariableStates(true);
			}
		});

		// disable all button
		final Button disableAllButton = new Button(buttonGroup, SWT.PUSH);
		disableAllButton.setFont(buttonGroup.getFont());
		disableAllButton.setText(Messages.SubstitutionsDialog_disableAllButtonLabel);
		setButtonLayoutData(disableAllButton);
		disableAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				setAllVariableStates(false);
			}
		});

		// restore default button
		final Button restoreDefaultsButton = new Button(buttonGroup, SWT.PUSH);
		restoreDefaultsButton.setFont(buttonGroup.getFont());
		restoreDefaultsButton.setText(Messages.SubstitutionsDialog_restoreDefaults);
		setButtonLayoutData(restoreDefaultsButton);
		restoreDefaultsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				restoreDefaults();
			}
		});

		fCaseSensitiveButton = new Button(composite, SWT.CHECK);
		fCaseSensitiveButton.setText("Case sensitive");
		fCaseSensitiveButton.setFont(composite.getFont());
		// 3 columns wide for the labels
		fCaseSensitiveButton.setLayoutData(gd = new GridData());
		gd.horizontalSpan = 3;
		// Starts from the manager's saved setting; user clicks then update fUseCaseSensitive
		// through the listener below.
		fUseCaseSensitive = fSubstitutionsMngr.isCaseSensitive();
		fCaseSensitiveButton
				.setSelection(fUseCaseSensitive);
		fCaseSensitiveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// Turning case sensitivity on is always accepted. Turning it off goes through
				// silently where file names ignore case. On a case-sensitive file system it first
				// shows a warning: choice 0 (OK) accepts, and any other answer ticks the box
				// again.
				if (fCaseSensitiveButton.getSelection()) {
					fUseCaseSensitive = true;
				} else {
					if (!fIsCaseSensitiveFileSystem) {
						fUseCaseSensitive = false;
					} else {
						MessageDialog dialog = new MessageDialog(
								fCaseSensitiveButton.getShell(),
								Messages.SubstitutionsDialog_caseSensitiveFileSystemTitle,
								null,
								Messages.SubstitutionsDialog_caseSensitiveFileSystemMessage,
								MessageDialog.WARNING,
								new String[] { IDialogConstants.OK_LABEL,
										IDialogConstants.NO_LABEL }, 0);
						if (dialog.open() == 0) {
							fUseCaseSensitive = false;
						} else {
							fCaseSensitiveButton.setSelection(true);
							fUseCaseSensitive = true;
						}
					}
				}
			}
		});

		// getItem(0) would fail on an empty tree, so scrolling to the first row and showing both
		// columns happens only when at least one group exists.
		if (fSubstitutionViewer.getTree().getItemCount() > 0) {
			fSubstitutionViewer.getTree().showItem(
					fSubstitutionViewer.getTree().getItem(0));
			fSubstitutionViewer.getTree().showColumn(variableColumn.getColumn());
			fSubstitutionViewer.getTree().showColumn(valueColumn.getColumn());
		}

		return gd;
	}

	/*
	 * Check if the path is valid in terms of the underlying platform
	 * I.e. the file exists on the file system
	 */
	protected static boolean validPath(final String path) {
		File file = new File(path);
		// if the value is not absolute we
		// treat variable value as path relative to some unknown root (i.e., the
		// project location)
		//
		if (file.isAbsolute()) {
			if (!file.exists()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Used by Enable all and Disable all: it sets every group and every child to the same state
	 * and clears the grayed mark, since no group can be mixed afterwards.
	 */
	void setAllVariableStates(boolean enabled) {
		Tree tree = fSubstitutionViewer != null ? fSubstitutionViewer.getTree()
				: null;
		if (tree != null && !tree.isDisposed()) {
			synchronized (fSubstitutionViewer) {
				TreeItem[] groups = tree.getItems();

				for (int i = 0; i < groups.length; i++) {
					groups[i].setGrayed(false);
					groups[i].setChecked(enabled);

					TreeItem[] substitutions = groups[i].getItems();
					for (int j = 0; j < substitutions.length; j++) {
						substitutions[j].setChecked(enabled);
					}

				}
			}
		}
	}

	public boolean useCaseSenstive() {
		return fUseCaseSensitive;
	}

	/* Restore the values to default enablement state */
	public void restoreDefaults() {
		Tree tree = fSubstitutionViewer.getTree();
		if (tree != null && !tree.isDisposed()) {
			synchronized (fSubstitutionViewer) {
				TreeItem[] groups = tree.getItems();

				for (int i = 0; i < groups.length; i++) {
					if (groups[i].getData() instanceof SubstitutionsGroup) {
						groups[i].setGrayed(false);

						SubstitutionsGroup varGroup = (SubstitutionsGroup) groups[i]
								.getData();
						boolean groupInitiallyEnabled = varGroup
								.isInitiallyEnabled();
						groups[i].setChecked(groupInitiallyEnabled);

						TreeItem[] substitutions = groups[i].getItems();
						for (TreeItem substitution : substitutions) {
							substitution.setChecked(groupInitiallyEnabled);
						}
					}
				}
			}
		}
	}

	// Load the previously saved enablement state for each group
	// items and presets
	private void loadVariableStates() {
		// Does nothing before the view exists or after the tree is disposed.
		Tree tree = fSubstitutionViewer != null ? fSubstitutionViewer.getTree()
				: null;
		if (tree != null && !tree.isDisposed()) {
			TreeItem[] groups = tree.getItems();

			// For each group, asks the manager about each child by the group item's text, which
			// the label provider set to the group label, and by the entry key; an item without a
			// String key counts as unchecked.
			for (int i = 0; i < groups.length; i++) {
				boolean childFoundChecked = false;
				boolean childFoundUnchecked = false;
				TreeItem[] substitutions = groups[i].getItems();
				for (int j = 0; j < substitutions.length; j++) {
					boolean checked = false;
					if (substitutions[j].getData() instanceof Map.Entry<?, ?>) {
						Object key = ((Map.Entry<?, ?>) substitutions[j]
								.getData()).getKey();
						if (key instanceof String) {
							checked = fSubstitutionsMngr.isChecked(
									groups[i].getText(), (String) key);
						}
					}
					substitutions[j].setChecked(checked);
					if (checked) {
						childFoundChecked = true;
					} else
						childFoundUnchecked = true;
				}
				// The group state follows the same rule as the check listener; a group with no
				// children ends up unchecked and not grayed.
				groups[i].setGrayed(childFoundChecked && childFoundUnchecked);
				groups[i].setChecked(childFoundChecked);

			}
		}
	}

	private void storeVariableStates() {
		// Reads the checkbox itself, not fUseCaseSensitive; the two agree because the checkbox
		// listener keeps them in step.
		fSubstitutionsMngr.useCaseSensitive(fCaseSensitiveButton
				.getSelection());

		Tree tree = fSubstitutionViewer.getTree();
		if (tree != null && !tree.isDisposed()) {
			TreeItem[] groups = tree.getItems();

			for (int i = 0; i < groups.length; i++) {
				// Writes each child's current check state under the group's label and the entry
				// key, the same pair that loadVariableStates reads back.
				if (groups[i].getData() instanceof SubstitutionsGroup) {
					TreeItem[] substitutions = groups[i].getItems();
					for (int j = 0; j < substitutions.length; j++) {
						if (substitutions[j].getData() instanceof Map.Entry<?, ?>) {
							Object key = ((Map.Entry<?, ?>) substitutions[j]
									.getData()).getKey();
							if (key instanceof String) {
								fSubstitutionsMngr.setChecked(
										((SubstitutionsGroup) groups[i]
												.getData()).getLabel(),
										(String) key,
										substitutions[j].getChecked());
							}
						}
					}
				}
			}
		}

		// save the substitutions
		fSubstitutionsMngr.saveSubstitutionsToFile();
	}

	// Apply and OK store the substitution states and notify the listener;
	// Apply keeps the dialog open
	@Override
	protected void buttonPressed(int buttonId) {
		// Both Apply and OK store the states and save them before the listener is told, so the
		// listener sees the saved data. Only Apply skips the base handling, which keeps the dialog
		// open; Cancel closes without storing.
		if (APPLY_ID == buttonId || buttonId == IDialogConstants.OK_ID) {
			storeVariableStates();
			if (fSubstitutionListener != null) {
				fSubstitutionListener.onUpdateSubstitution(this);
			}
		}

		if (APPLY_ID != buttonId) {
			super.buttonPressed(buttonId);
		}
	}

	// special content provider that handles the hierarchical view
	protected static class SubstitutionsContentProvider implements
			ITreeContentProvider {
		private static final Object[] NONE = new Object[0];

		public SubstitutionsContentProvider() {
		}

		/**
		 * Besides returning a group's entries, records the group in groupsWithVariables so that
		 * getParent can find it later.
		 */
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof SubstitutionsGroup) {
				groupsWithVariables.put(
						(SubstitutionsGroup) parentElement,
						((SubstitutionsGroup) parentElement)
								.getSubstitutions().keySet());
				// Children are the entries themselves, and getParent matches them by identity, so
				// an entry only finds its group while getSubstitutions hands back entries that
				// compare identical across calls.
				return ((SubstitutionsGroup) parentElement)
						.getSubstitutions().entrySet().toArray();
			}
			return NONE;
		}

		public Object getParent(Object element) {
			if (element instanceof Map.Entry<?, ?>) {
				// Returns the group that holds this very entry, since the same key can stand in
				// several groups, and groups of earlier dialogs stay in the map.
				for (Map.Entry<SubstitutionsGroup, Set<String>> group : groupsWithVariables
						.entrySet()) {
					for (Object entry : group.getKey().getSubstitutions().entrySet()) {
						if (entry == element) { // match
							return group.getKey();
						}
					}
				}
			}
			return null;
		}

		public boolean hasChildren(Object parentElement) {
			if (parentElement instanceof SubstitutionsGroup) {
				// A group with no substitutions reports no children and so shows no expand arrow.
				if (((SubstitutionsGroup) parentElement)
						.getSubstitutions().size() > 0)
					return true;
				else
					return false;
			}
			return false;
		}

		public Object[] getElements(Object inputElement) {
			// A single group as input lists its entries at the top level; the manager's ArrayList
			// of groups lists the groups; any other input shows an empty tree.
			if (inputElement instanceof SubstitutionsGroup) {
				Map<String, String> substitutions = ((SubstitutionsGroup) inputElement)
						.getSubstitutions();
				return substitutions.entrySet().toArray();
			} else if (inputElement instanceof ArrayList<?>) {
				return ((ArrayList<?>) inputElement)
						.toArray();
			}
			return NONE;

		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	protected static class SubstitutionsLabelProvider extends
			CellLabelProvider {
		private int fColumnIndex = 0;
		private SubstitutionManager fSubstitutionsMngr;
		private SubstitutionsContentProvider fContentProvider;

		public SubstitutionsLabelProvider(
				SubstitutionManager substitutionsMngr, int columnIndex,
				SubstitutionsContentProvider contentProvider) {
			this.fSubstitutionsMngr = substitutionsMngr;
			this.fColumnIndex = columnIndex;
			this.fContentProvider = contentProvider;
		}

		/**
		 * Every cell starts in black, so a cell that is redrawn does not keep the error colour
		 * from an earlier state.
		 */
		public void update(ViewerCell cell) {
			Object element = cell.getElement();

			cell.setForeground(Display.getDefault().getSystemColor(
					SWT.COLOR_BLACK));

			if (element instanceof SubstitutionsGroup) {
				// set the category
				if (fColumnIndex == cVariableColumn) {
					cell.setText(((SubstitutionsGroup) element).getLabel());
				}
			} else if (element instanceof Map.Entry<?, ?>) {
				if (fColumnIndex == cVariableColumn) {
					Object key = ((Map.Entry<?, ?>) element).getKey();
					if (key instanceof String) {
						Object group = fContentProvider.getParent(element);
						// Keys beginning with "%" are shown as they are. Other keys are wrapped as
						// "${key}" in the system environment group and as "$(key)" in other
						// groups. Example: key HOME in the environment group shows as "${HOME}".
						if (group instanceof SubstitutionsGroup) { // match
							if (!((String) key).startsWith("%")) //$NON-NLS-1$
							{
								if (((SubstitutionsGroup) group)
										.isSystemEnvSubstitutionGroup())
									cell.setText("${" + key + "}"); //$NON-NLS-1$ //$NON-NLS-2$
								else
									cell.setText("$(" + key + ")"); //$NON-NLS-1$ //$NON-NLS-2$
								return;
							} else {
								cell.setText((String) key);
							}
						}
					}
				} else if (element instanceof Map.Entry<?, ?>) {
					// The value column uses the check state saved in the manager, not the tree
					// checkbox, to decide whether a missing absolute path shows in the error
					// colour with " (path not found)" added.
					Object value = ((Map.Entry<?, ?>) element).getValue();
					if (value instanceof String) {
						String val = (String) value;
						Object parentElement = fContentProvider
								.getParent(element);
						if (parentElement instanceof SubstitutionsGroup) {
							if (fSubstitutionsMngr.isChecked(((SubstitutionsGroup) parentElement)
									.getLabel(),
									(String) ((Map.Entry<?, ?>) element)
											.getKey())
									&& !validPath((String) value)) {
								cell.setForeground(JFaceResources
										.getColorRegistry().get(
												JFacePreferences.ERROR_COLOR));
								val = val.concat(" (path not found)"); //$NON-NLS-1$
							}
							// In the system environment group the text shown is what Env.getEnv
							// returns for the key, which takes the place of the stored value and
							// of any suffix added above.
							if (((SubstitutionsGroup) parentElement)
									.isSystemEnvSubstitutionGroup()
									&& value instanceof String) {
								Object key = ((Map.Entry<?, ?>) element)
										.getKey();
								if (key instanceof String)
									val = Env.getEnv((String) key);
							}
						}
						cell.setText(val);
					}
				}
			}
		}
	}
}
