package com.belretec.resources.core.substitution;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.resources.core.activator.CoreResourcesPlugin;
import com.belretec.resources.core.extensions.WRSubstitutionExtensionPointManager;
import com.belretec.resources.core.interfaces.extensions.IWRSubstitutionsProvider;
import com.belretec.resources.core.nls.Messages;
import com.belretec.runtime.jni.FileUtilities;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Maps file-system values to substitution variables and back, for a project (with a per-project
 * checked state stored in the plug-in state location) or for a platform (with checked state taken
 * only from isInitiallyEnabled).
 */
public class SubstitutionManager {

	/**
	 * One variable and its expanded value, tagged with the label of the group it came from so that
	 * isChecked can be asked per group.
	 */
	class SubstitutionElement {
		String substKey;
		String substValue;
		String substGroupName;

		public SubstitutionElement(String substKey, String substValue, String substGroupName) {
			super();
			this.substKey = substKey;
			this.substValue = substValue;
			this.substGroupName = substGroupName; 
		}
	}

	ArrayList<SubstitutionsGroup> fSortedSubstitutionGroups = new ArrayList<SubstitutionsGroup>();
	private IProject fProject;
	private IWRInstallRegistry.IWRPlatform fPlatform;
	private String fBuildSpec;
	private boolean fOnlyUseEnvironmentVariables = false;
	/**
	 * This map stores the substitution variables and the values replaced by these variables for a particular
	 * provided substitution group.
	 */
	private AbstractMap<String, List<String[]>> fSubstitutionsPerGroup;
	/**
	 * This list stores substitution variables and their respective substitution values.
	 * The elements are sorted in a way that substitution values with a longer length become first.
	 * The list itself contains entries from all available substitution groups.
	 */
	private List<SubstitutionElement> fSubstitutionsList;
	boolean fUseCaseSensitive = true;
	/**
	 * This map stores by group name the checked substitution variables of that group.
	 */
	private Map<String, Set<String>> fCheckedVarsPerGroup = new HashMap<String, Set<String>>();
	boolean fSubsituteEmpty = false;
	/**
	 * This map stores project names and substitutions files. 
	 */
	private Map<String, File> fCheckedVarsProjectFiles = new HashMap<String, File>();
	public static final String GROUP_ELEMENT = "group";
	public static final String SUBSTITUTION_ELEMENT = "substitution";
	public static final String NAME_ATTRIBUTE = "name";
	public static final String FILE_ENDING = "_substitutions";


	public SubstitutionManager(IProject project, boolean caseSensitive, boolean onlyUseEnvironmentVariables) {
		fProject = project;
		fOnlyUseEnvironmentVariables = onlyUseEnvironmentVariables;
		initialize(caseSensitive);
	}

	public SubstitutionManager(IProject project, boolean caseSensitive, String buildSpec) {
		fProject = project;
		fBuildSpec = buildSpec;
		initialize(caseSensitive);
	}

	public SubstitutionManager(IProject project, boolean caseSensitive, String buildSpec, boolean subsituteEmpty) {
		fProject = project;
		fBuildSpec = buildSpec;
		fSubsituteEmpty = subsituteEmpty;
		initialize(caseSensitive);
	}
	
	/**
	 * Platforms have no stored selection, so every group is checked according to
	 * isInitiallyEnabled.
	 */
	public SubstitutionManager(IWRInstallRegistry.IWRPlatform platform, boolean caseSensitive) {
		fPlatform = platform;
		initialize(caseSensitive);
	}

	/**
	 * Initialize the object by retrieving the substitutions and
	 * restoring (and if not available set) the selection values (checked / unchecked).
	 * @param caseSensitive 
	 */
	private void initialize(boolean caseSensitive) {
		fUseCaseSensitive  = caseSensitive;
		// Order matters: initializeSelection walks fSortedSubstitutionGroups, which
		// getProvidedSubstitutions fills.
		getProvidedSubstitutions();
		initializeSelection();
	}
	
	public boolean isCaseSensitive() {
		return fUseCaseSensitive;
	}
	
	public void useCaseSensitive(boolean caseSensitive) {
		this.fUseCaseSensitive = caseSensitive;
	}
	
	/**
	 * Get the substitutions provided by the extension point.
	 */
	private void getProvidedSubstitutions() {
		Set<SubstitutionsGroup> providedSubstitutionGroups = new HashSet<SubstitutionsGroup>();
		fSubstitutionsList = new ArrayList<SubstitutionElement>();
		fSubstitutionsPerGroup = new TreeMap<String, List<String[]>>();
		LinkedHashMap<String, String> substitutionsToStore = new LinkedHashMap<String, String>();
		
		IWRSubstitutionsProvider[] substitutionProviders = 
			WRSubstitutionExtensionPointManager.getInstance().getSubstitutionProviders();
		
		for (IWRSubstitutionsProvider substitutionsProvider : substitutionProviders) {
			SubstitutionsGroup providedSubstitutionGroup = null;
			if (fPlatform != null) {
				providedSubstitutionGroup = substitutionsProvider.provideSubstitutions(fPlatform);
			} else if (fProject != null) {
				providedSubstitutionGroup = substitutionsProvider.provideSubstitutions(fProject, fBuildSpec);
			}
			
			// With fOnlyUseEnvironmentVariables, only environment groups are kept. Groups that are
			// only system or Eclipse environment groups are dropped unless they also report
			// isEnvSubstitutionGroup.
			if ((providedSubstitutionGroup != null) && 
				(!fOnlyUseEnvironmentVariables || providedSubstitutionGroup.isEnvSubstitutionGroup())) {
				
				providedSubstitutionGroups.add(providedSubstitutionGroup);
				substitutionsToStore.clear();
				storeSubstitutions(providedSubstitutionGroup, substitutionsToStore);
				
				List<String[]> substitutions = new ArrayList<String[]>();
				for (Map.Entry<String, String> substVariable : substitutionsToStore.entrySet()) {
					substitutions.add(new String[]{
							substVariable.getKey(),
							expandSubstitutions(substVariable.getValue())});
				}
				
				for (String[] substitution : substitutions) {
					fSubstitutionsList.add(
							new SubstitutionElement(substitution[0], substitution[1], providedSubstitutionGroup.getLabel()));
				}
				
				fSubstitutionsPerGroup.put(
						providedSubstitutionGroup.getLabel(),
						substitutions);
			}
		}
		sortProvidedSubstitutionGroups(providedSubstitutionGroups);
		sortSubstitutionsByValueLength();
	}

	/**
	 * Get the indexer build spec associated with the current instance.
	 * 
	 * @return build spec name <code>null</code> if not available
	 */
	public String getAssociatedIndexerBuildSpec() {
		return fBuildSpec;
	}

	/**
	 * Set the build spec and retrieve the provided substitutions again.
	 * 
	 * @param buildSpec
	 */
	public void updateSubstitutions(String buildSpec) {
		// The selection is not reinitialized. Variables in groups that had no previous
		// build-related counterpart get no checked entry and therefore read as unchecked.
		this.fBuildSpec = buildSpec;
		getProvidedSubstitutions();
	}

	/**
	 * Compare the previously available build-related substitution variables with the current substitutions.
	 * New build-related substitution variables of a group are marked as checked only if
	 * one of the previous variables of the same group is checked.
	 * 
	 * @param providedSubstitutionGroups
	 */
	private void handleNewBuildRelatedSubstitutions(Set<SubstitutionsGroup> providedSubstitutionGroups) {

		// If the list of the previously provided substitutions is empty the current list is
		// the first provided list and nothing needs to be done
		if (fSortedSubstitutionGroups.size() > 0) {
			// Collect substitution variables of the previously available build-related substitution variables
			Map<SubstitutionsGroup, Set<String>> previousBuildRelatedSubstitutions = new HashMap<SubstitutionsGroup, Set<String>>();
			for (SubstitutionsGroup previousSubstitutionGroup : fSortedSubstitutionGroups) {
				if (!previousSubstitutionGroup.isEnvSubstitutionGroup() &&
					!previousSubstitutionGroup.isSystemEnvSubstitutionGroup() &&
					!previousSubstitutionGroup.isEclipseEnvSubstitutionGroup()) {
					AbstractMap<String, String> subst = previousSubstitutionGroup.getSubstitutions();
					if (subst != null && subst.size() > 0) {
						previousBuildRelatedSubstitutions.put(previousSubstitutionGroup, subst.keySet());
					}
				}
			}
			
			// If there are build-related substitutions, check if there are new build-related substitution variables
			if (previousBuildRelatedSubstitutions.size() > 0) {
				for (Map.Entry<SubstitutionsGroup, Set<String>> previousGroup : previousBuildRelatedSubstitutions.entrySet()) {
					for (SubstitutionsGroup providedSubstitutionGroup : providedSubstitutionGroups) {
						if (!providedSubstitutionGroup.isEnvSubstitutionGroup() &&
							!providedSubstitutionGroup.isSystemEnvSubstitutionGroup() &&
							!providedSubstitutionGroup.isEclipseEnvSubstitutionGroup() &&
							previousGroup.getKey().getLabel().equals(providedSubstitutionGroup.getLabel())) {
							
							boolean foundSelectedSubstitution = false;
							for (String previousValue : previousGroup.getValue()) {
								if (isChecked(previousGroup.getKey().getLabel(), previousValue)) {
									foundSelectedSubstitution = true;
									break;
								}
							}
							
							AbstractMap<String, String> subst = providedSubstitutionGroup.getSubstitutions();
							if (subst != null && subst.size() > 0) {
								for (String newBuildRelatedSubstitution : subst.keySet()) {
									// Mark only the new substitution variables
									if (!previousGroup.getValue().contains(newBuildRelatedSubstitution)) {
										setChecked(providedSubstitutionGroup.getLabel(), newBuildRelatedSubstitution, foundSelectedSubstitution);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sort the substitution groups from the provider and store them in the class member {@link #fSortedSubstitutionGroups}
	 * 
	 * @param providedSubstitutionGroups
	 */
	private void sortProvidedSubstitutionGroups(Set<SubstitutionsGroup> providedSubstitutionGroups) {
		// Check if there are new build-related substitution variables and mark them
		handleNewBuildRelatedSubstitutions(providedSubstitutionGroups);
		
		fSortedSubstitutionGroups.clear();
		fSortedSubstitutionGroups.addAll(providedSubstitutionGroups);
		Collections.sort(fSortedSubstitutionGroups, new Comparator<SubstitutionsGroup>() {
			@Override
			public int compare(SubstitutionsGroup group1, SubstitutionsGroup group2) {
				boolean isGroup1Env = group1.isEnvSubstitutionGroup();
				boolean isGroup2Env = group2.isEnvSubstitutionGroup();
				boolean isGroup1SystemEnv = group1.isSystemEnvSubstitutionGroup();
				boolean isGroup2SystemEnv = group2.isSystemEnvSubstitutionGroup();
				boolean isGroup1EclipseEnv = group1.isEclipseEnvSubstitutionGroup();
				boolean isGroup2EclipseEnv = group2.isEclipseEnvSubstitutionGroup();
				boolean isGroup1InitiallyEnabled = group1.isInitiallyEnabled();
				boolean isGroup2InitiallyEnabled = group2.isInitiallyEnabled();
				String group1Label = group1.fLabel;
				String group2Label = group2.fLabel;
				
				// Order: initially enabled groups first. Within the same enabled state, ordinary
				// groups come before environment groups, then system environment groups, then
				// Eclipse environment groups last. Remaining ties are ordered by label ignoring
				// case, and a null label compares equal.
				if (isGroup1InitiallyEnabled && !isGroup2InitiallyEnabled) {
					return -1;
				}
				if (!isGroup1InitiallyEnabled && isGroup2InitiallyEnabled) {
					return 1;
				}

				if (isGroup1EclipseEnv && !isGroup2EclipseEnv) {
					return 1;
				}
				if (!isGroup1EclipseEnv && isGroup2EclipseEnv) {
					return -1;
				}

				if (isGroup1SystemEnv && !isGroup2SystemEnv) {
					return 1;
				}
				if (!isGroup1SystemEnv && isGroup2SystemEnv) {
					return -1;
				}

				if (isGroup1Env && !isGroup2Env) {
					return 1;
				}
				if (!isGroup1Env && isGroup2Env) {
					return -1;
				}

				if ((group1Label != null) && (group2Label != null)) {
					return group1Label.compareToIgnoreCase(group2Label);
				}
				return 0;
			}
		});
	}
	
	/**
	 * Sort all substitutions descending by the length of the substitution values.
	 * This way the longest substitution values are getting substituted first and
	 * it is prevented that short values are replacing longer ones partially.
	 */
	private void sortSubstitutionsByValueLength() {
		Collections.sort(fSubstitutionsList, new Comparator<SubstitutionElement>() {
			@Override
			public int compare(SubstitutionElement o1, SubstitutionElement o2) {
				// To get the list descending we have to swap o1 and o2 in the substraction below!
				return o2.substValue.length() - o1.substValue.length();
			}
		});
	}

	/**
	 * Store the {@link #isRelevantVariable relevant} substitutions of the group as its relevant substitutions
	 * and add them to the substitutionsToStore map.
	 * 
	 * @param providedSubstitutionGroup
	 * @param substitutionsToStore
	 */
	private void storeSubstitutions(SubstitutionsGroup providedSubstitutionGroup, LinkedHashMap<String, String> substitutionsToStore) {
		AbstractMap<String, String> providedSubstitutions = providedSubstitutionGroup.getSubstitutions();
		LinkedHashMap<String, String> relevantSubstitutions = getRelevantVariablesForSubstitution(providedSubstitutions);

		providedSubstitutionGroup.setRelevantSubstitutions(relevantSubstitutions);
		substitutionsToStore.putAll(relevantSubstitutions);
	}

	/**
	 * Filter the given variables, keeping only the {@link #isRelevantVariable relevant} ones.
	 * 
	 * @param variables a list of extracted variables from path installations
	 * @return a Map of filtered variables
	 */
	private LinkedHashMap<String, String> getRelevantVariablesForSubstitution(AbstractMap<String, String> variables) {
		LinkedHashMap<String, String> relevantVariables = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> variable : variables.entrySet()) {
			if (isRelevantVariable(variable.getKey(), variable.getValue())) {
				relevantVariables.put(variable.getKey(), variable.getValue());
			}
		}
		return relevantVariables;
	}

	/**
	 * Initialize the selection (checked / unchecked) on first-time read from the values provided from the provider.
	 * Otherwise use the previously stored check status of each substitution entry.
	 */
	private void initializeSelection() {

		// only projects have a stored selection, platforms have not
		if (fProject != null) {
			// Check the file from the cache
			File checkedVarsFile = fCheckedVarsProjectFiles.get(fProject.getName());

			// No cached file found. Try to reconstruct the file from the locally stored file
			if (checkedVarsFile == null) {
				// The file read here is not put into fCheckedVarsProjectFiles; only
				// saveSubstitutionsToFile and handleProjectRename add entries.
				checkedVarsFile = CoreResourcesPlugin.getDefault().getStateLocation()
					.append(fProject.getName()+FILE_ENDING)
					.toFile();
			}

			// If the substitution file was retrieved, read it and return when finished,
			// otherwise continue with the next block of code
			if ((checkedVarsFile != null) && (checkedVarsFile.exists())) {
				try {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
					// Documents that declare a DOCTYPE are rejected here, and the resulting
					// SAXException is logged below.
					docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder docBuilder;
					docBuilder = docBuilderFactory.newDocumentBuilder();
					Document doc = docBuilder.parse(checkedVarsFile);
					Map<String, Set<String>> substitutionsPerGroup = new HashMap<String, Set<String>>();

					// Extract available substitutions from the file
					List<Element> groups = read(doc.getElementsByTagName(GROUP_ELEMENT));
					if (groups != null) {
						for (Element group : groups) {
							Set<String> substitutions = new HashSet<String>();
							NodeList substitutionNodes = group.getChildNodes();
							for (int i = 0; i < substitutionNodes.getLength(); i++) {
								Node childNode = substitutionNodes.item(i);
								if ((childNode instanceof Element) && ((Element) childNode).getTagName().equals(SUBSTITUTION_ELEMENT)) {
									String substitution = ((Element) childNode).getAttribute(NAME_ATTRIBUTE);
									// Substitution elements without a name attribute yield an
									// empty string and are skipped.
									if (substitution.length() > 0) {
										substitutions.add(substitution);
									}
								}
							}
							substitutionsPerGroup.put(
								group.getAttribute(NAME_ATTRIBUTE),
								substitutions);
						}
					}
					setSubstitutionsFromFile(substitutionsPerGroup);
				} catch (ParserConfigurationException e) {
					CoreResourcesPlugin.getDefault().logError(null, e);
				} catch (SAXException e) {
					CoreResourcesPlugin.getDefault().logError(null, e);
				} catch (IOException e) {
					CoreResourcesPlugin.getDefault().logError(null, e);
				}
				// The method returns even after a logged parse or I/O error. In that case no
				// variable gets checked, and the defaults from isInitiallyEnabled are not applied.
				return;
			}
		}
		
		// No persisted selection available: check the substitution variables of each group
		// according to whether the group is initially enabled.
		for (SubstitutionsGroup providedSubstitutionGroup : fSortedSubstitutionGroups) {
			Map<String,String> substitutions = providedSubstitutionGroup.getSubstitutions();
			for (String substitution : substitutions.keySet()) {
				setChecked(providedSubstitutionGroup.getLabel(), substitution, providedSubstitutionGroup.isInitiallyEnabled());
			}
		}
	}

	/**
	 * Set the checked state of the substitutions from the stored selection. Groups without a stored
	 * selection are checked according to whether the group is initially enabled.
	 * 
	 * @param storedSubstitutionsPerGroup
	 */
	private void setSubstitutionsFromFile(Map<String, Set<String>> storedSubstitutionsPerGroup) {
		for (SubstitutionsGroup providedSubstitutionGroup : fSortedSubstitutionGroups) {
			String groupName = providedSubstitutionGroup.getLabel();
			Set<String> storedGroup = storedSubstitutionsPerGroup.get(groupName);
			// Groups named in the file are restored exactly: variables missing from the stored set
			// become unchecked. Groups absent from the file fall back to isInitiallyEnabled.
			// Stored groups that are no longer provided are ignored.
			if (storedGroup != null) {
				Set<String> storedSubstitutions = storedSubstitutionsPerGroup.get(groupName);
				if (storedSubstitutions != null) {
					AbstractMap<String, String> substitutions = providedSubstitutionGroup.getSubstitutions();
					for (String substitution : substitutions.keySet()) {
						setChecked(groupName, substitution, storedSubstitutions.contains(substitution));
					}
				}
			} else {
				Map<String,String> substitutions = providedSubstitutionGroup.getSubstitutions();
				if (substitutions != null) {
					for (String substitution : substitutions.keySet()) {
						setChecked(providedSubstitutionGroup.getLabel(), substitution, providedSubstitutionGroup.isInitiallyEnabled());
					}
				}
			}
		}
	}

	/**
	 * Collects the Elements of the NodeList provided as parameter
	 * @param nodes
	 * @return
	 */
	private List<Element> read(NodeList nodes) {
		List<Element> elements = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node pathNode = nodes.item(i);
			// getElementsByTagName returns elements only, so this filter keeps every node it is
			// given.
			if (pathNode.getNodeType() == Node.ELEMENT_NODE) {
				elements.add((Element) pathNode);
			}
		}
		return elements;
	}

	/**
	 * Update the substitutions file from the current selection of the substitutions.
	 * Write the values to the local storage file and cache the file in the
	 * {@link #fCheckedVarsProjectFiles cache map}.
	 */
	public void saveSubstitutionsToFile() {
		if (fProject == null) {
			return;
		}
		try {
			DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element root = doc.createElement("substitutions");
			doc.appendChild(root);


			// Every group in fCheckedVarsPerGroup is written, including groups that are no longer
			// provided.
			for (Map.Entry<String, Set<String>> group: fCheckedVarsPerGroup.entrySet()) {
				Node groupNode = createElement(doc, root, group.getKey());
				if (groupNode instanceof Element) {
					Element elementNode = (Element) groupNode;
					Set<String> values = group.getValue();
					createSubstitutionElements(doc, elementNode, values.toArray(new String[values.size()]));
				}
			}

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);

			// A cached file takes precedence over the state location path. The state location path
			// is cached after its first use.
			File privateInfoFile = fCheckedVarsProjectFiles.get(fProject.getName());
			if (privateInfoFile == null) {
				privateInfoFile = CoreResourcesPlugin.getDefault().getStateLocation()
					.append(fProject.getName()+FILE_ENDING)
					.toFile();
				fCheckedVarsProjectFiles.put(fProject.getName(), privateInfoFile);
			}
			StreamResult result = new StreamResult(privateInfoFile);

			transformer.transform(source, result);
		} catch (Exception e) {
			CoreResourcesPlugin.getDefault().logError(null, e);
		}
	}

	/**
	 * Create a group element with the given name under the given parent.
	 * 
	 * @param doc
	 * @param root
	 * @param childNode
	 * @return
	 */
	private Node createElement(Document doc, Element root, String childNode) {
		Element child = doc.createElement(GROUP_ELEMENT);
		child.setAttribute(NAME_ATTRIBUTE, childNode);
		return root.appendChild(child);
	}

	/**
	 * Create child for the parent specified using data provided.
	 * 
	 * @param doc
	 * @param root
	 * @param data
	 */
	private void createSubstitutionElements(Document doc, Element root, String[] data) {
		// create a substitution element for each entry
		for (String nameOrPath : data) {
			Element child = doc.createElement(SUBSTITUTION_ELEMENT);
			child.setAttribute(NAME_ATTRIBUTE, nameOrPath);
			root.appendChild(child);
		}
	}

	/**
	 * Get the sorted substitution groups.
	 * 
	 * @return
	 */
	public ArrayList<SubstitutionsGroup> getGroupsWithSubstitutions() {
		return fSortedSubstitutionGroups;
	}

	/**
	 * Get the currently available substitutions from the substitution manager. All substitutions
	 * belonging to all substitutions groups are returned and all disabled substitutions are filtered
	 * out.
	 * 
	 * @return
	 */
	public Map<String,String> getSubstitutions() {
		Map<String,String> result = new HashMap<String,String>();
		for (SubstitutionsGroup providedSubstitutionGroup : fSortedSubstitutionGroups) {
			Map<String, String> substitutions = providedSubstitutionGroup.getSubstitutions();
			for (Map.Entry<String, String> substitution : substitutions.entrySet()) {
				if (isChecked(providedSubstitutionGroup.getLabel(), substitution.getKey())) {
					// Keys already starting with '%' or '$' are used as they are. Any other key
					// "FOO" is published as "$(FOO)", and additionally as "$FOO" for an
					// environment group. When two groups publish the same key, the later group in
					// sorted order overwrites the earlier one.
					if (substitution.getKey().charAt(0) == '%' || substitution.getKey().charAt(0) == '$') {
						result.put(substitution.getKey(), substitution.getValue());
					} else {
						if (providedSubstitutionGroup.isEnvSubstitutionGroup()) {
							result.put("$" + substitution.getKey(), substitution.getValue());
						}
						result.put("$(" + substitution.getKey() + ")", substitution.getValue());
					}
				}
			}
		}
		return result;
	}

	/**
	 * Expand a given value, replacing all
	 * occurrences of substitution variables with their values. If any of the substitutions contain
	 * substitution variables themselves, they are also expanded, so that eventually
	 * all substitution variables have been removed from the value. The expanded path is
	 * not checked for the existence of the path itself.
	 *
	 * @param valueToExpand
	 *           The value to expand
	 * @return The expanded value
	 */
	public String expandSubstitutions(String valueToExpand) {
		String valueBeforeExpansion = valueToExpand;
		//iterate over all possible replacements
		for (SubstitutionElement substObject : fSubstitutionsList) {
			String var = substObject.substKey;
			String value = substObject.substValue;
			//check the appropriate variations of that variable
			String manipulatedEnvVar = "$(" + var + ")";
			// The bare form must not be followed by a name character, so $FOO is not found in $FOOBAR
			Pattern manipulatedUnixEnvVar = Pattern.compile(Pattern.quote("$" + var) + "(?!\\w)");
			String manipulatedEclipseVar = "${" + var + "}";
			String slashifiedEnvVar = "$(subst /,/," + manipulatedEnvVar + ")";

			// reduce "$(subst /,/,$(VAR))" to "$(VAR)" before expanding
			if (valueToExpand.contains(slashifiedEnvVar)) {
				valueToExpand = valueToExpand.replace(slashifiedEnvVar, manipulatedEnvVar);
			}
			// Only one form is replaced per variable and pass. The %Proj-...% form is tried only
			// when none of the '$' forms is present.
			if (valueToExpand.contains(manipulatedEnvVar) == true) {
				validateExpansion(valueToExpand, value);
				valueToExpand = valueToExpand.replace(manipulatedEnvVar, value);
			} else if (valueToExpand.contains(manipulatedEclipseVar) == true) {
				validateExpansion(valueToExpand, value);
				valueToExpand = valueToExpand.replace(manipulatedEclipseVar, value);
			} else if (manipulatedUnixEnvVar.matcher(valueToExpand).find() == true) {
				validateExpansion(valueToExpand, value);
				valueToExpand = manipulatedUnixEnvVar.matcher(valueToExpand).replaceAll(Matcher.quoteReplacement(value));
			// project variables of the form %Proj-...% are replaced literally
			} else if (var.startsWith("%Proj-") && var.endsWith("%")){
				if (valueToExpand.contains(var)) {
					validateExpansion(valueToExpand, value);
					valueToExpand = valueToExpand.replace(var,value);
				}
			}
		}
		// Recursion stops once a full pass changes nothing except letter case. Each pass replaces
		// at most one form of each variable, so a value that uses both $(VAR) and ${VAR} needs a
		// second pass.
		if (valueBeforeExpansion.equalsIgnoreCase(valueToExpand)) {
			return valueToExpand;
		} else {
			return expandSubstitutions(valueToExpand);
		}
	}

	/**
	 * This only logs. An absolute value that does not exist is still substituted, and relative
	 * values are never checked.
	 */
	private void validateExpansion(String valueToExpand, String value) {
		File file = new File(value);
		if (file.isAbsolute() && !file.exists()) {
			CoreResourcesPlugin.getDefault().logError(
					NLS.bind(Messages.SubstitutionManager_no_valid_path, valueToExpand, value),
					null);
		}
	}

	/**
	 * Substitutes a given path, replacing all occurrences specified paths with their substitution
	 * variables. If any of the paths contain specified paths themselves, *then the results are not
	 * reliable*. The substitution is not checked for the existence of the path itself.
	 *
	 * @param valueToSubstitute
	 *           The path to substitute
	 * @return The substituted value
	 */
	public String substitute(String valueToSubstitute) {
		// The input is fully expanded first, so values that already contain variables are matched
		// on their expanded form.
		return doSubstitute(expandSubstitutions(valueToSubstitute), "");
	}

	/**
	 * Substitutes a given path, replacing all occurrences specified paths and values with their
	 * substitution variables. If any of the paths contain specified paths themselves,
	 * *then the results may not be as expected*. The substitution is not checked for the
	 * existence of the path itself.
	 *
	 * @param valueToSubstitute
	 *           The path to substitute
	 * @param substitutedValue
	 *           The substituted value (from the previous iteration)
	 * @return The substituted value
	 */
	private String doSubstitute(String valueToSubstitute, String substitutedValue) {
		StringBuffer substValueBuffer = new StringBuffer();
		substValueBuffer.append(substitutedValue);
		String valueBeforeSubstitution = valueToSubstitute;

		for (SubstitutionElement substObject : fSubstitutionsList) {
			String var = substObject.substKey;
			String value = substObject.substValue;

			// Unchecked variables never replace a value, although they still take part in
			// expandSubstitutions.
			if (isChecked(substObject.substGroupName, var)) {
				// either it exactly matches or as part of a path, the substitution value will be replaced by the substitution variable.
				if (fUseCaseSensitive && valueToSubstitute.contains(value) ||
					!fUseCaseSensitive && valueToSubstitute.toLowerCase().contains(value.toLowerCase())) {
					if (!var.startsWith("%")) {
						// system environment variables are written as ${VAR}, eclipse variables
						// and variables not starting with '$' as $(VAR)
						boolean bQuoteVar = false, systemEnvVar = false;
						// The first group in sorted order that has the key decides the written
						// form. System environment keys become ${VAR}. Eclipse environment keys,
						// and keys not starting with '$', become $(VAR). Keys starting with '$'
						// are otherwise kept as they are.
						for (SubstitutionsGroup group : fSortedSubstitutionGroups) {
							if (group.getSubstitutions().containsKey(var)) {
								if (group.isEclipseEnvSubstitutionGroup()) {
									bQuoteVar = true;
									break;
								} else if (group.isSystemEnvSubstitutionGroup()) {
									systemEnvVar = true;
									break;
								}
							}
						}

						if (systemEnvVar) {
							var = "${" + var + "}";
						} else if (bQuoteVar || !var.startsWith("$")) {
							var = "$(" + var + ")";
						}
					}
					// Move the part up to and including the substituted variable to the buffer,
					// so that shorter values cannot replace parts of it afterwards. Without case
					// sensitivity, the value is found in any letter case.
					Matcher valueMatcher = Pattern.compile(value, fUseCaseSensitive ? Pattern.LITERAL : Pattern.LITERAL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(valueToSubstitute);
					if (valueMatcher.find()) {
						// Every occurrence is replaced, but only the text up to the end of the
						// first occurrence moves to the buffer. With value "/opt/wr" and var
						// "$(WIND_HOME)", the input "/opt/wr/bin:/opt/wr/lib" puts "$(WIND_HOME)"
						// in the buffer and leaves "/bin:$(WIND_HOME)/lib" for the following
						// entries.
						valueToSubstitute = valueMatcher.replaceAll(Matcher.quoteReplacement(var));
						int valueEndIndex = valueToSubstitute.indexOf(var) + var.length();
						substValueBuffer.append(valueToSubstitute.substring(0, valueEndIndex));
						valueToSubstitute = valueToSubstitute.substring(valueEndIndex);
						}
				}
			}
		}

		// The recursion ends when a pass leaves the remainder unchanged, ignoring case. Only then
		// is the remainder appended, so the result is the buffer followed by the untouched tail.
		if (valueBeforeSubstitution.equalsIgnoreCase(valueToSubstitute)) {
			substValueBuffer.append(valueToSubstitute);
			return substValueBuffer.toString();
		} else {
			return doSubstitute(valueToSubstitute, substValueBuffer.toString());
		}
	}

	/**
	 * Method returns true if the key is contained in the checked variables of the group
	 * in {@link #fCheckedVarsPerGroup}
	 *
	 * @param groupName
	 * @param key
	 * @return
	 */
	public boolean isChecked(String groupName, String key) {
		// Unknown groups and keys read as unchecked.
		Set<String> checkVars = fCheckedVarsPerGroup.get(groupName);
		if (checkVars != null) {
			return checkVars.contains(key);
		}
		return false;
	}

	/**
	 * Adds or deletes entry from the checked variables of the group in {@link #fCheckedVarsPerGroup}
	 * @param group
	 * @param substitution
	 * @param checked
	 */
	public void setChecked(String group, String substitution, boolean checked) {
		Set<String> checkedVars = fCheckedVarsPerGroup.get(group);
		if (checkedVars == null) {
			checkedVars = new HashSet<String>();
		}
		if (checked) {
			checkedVars.add(substitution);
		} else {
			checkedVars.remove(substitution);
		}
		// The group entry is stored even when unchecking. A group whose variables are all
		// unchecked is therefore saved as an empty group element, and on reload it stays all
		// unchecked instead of falling back to isInitiallyEnabled.
		fCheckedVarsPerGroup.put(group, checkedVars);
	}

	/**
	 * The purpose of this method is to decide which substitutions are important.
	 * A variable is not relevant if its value starts with a dash, is numeric or contains a path separator,
	 * or if it is a builtin variable (builtin:...).
	 * Variables without values are relevant only if empty values are substituted.
	 *
	 * @param var variable to be tested
	 * @param value value to be tested
	 * @return boolean indicating whether variable is relevant or not
	 */
	protected boolean isRelevantVariable(String var, String value) {
		// if no variable return false
		if (var == null || var.length() == 0) {
			return false;
		}
		if (value == null) {
			return false;
		}
		// With fSubsituteEmpty an empty value is relevant. A value starting with '-', such as
		// "-O2", is dropped in both modes.
		if (fSubsituteEmpty) {
			if (value.length() != 0 && value.charAt(0) == '-') {
				return false;
			}
		} else {
			// no value, ignore it
			if (value.length() == 0 || value.charAt(0) == '-') {
				return false;
			}
		}
		// A value beyond int range such as "99999999999" throws here and is treated as
		// non-numeric, so it stays relevant.
		try {
			Integer.parseInt(value);
			return false; // is it a numeric value?
		} catch (NumberFormatException e) {
			if (var.startsWith("builtin:")) {
				return false;
			}
			// check whether we have a path list instead of a single value
			if (value.indexOf(File.pathSeparatorChar) >= 0) {
				return false;
			}

			// otherwise it is relevant
			return true;
		}
	}

	/**
	 * Removes the cached file of the project from the
	 * {@link #fCheckedVarsProjectFiles}
	 *
	 */
	public void clearCache() {
		if (fProject != null) {
			File checkedVarsProjectFile = fCheckedVarsProjectFiles.get(fProject.getName());
			// Only a file recorded in the map for this project is deleted. The map entry is
			// removed either way.
			if ((checkedVarsProjectFile != null) && (checkedVarsProjectFile.exists())) {
				FileUtilities.deleteFile(checkedVarsProjectFile);
			}
			fCheckedVarsProjectFiles.remove(fProject.getName());
		}
	}

	public void handleProjectRename(String oldProjectName, String newProjectName) {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// Nothing happens unless a workspace project already carries the new name. If renameTo
			// fails, the map is left unchanged.
			if (project.getName().equals(newProjectName)) {
				File checkedVarsProjectFile = CoreResourcesPlugin.getDefault().getStateLocation()
				            .append(oldProjectName+FILE_ENDING)
				            .toFile();
				if ((checkedVarsProjectFile != null) && (checkedVarsProjectFile.exists())) {
					File newFile = CoreResourcesPlugin.getDefault().getStateLocation()
				            .append(newProjectName+FILE_ENDING)
				            .toFile();
					if (checkedVarsProjectFile.renameTo(newFile)) {
						fCheckedVarsProjectFiles.remove(oldProjectName);
						fCheckedVarsProjectFiles.put(newProjectName, newFile);
					}
				}
			}
		}
	}
}
